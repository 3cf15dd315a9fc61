package app.core;

import android.os.Parcelable;

/**
 * Read-only image properties. It is Parcelable so instances can travel in Intents or Bundles.
 */
public abstract interface ImageInfo
  extends Parcelable
{
  public abstract int getCount();
  
  public abstract int getFlags();
  
  public abstract int getId();
  
  public abstract int getMode();
  
  public abstract int getPitch();
  
  public abstract int getOffset();
  
  public abstract int getType();
}
