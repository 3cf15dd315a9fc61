/*
 * Value type for a screen mode (width, height, color depth, refresh rate) that can be parsed from
 * and written to a string such as "1920X1080X32X60".
 */
package app.core;

public class DisplayMode
{
  public DisplayMode()
  {
    width = 0;
    height = 0;
    depth = 0;
    refreshRate = 0;
  }

  public DisplayMode( int width, int height, int depth, int refreshRate )
  {
    this.width = width;
    this.height = height;
    this.depth = depth;
    this.refreshRate = refreshRate;
  }

  public DisplayMode( String mode )
  {
    // Splits on uppercase X only; fewer than four parts or a non-numeric part throws.
    String[] parts = mode.split( "X" );
    width = Integer.parseInt( parts[0] );
    height = Integer.parseInt( parts[1] );
    depth = Integer.parseInt( parts[2] );
    refreshRate = Integer.parseInt( parts[3] );
  }

  public String toFullString()
  {
    return width + "X" + height + "X" + depth + "X" + refreshRate;
  }

  public String toSizeString()
  {
    // Uses lowercase x and omits depth and rate, so the result does not parse back through the
    // string constructor.
    return width + "x" + height;
  }

  @Override
  public boolean equals( Object obj )
  {
    if( !( obj instanceof DisplayMode ) )
    {
      return false;
    }
    else
    {
      DisplayMode mode = (DisplayMode) obj;
      // Refresh rate is ignored, so 1920X1080X32X60 equals 1920X1080X32X75.
      return mode.width == width && mode.height == height && mode.depth == depth;
    }
  }

  public boolean isValid()
  {
    return width > 0 && height > 0 && depth > 0;
  }

  public final int width;
  public final int height;
  public final int depth;
  public final int refreshRate;
}
