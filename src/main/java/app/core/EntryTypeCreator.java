/*
 * Parcelable creator that restores a RemoteFileEntry.EntryType by reading one int from the parcel
 * and using it as an index into values().
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

 final class EntryTypeCreator implements Parcelable.Creator
{

    @Override
    public Object createFromParcel( final Parcel parcel )
    {
        return createValue( parcel );
    }

    @Override
    public Object[] newArray( final int i )
    {
        return newValueArray( i );
    }

    public RemoteFileEntry.EntryType createValue( final Parcel parcel )
    {
        // The int must be a valid ordinal; anything else throws ArrayIndexOutOfBoundsException.
        return RemoteFileEntry.EntryType.values()[ parcel.readInt() ];
    }

    public RemoteFileEntry.EntryType[] newValueArray( final int i )
    {
        return new RemoteFileEntry.EntryType[ i ];
    }
}
