/*
 * Parcelable creator that rebuilds a ScreenshotInfo through its Parcel constructor and makes typed
 * arrays of it.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ScreenshotInfoCreator implements Parcelable.Creator {
   ScreenshotInfoCreator() {
   }

   @Override
   public Object createFromParcel(Parcel p) {
      return this.createInfo(p);
   }

   @Override
   public Object[] newArray(int size) {
      return this.createArray(size);
   }

   public ScreenshotInfo createInfo(Parcel p) {
      return new ScreenshotInfo(p);
   }

   public ScreenshotInfo[] createArray(int size) {
      // Elements start out null until the caller fills them.
      return new ScreenshotInfo[size];
   }
}
