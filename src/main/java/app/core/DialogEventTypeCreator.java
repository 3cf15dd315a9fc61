/*
 * Rebuilds DialogEventType values from a Parcel by ordinal, so the enum's declaration order must
 * match between writing and reading.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class DialogEventTypeCreator implements Parcelable.Creator<DialogEvent.DialogEventType>
{
    @Override
    public DialogEvent.DialogEventType[] newArray(int size)
    {
        return new DialogEvent.DialogEventType[size];
    }

    @Override
    public DialogEvent.DialogEventType createFromParcel(Parcel parcel)
    {
        // An int outside the range of values() throws ArrayIndexOutOfBoundsException.
        return DialogEvent.DialogEventType.values()[parcel.readInt()];
    }
}
