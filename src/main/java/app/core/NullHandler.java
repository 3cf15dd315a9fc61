/*
 * A BackStackHandler that does nothing: it reports every back press, show and pop as not handled
 * by returning false.
 */
package app.core;

class NullHandler
  implements BackStackHandler
{
  @Override
  public boolean handleBackPress(ActionBarBaseActivity activityContext)
  {
    return false;
  }
  
  @Override
  public boolean showFragment(ActionBarBaseActivity activityContext, BaseFragment fragment)
  {
    return false;
  }
  
  @Override
  public void onActivityChanged(ActionBarBaseActivity context) {}
  
  @Override
  public boolean popFragment(ActionBarBaseActivity context)
  {
    return false;
  }
}
