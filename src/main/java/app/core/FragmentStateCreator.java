package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class FragmentStateCreator implements Parcelable.Creator<FragmentState>
{
    @Override
    public FragmentState createFromParcel(Parcel in)
    {
        return new FragmentState(in);
    }

    @Override
    public FragmentState[] newArray(int size)
    {
        return new FragmentState[size];
    }
}
