package app.core;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's fragments. The fields mirror what FragmentState saves and restores.
 */
public class BaseFragment extends Fragment
{
    int fragmentId = -1;
    boolean hidden;
    int containerId;
    int tag;
    String tagName;
    boolean retainInstance;
    boolean detached;
    Bundle arguments;
    Bundle savedFragmentState;
    boolean initialized;
    BackstackHost fragmentManager;
    BaseFragment parent;

    public static BaseFragment instantiate(Context context, String className, Bundle args)
    {
        BaseFragment f = (BaseFragment) Fragment.instantiate(context, className, args);
        f.arguments = args;
        return f;
    }

    final void setIndex(int index, BaseFragment parent)
    {
        fragmentId = index;
        this.parent = parent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        onSaveInstanceState();
    }

    /**
     * Called when the fragment's state is saved; subclasses keep what they need.
     */
    public void onSaveInstanceState()
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return onMenuItemSelected(item);
    }

    /**
     * @return true if the fragment handled the menu item
     */
    public boolean onMenuItemSelected(MenuItem item)
    {
        return false;
    }
}
