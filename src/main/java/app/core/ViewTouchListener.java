/*
 * Touch listener that also takes scroll, scale and size-provider collaborators and can drop them.
 */
package app.core;

import android.view.View;

public interface ViewTouchListener extends View.OnTouchListener
{
  void setOnScrollListener(TouchListener l);

  void setSizeProvider(ScaleAdapter sizeProvider);

  void setOnScaleListener(ZoomController l);

  void removeListeners();

}
