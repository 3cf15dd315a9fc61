/*
 * Raw Parcelable.Creator for ParcelData. Its untyped interface methods forward to typed helpers
 * that build a ParcelData from the parcel or allocate a ParcelData array of null entries.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    public ParcelData fromParcel(Parcel parcel) {
        return new ParcelData(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newArrayOf(size);
    }

    public ParcelData[] newArrayOf(int size) {
        return new ParcelData[size];
    }
}
