package app.core;

import android.graphics.Point;
import android.os.Build;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

/**
 * This class answers questions about the presence of a virtual home and back button bar.
 */
public class VirtualButtonBarOracle
{
    private final boolean virtualButtonBarNeeded;

    public VirtualButtonBarOracle()
    {
        if (isDeviceWithVirtualButtons())
        {
            virtualButtonBarNeeded = true;
            Logging.info("VirtualButtonBarOracle", "virtual button bar forced");
        }
        else
        {
            virtualButtonBarNeeded = guessVirtualButtonBarNeeded();
            Logging.info("VirtualButtonBarOracle", "guessing if virtual button bar is needed: " + virtualButtonBarNeeded);
        }
    }

    /**
     * Whether or not the device has virtual buttons.
     * 
     * @return true if there is a visible bar with home, back and menu button
     */
    public boolean getVirtualButtonBarNeeded()
    {
        return virtualButtonBarNeeded;
    }

    /** Returns true for devices with virtual home, back and menu buttons on screen */
    private boolean isDeviceWithVirtualButtons()
    {
        return Build.MODEL.startsWith("HTC One") || 
            Build.MODEL.startsWith("HTC Desire") ||
            Build.MODEL.startsWith("ALCATEL ONE TOUCH 6033X") ||
            Build.MODEL.startsWith("ALCATEL ONE TOUCH 6030X");
    }

    /**
     * Returns true when the button bar is most probably needed. This is based on a couple of
     * heuristics.
     */
    private boolean guessVirtualButtonBarNeeded()
    {
        boolean needed = !LocalConstraints.getInstance().hasHardwareMenuButton();
        if (Build.VERSION.SDK_INT >= 14)
            // from API level 14 on, an unchanged display size also counts as a hint
            needed = needed || isDisplaySizeDefault();
        return needed;
    }

    /**
     * Returns true when the real screen size equals the reported screen width and height.
     */
    private boolean isDisplaySizeDefault()
    {
        Point realScreenSize = LocalConstraints.getInstance().getRealScreenSize(TVApplication.getInstance());
        int windowManagerWidth = LocalConstraints.getInstance().getScreenWidth();
        int windowManagerHeight = LocalConstraints.getInstance().getScreenHeight();

        return (realScreenSize.x == windowManagerWidth && realScreenSize.y == windowManagerHeight);
    }
}
