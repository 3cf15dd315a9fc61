/*
 * Navigation strategy that an activity delegates to. Each boolean method returns true when it
 * handled the request.
 */
package app.core;

public interface BackStackHandler
{
    boolean handleBackPress(ActionBarBaseActivity activity);
    boolean showFragment(ActionBarBaseActivity activity, BaseFragment fragment);
    boolean popFragment(ActionBarBaseActivity activity);
    void onActivityChanged(ActionBarBaseActivity activity);
}
