/*
 * A Parcelable description of an image: byte size, pixel format, width, height, pitch, offset and
 * orientation, all as ints.
 */
package app.core;

import android.os.Parcelable;

public abstract interface ImageInfo
  extends Parcelable
{
  public abstract int getSize();
  
  public abstract int getPixelFormat();
  
  public abstract int getWidth();
  
  public abstract int getOrientation();
  
  public abstract int getPitch();
  
  public abstract int getOffset();
  
  public abstract int getHeight();
}
