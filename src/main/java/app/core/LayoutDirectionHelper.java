package app.core;

import android.view.View;

/**
 * Helper class with a static method for reading the layout direction of a view.
 */
class LayoutDirectionHelper
{
  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //  PUBLIC STATIC FUNCTIONS
  //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  
  public static int getLayoutDirection(View view)
  {
    return view.getLayoutDirection();
  }
}
