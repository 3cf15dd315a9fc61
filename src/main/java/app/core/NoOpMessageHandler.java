package app.core;

/**
 * Back-stack handler that does nothing: it reports every back press, fragment show and fragment
 * pop as not handled, and ignores activity changes.
 */
public class NoOpMessageHandler implements BackStackHandler {

    @Override
    public boolean handleBackPress(ActionBarBaseActivity aContext) {
        return false;
    }

    @Override
    public boolean showFragment(ActionBarBaseActivity activity, BaseFragment fragment) {
        return false;
    }

    @Override
    public void onActivityChanged(ActionBarBaseActivity activity) {

    }

    @Override
    public boolean popFragment(ActionBarBaseActivity aActivity) {
        return false;
    }
}
