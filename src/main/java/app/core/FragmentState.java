/*
 * Captures a fragment's identity and flags so they can be written to and read back from a Parcel,
 * and later rebuilds a fragment from that snapshot. One constructor copies the fields from a live
 * fragment, and the other reads them in the exact order writeToParcel writes them. instantiate
 * creates the fragment by class name once, caches it, and copies the saved fields and state back
 * onto it.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

final class FragmentState implements Parcelable
{
    final int containerId;
    final String tagName;
    final int fragmentId;

    final boolean hidden;
    final String className;

    final Bundle arguments;
    Bundle savedFragmentState;

    final int tag;
    final boolean retainInstance;
    final boolean detached;

    BaseFragment fragment;

    public FragmentState(BaseFragment f)
    {
        className = f.getClass().getName();
        fragmentId = f.fragmentId;
        hidden = f.hidden;
        containerId = f.containerId;
        tag = f.tag;
        tagName = f.tagName;
        retainInstance = f.retainInstance;
        detached = f.detached;
        arguments = f.arguments;
    }

    /**
     * Reads must keep the same order and types as writeToParcel; booleans travel as ints, and any
     * nonzero value reads as true.
     */
    public FragmentState(Parcel in)
    {
        className = in.readString();
        fragmentId = in.readInt();
        hidden = in.readInt() != 0;
        containerId = in.readInt();
        tag = in.readInt();
        tagName = in.readString();
        retainInstance = in.readInt() != 0;
        detached = in.readInt() != 0;
        arguments = in.readBundle();
        savedFragmentState = in.readBundle();
    }

    public BaseFragment instantiate(ActivityBase activity, BaseFragment parent)
    {
        // Repeated calls return the cached instance, so the saved fields are applied to it only on
        // the first call.
        if (fragment != null) return fragment;

        // A Bundle read from a Parcel needs the activity's class loader before values of
        // application classes inside it can be unpacked.
        if (arguments != null)
            arguments.setClassLoader(activity.getClassLoader());

        fragment = BaseFragment.instantiate(activity, className, arguments);

        if (savedFragmentState != null)
        {
            savedFragmentState.setClassLoader(activity.getClassLoader());
            fragment.savedFragmentState = savedFragmentState;
        }

        fragment.setIndex(fragmentId, parent);
        fragment.hidden = hidden;
        fragment.initialized = true;
        fragment.containerId = containerId;
        fragment.tag = tag;
        fragment.tagName = tagName;
        fragment.retainInstance = retainInstance;
        fragment.detached = detached;
        fragment.fragmentManager = activity.fragmentManager;

        if (FragmentDebug.enabled) Log.v("FragmentManager", "Instantiated fragment " + fragment);

        return fragment;
    }

    @Override public int describeContents()
    {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(className);
        dest.writeInt(fragmentId);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(containerId);
        dest.writeInt(tag);
        dest.writeString(tagName);
        dest.writeInt(retainInstance ? 1 : 0);
        dest.writeInt(detached ? 1 : 0);
        dest.writeBundle(arguments);
        // The fragment-copying constructor never sets savedFragmentState, so this writes whatever
        // was assigned later, possibly null.
        dest.writeBundle(savedFragmentState);
    }

    public static final Parcelable.Creator<FragmentState> CREATOR
            = new FragmentStateCreator();
}
