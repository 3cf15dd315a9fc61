/*
 * A Parcelable creator that reads an InputMode from a parcel as its ordinal int.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class InputModeCreator
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel paramParcel)
  {
    return readValue(paramParcel);
  }
  
  @Override
  public Object[] newArray(int paramInt)
  {
    return createArray(paramInt);
  }

  public InputMode readValue(Parcel paramParcel)
  {
    // Any int outside 0 to values().length minus 1 throws ArrayIndexOutOfBoundsException.
    return InputMode.values()[paramParcel.readInt()];
  }

  public InputMode[] createArray(int paramInt)
  {
    return new InputMode[paramInt];
  }
}
