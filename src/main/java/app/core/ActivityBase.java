package app.core;

import android.app.Activity;

/**
 * Activity that hosts fragments through a BackstackHost.
 */
public class ActivityBase extends Activity
{
    BackstackHost fragmentManager;

    public BackstackHost getBackstackHost()
    {
        if (fragmentManager == null)
            fragmentManager = new BackstackHost(getFragmentManager());
        return fragmentManager;
    }

    public BackstackHost getBackstack()
    {
        return getBackstackHost();
    }
}
