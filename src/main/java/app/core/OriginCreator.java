/*
 * Rebuilds RemoteFileEntry.Origin values from a Parcel by reading an int and indexing values(), so
 * the writer must store the ordinal; reordering the constants changes what stored values mean, and
 * an out-of-range int throws.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

 final class OriginCreator implements Parcelable.Creator 
{
	public OriginCreator() 
	{
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return this.readEnum(source);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newEnumArray(size);
	}

	public RemoteFileEntry.Origin readEnum(Parcel source)
	{
		
		return RemoteFileEntry.Origin.values()[source.readInt()];
	}
			
	public RemoteFileEntry.Origin[] newEnumArray(int size)
	{
		return new RemoteFileEntry.Origin[size];
	}

}
