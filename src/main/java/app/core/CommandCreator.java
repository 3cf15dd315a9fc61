/*
 * Parcelable creator that rebuilds a Command from the single int stored in the parcel through
 * Command.fromInt, and makes typed Command arrays.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class CommandCreator
        implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public Command fromParcel(Parcel in) {
        return Command.fromInt(in.readInt());
    }

    public Command[] createArray(int size) {
        return new Command[size];
    }
}
