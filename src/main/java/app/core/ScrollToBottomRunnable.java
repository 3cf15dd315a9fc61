/*
 * Smoothly scrolls the chat's scroll view down to the content view's height, which is its bottom.
 */
package app.core;

class ScrollToBottomRunnable
  implements Runnable
{
  final WidgetChat owner;
  
  ScrollToBottomRunnable(WidgetChat paramSearchHost)
  {
    this.owner = paramSearchHost;
  }
  
  @Override
  public void run()
  {
    // The height is read when run executes, so content added before then is included.
    this.owner.scrollView.smoothScrollTo(0, this.owner.contentView.getHeight());
  }
}
