/*
 * Parcelable creator that rebuilds a KeyAction from the ordinal int read from a parcel.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class EnumParcelCreator implements Parcelable.Creator {
   EnumParcelCreator() {
   }

   @Override
   public Object createFromParcel(Parcel p) {
      return this.createMode(p);
   }

   @Override
   public Object[] newArray(int size) {
      return this.createArray(size);
   }

   public ControlChannel.KeyAction createMode(Parcel p) {
      // The int indexes values(), so it must be a valid ordinal. Any other value throws
      // ArrayIndexOutOfBoundsException.
      return ControlChannel.KeyAction.values()[p.readInt()];
   }

   public ControlChannel.KeyAction[] createArray(int size) {
      return new ControlChannel.KeyAction[size];
   }
}
