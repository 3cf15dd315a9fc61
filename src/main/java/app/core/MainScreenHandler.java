/*
 * Implements navigation for a single main container: each new fragment replaces the current one
 * and is pushed onto the back stack. Back presses pop that stack until one entry remains, then
 * finish the activity.
 */
package app.core;

public class MainScreenHandler implements BackStackHandler {
    public MainScreenHandler() {
    }

    @Override
    public boolean showFragment(ActionBarBaseActivity activity, BaseFragment fragment) {
        // A null fragment does nothing and yields false. When the container already shows a
        // fragment of the same class, no transaction is made and true is returned; otherwise the
        // result is false.
        if(fragment != null) {
            if(activity.getBackstackHost().findFragment(AppResources.Ids.main) != null && fragment.getClass().equals(activity.getBackstackHost().findFragment(AppResources.Ids.main).getClass())) {
                return true;
            }

            FragmentTransaction transaction = activity.getBackstackHost().beginTransaction();
            transaction.replace(AppResources.Ids.main, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        return false;
    }

    @Override
    public boolean handleBackPress(ActionBarBaseActivity activity) {
        if(activity.getBackstackHost().getBackStackCount() > 1)
            activity.getBackstackHost().popBackStack();
        else
            activity.finish();

        return true;
    }

    @Override
    public boolean popFragment(ActionBarBaseActivity activity) {
        return false;
    }

    @Override
    public void onActivityChanged(ActionBarBaseActivity activity) {
    }

}
