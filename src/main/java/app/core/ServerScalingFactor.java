/*
 * Keeps the ratio between the size a display is shown at and its original resolution, taken from
 * display parameters, and uses it to map points between the two coordinate systems. It starts at
 * 1.0, so points pass unchanged until parameters arrive.
 */
package app.core;

import android.graphics.Point;

import com.ixnevan.corelib.logging.Logging;

public final class ServerScalingFactor
{
    private float scalingFactor = 1.0f;

    /**
     * Always reports a DPI scale of 100, whatever the stored factor is.
     */
    public void putDpiScale(DecodedCommand tvc2)
    {
        tvc2.setInt(TVCommandType.SessionInfoField.DPIScale, 100);
    }
    
    /**
     * Width and height must be present as four-byte values; if either is missing the method
     * returns and the earlier factor stays in force.
     */
    public void onReceiveDisplayParams(DecodedCommand displayParams)
    {
        final Command3.IntParam width =
                displayParams.getInt(TVCommandType.DisplayInfoField.Width);
            if (!width.isFourBytes())
            {
                Logging.error("ServerScalingFactor",
                    "onReceiveDisplayParams: no width");
                return;
            }
            final int scaledResX = width.value;
            final Command3.IntParam height =
                displayParams.getInt(TVCommandType.DisplayInfoField.Height);
            if (!height.isFourBytes())
            {
                Logging.error("ServerScalingFactor",
                    "onReceiveDisplayParams: no height");
                return;
            }
            final int scaledResY = height.value;
            final Command3.IntParam origWidth =
                displayParams.getInt(TVCommandType.DisplayInfoField.OriginalResolutionX);
            final Command3.IntParam origHeight =
                displayParams.getInt(TVCommandType.DisplayInfoField.OriginalResolutionY);
            if (origWidth.isFourBytes() && origHeight.isFourBytes())
            {
                // The factor is the mean of the two axis ratios: 960x540 from an original of
                // 1920x1080 gives 0.5 and 0.5, so 0.5.
                final float scaleX = (float)scaledResX / (float)origWidth.value;
                final float scaleY =
                    (float)scaledResY / (float)origHeight.value;
                this.scalingFactor = (scaleX + scaleY) / 2.0f;
            }
            else
            {
                // Without both original dimensions the factor goes back to 1.0.
                this.scalingFactor = 1.0f;
            }
            Logging.info("ServerScalingFactor", "Scaling factor is "
                + this.scalingFactor);
    }
    
    public void unscalePoint(final Point p)
    {
        // Divides to go from scaled to original coordinates: with factor 0.5, (100, 50) becomes
        // (200, 100); the int cast truncates toward zero.
        p.x = (int)((float)p.x / this.scalingFactor);
        p.y = (int)((float)p.y / this.scalingFactor);
    }
    
    public void scalePoint(final Point p)
    {
        // The reverse mapping: with factor 0.5, (200, 100) becomes (100, 50).
        p.x = (int)((float)p.x * this.scalingFactor);
        p.y = (int)((float)p.y * this.scalingFactor);
    }
}
