package app.core;

import android.app.Fragment;

/**
 * A fragment transaction of a BackstackHost.
 */
public class FragmentTransaction
{
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction)
    {
        this.transaction = transaction;
    }

    public FragmentTransaction add(Fragment fragment, String tag)
    {
        transaction.add(fragment, tag);
        return this;
    }

    public FragmentTransaction add(int containerId, Fragment fragment)
    {
        transaction.add(containerId, fragment);
        return this;
    }

    public FragmentTransaction add(int containerId, Fragment fragment, String tag)
    {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment)
    {
        transaction.replace(containerId, fragment);
        return this;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment, String tag)
    {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment)
    {
        transaction.remove(fragment);
        return this;
    }

    public FragmentTransaction setTransition(int transition)
    {
        transaction.setTransition(transition);
        return this;
    }

    public FragmentTransaction addToBackStack(String name)
    {
        transaction.addToBackStack(name);
        return this;
    }

    public int commit()
    {
        return transaction.commit();
    }

    public int commitAllowingStateLoss()
    {
        return transaction.commitAllowingStateLoss();
    }
}
