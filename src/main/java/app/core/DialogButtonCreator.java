/*
 * Parcelable creator that rebuilds a DialogEvent from a Parcel through its package-private
 * constructor and makes DialogEvent arrays; the two Object-typed overrides just delegate to the
 * typed methods.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class DialogButtonCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return createButton(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newButtonArray(size);
	}

	public DialogEvent createButton(Parcel source) {
		return new DialogEvent(source);
	}

	public DialogEvent[] newButtonArray(int size) {
		return new DialogEvent[size];
	}

}
