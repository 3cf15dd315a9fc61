/*
 * Back stack listener that reports each change to the owning activity's current BackStackHandler,
 * looked up when the call happens.
 */
package app.core;

class BackstackCallback implements BackstackHost.BackstackListener
{
    BackstackCallback(ActionBarBaseActivity a)
    {
        this.activity = a;
    }

    final ActionBarBaseActivity activity;
    @Override
    public void onBackstackChanged()
    {
        activity.backStack.onActivityChanged(activity);
    }
}
