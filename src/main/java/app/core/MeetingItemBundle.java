package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class MeetingItemBundle implements Parcelable {
    ItemState items[];
    int ids[];
    DetailState details[];

    public MeetingItemBundle() {
    }

    /**
     * The read order must match writeToParcel: items, ids, details. Null arrays come back as null.
     */
    public MeetingItemBundle(Parcel in) {
        items = in.createTypedArray(ItemState.CREATOR);
        ids = in.createIntArray();
        details = in.createTypedArray(DetailState.CREATOR);
    }

    /**
     * Zero means no file descriptors are carried.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(items, flags);
        dest.writeIntArray(ids);
        dest.writeTypedArray(details, flags);
    }

    public static final Parcelable.Creator<MeetingItemBundle> CREATOR = new MeetingItemBundleCreator();
}
