/*
 * Lazily created singleton describing the local device. At construction it measures the screen
 * diagonal in inches and detects a hardware menu key, logging both. Screen size and density, by
 * contrast, are read fresh from the display metrics on each call. A maximum texture size is
 * supplied later through setMaxTextureSize and checked by isTextureSizeSupported. destroyInstance
 * drops the instance, so the next getInstance measures again.
 */
package app.core;

import static com.ixnevan.corelib.logging.Logging.error;
import static com.ixnevan.corelib.logging.Logging.info;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.ixnevan.teamviewerlib.TVApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocalConstraints
{
  private LocalConstraints()
  {
    TVApplication app = TVApplication.getInstance();

    screenDiagonal = computeScreenDiagonal( app );
    hasHardwareMenuButtonFlag = checkHardwareMenuButton( app );

    info( "LocalConstraints", "ScreenDiagonal is " + screenDiagonal );
    info( "LocalConstraints", "HardwareMenuButton is " + hasHardwareMenuButtonFlag );
  }

  public static LocalConstraints getInstance()
  {
    if( instance == null )
      instance = new LocalConstraints();
    return instance;
  }

  public static void destroyInstance()
  {
    info( "LocalConstraints", "destroyInstance()" );
    instance = null;
  }

  public final int getMaxTextureSize()
  {
    return maxTextureSize;
  }

  public final boolean isTextureSizeSupported( int width, int height )
  {
    // Zero means no limit is known, so every size passes; with a limit of 4096, 4096x2048 passes
    // and 4097x100 does not.
    if( maxTextureSize > 0 )
    {
      return width <= maxTextureSize && height <= maxTextureSize;
    }
    return true;
  }

  public final void setMaxTextureSize( int maxTextureSize )
  {
    info( "LocalConstraints", "MaxTextureSize is " + maxTextureSize );
    // Negatives become zero, so passing -1 turns the texture check off.
    this.maxTextureSize = maxTextureSize < 0 ? 0 : maxTextureSize;
  }

  private final double computeScreenDiagonal( Context context )
  {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Physical size in inches is pixels divided by dots per inch: 1080x1920 at 480 dpi is 2.25 by
    // 4 inches, a diagonal of about 4.59.
    double screenHeight = displayMetrics.heightPixels / displayMetrics.ydpi;
    double screenWidth = displayMetrics.widthPixels / displayMetrics.xdpi;

    // When xdpi differs from densityDpi by more than 25 percent, both axes are measured with
    // densityDpi instead; for example xdpi 160 against densityDpi 480 gives a ratio of 0.33.
    double ratio = Math.abs( displayMetrics.xdpi / displayMetrics.densityDpi );
    if( ratio > 1.25 || ratio < 0.75 )
    {
      screenHeight = ( (double) displayMetrics.heightPixels ) / displayMetrics.densityDpi;
      screenWidth = ( (double) displayMetrics.widthPixels ) / displayMetrics.densityDpi;
    }
    return Math.sqrt( screenWidth * screenWidth + screenHeight * screenHeight );
  }

  /**
   * checking if screen diagonal is more than 6.5 inches
   */
  public final boolean isLargeScreen()
  {
    return screenDiagonal > 6.5;
  }

  public final int getScreenWidth()
  {
    return TVApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
  }

  public final int getScreenHeight()
  {
    return TVApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
  }

  public final float getDensity()
  {
    DisplayMetrics dm = TVApplication.getInstance().getResources().getDisplayMetrics();
    // Averages horizontal and vertical dpi, so 400 and 410 give 405.
    return ( dm.xdpi + dm.ydpi ) / 2.f;
  }

  /* checks if the device has a hardware-menu-button or
   * if the soft-button(-bar) is used
   */
  private boolean checkHardwareMenuButton( Context context )
  {
    // Stays true when the reflective call throws, so such a device is treated as having a menu
    // key.
    boolean hasHardwareMenuButton = true;
    if( Build.VERSION.SDK_INT >= 14 )
    {
      ViewConfiguration viewConfig = ViewConfiguration.get( context );
      java.lang.reflect.Method method;
      try
      {
        // check hasPermanentMenuKey for ICS and above
        method = viewConfig.getClass().getMethod( "hasPermanentMenuKey" );
        if( method != null )
        {
          hasHardwareMenuButton = (Boolean) method.invoke( viewConfig );
        }
      }
      catch( NoSuchMethodException e )
      {
      }
      catch( IllegalArgumentException e )
      {
      }
      catch( IllegalAccessException e )
      {
      }
      catch( InvocationTargetException e )
      {
      }
    }
    // API 11-13 => no menu key, older versions => menu key assumed
    else if( Build.VERSION.SDK_INT > 10 )
    {
      hasHardwareMenuButton = false;
    }
    return hasHardwareMenuButton;
  }

  public final boolean hasHardwareMenuButton()
  {
    return hasHardwareMenuButtonFlag;
  }

  @TargetApi( 17 )
  public final Point getRealScreenSize( Context context )
  {
    Point ret = new Point();

    WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
    Display display = wm.getDefaultDisplay();
    // Level 17 and above call getRealSize directly, and levels 14 to 16 try it by reflection.
    // Below 14, or when reflection fails, the display-metrics size is used.
    if( Build.VERSION.SDK_INT >= 17 )
    {
      display.getRealSize( ret );
    }
    else
      if( Build.VERSION.SDK_INT >= 14 )
      {
        boolean success = false;
        try
        {
          Method mReal = Display.class.getMethod( "getRealSize", Point.class );
          mReal.invoke( display, ret );
          success = true;
        }
        catch( NoSuchMethodException e )
        {
          error( "LocalConstraints", "getRealScreenResolution: NoSuchMethod " );
        }
        catch( IllegalArgumentException e )
        {
          error( "LocalConstraints", "getRealScreenResolution: IllegalArgumentException" );
        }
        catch( IllegalAccessException e )
        {
          error( "LocalConstraints", "getRealScreenResolution: IllegalAccessException" );
        }
        catch( InvocationTargetException e )
        {
          error( "LocalConstraints", "getRealScreenResolution: InvocationTargetException" );
        }
        // Any caught failure leaves success false, so the metrics size overwrites whatever ret
        // holds.
        if( !success )
        {
          ret.x = getScreenWidth();
          ret.y = getScreenHeight();
        }
      }
      else
      {
        ret.x = getScreenWidth();
        ret.y = getScreenHeight();
      }

    return ret;
  }

  private static LocalConstraints instance = null;

  private double screenDiagonal;

  private boolean hasHardwareMenuButtonFlag;

  /**
   * Zero until setMaxTextureSize is called, meaning no limit.
   */
  private int maxTextureSize = 0;
}
