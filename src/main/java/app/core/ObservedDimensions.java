/*
 * Observable width and height, both 0 until first set.
 */
package app.core;

import java.util.Observable;

public abstract class ObservedDimensions extends Observable
{
  private int width;
  private int height;

  /**
   * Marks the object changed only when a value differs. It does not call notifyObservers; that is
   * left to the caller.
   */
  public final void setDimensions(int width, int height)
  {
    if(this.width != width)
    {
      this.width = width;
      setChanged();
    }

    if(this.height != height)
    {
      this.height = height;
      setChanged();
    }
  }

  public final int getWidth()
  {
    return width;
  }

  public final int getHeight()
  {
    return height;
  }
}
