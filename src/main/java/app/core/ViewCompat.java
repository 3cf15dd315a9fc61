/*
 * Returns a view's layout direction across Android versions. One implementation is picked per API
 * level when the class loads, and every call is delegated to it. Only the API 17 variant and its
 * subclass read the real direction; lower levels report 0.
 */
package app.core;

import android.view.View;

public class ViewCompat
{
  static ViewCompatImpl IMPL;

  // picks the implementation for the running API level
  static {
    final int version = android.os.Build.VERSION.SDK_INT;
    // Checks run from the highest level down: SDK 18 gets ViewCompatApi17, and SDK 10 gets
    // ViewCompatApi9.
    if (version >= 19)
      IMPL = new ViewCompatApi19();
    else if (version >= 17)
      IMPL = new ViewCompatApi17();
    else if (version >= 16)
      IMPL = new ViewCompatApi16();
    else if (version >= 14)
      IMPL = new ViewCompatApi14();
    else if (version >= 11)
      IMPL = new ViewCompatApi11();
    else if (version >= 9)
      IMPL = new ViewCompatApi9();
    else
      IMPL = new ViewCompatBase();
  }

  public static int getLayoutDirection(final View view) {
    return IMPL.getLayoutDirection(view);
  }

  static interface ViewCompatImpl
  {
    int getLayoutDirection(View view);
  }

  static class ViewCompatBase implements ViewCompatImpl
  {
    ViewCompatBase() {
      // Do nothing
    }

    @Override
    public int getLayoutDirection(final View view) {
      // Returns a fixed 0 for every view on levels before API 17, which introduced layout
      // direction on View.
      return 0;
    }
  }

  static class ViewCompatHoneycomb extends ViewCompatBase
  {
    ViewCompatHoneycomb() {
      // Do nothing
    }
  }

  static class ViewCompatApi9 extends ViewCompatHoneycomb
  {
    ViewCompatApi9() {
      // Do nothing
    }
  }

  static class ViewCompatApi11 extends ViewCompatApi9
  {
    ViewCompatApi11() {
      // Do nothing
    }
  }

  static class ViewCompatApi14 extends ViewCompatApi11
  {
    ViewCompatApi14() {
      // Do nothing
    }
  }

  static class ViewCompatApi16 extends ViewCompatApi14
  {
    ViewCompatApi16() {
      // Do nothing
    }
  }

  static class ViewCompatApi17 extends ViewCompatApi16
  {
    @Override
    public int getLayoutDirection(final View view) {
      return LayoutDirectionHelper.getLayoutDirection(view);
    }
  }

  /**
   * Inherits the API 17 behaviour unchanged.
   */
  static class ViewCompatApi19 extends ViewCompatApi17
  {
  }

}
