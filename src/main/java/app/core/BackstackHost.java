package app.core;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * The activity's fragment manager, as the app calls it.
 */
public class BackstackHost
{
    public interface BackstackListener
    {
        public void onBackstackChanged();
    }

    private final FragmentManager manager;

    public BackstackHost(FragmentManager manager)
    {
        this.manager = manager;
    }

    public FragmentManager getFragmentManager()
    {
        return manager;
    }

    public FragmentTransaction beginTransaction()
    {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /**
     * @return the fragment with this id or in this container, or null if there is none or it is
     *         not a BaseFragment
     */
    public BaseFragment findFragmentById(int id)
    {
        Fragment f = manager.findFragmentById(id);
        return f instanceof BaseFragment ? (BaseFragment) f : null;
    }

    public BaseFragment findFragment(int id)
    {
        return findFragmentById(id);
    }

    public Fragment findFragmentByTag(String tag)
    {
        return manager.findFragmentByTag(tag);
    }

    public boolean executePendingTransactions()
    {
        return manager.executePendingTransactions();
    }

    public int getBackStackEntryCount()
    {
        return manager.getBackStackEntryCount();
    }

    public int getBackStackCount()
    {
        return getBackStackEntryCount();
    }

    public void popBackStack()
    {
        manager.popBackStack();
    }

    public boolean popBackStackImmediate()
    {
        return manager.popBackStackImmediate();
    }

    public void addBackstackListener(final BackstackListener listener)
    {
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                listener.onBackstackChanged();
            }
        });
    }
}
