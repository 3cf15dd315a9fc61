/*
 * Corrects a reported screen rotation value. fixOrientation uses the first strategy that applies:
 * an offset set through setForcedOffset, a fixed offset for certain device models detected once,
 * or, when the display is not square, a guess from comparing display and screen aspect.
 * applyOffset adds quarter turns modulo four. guessOrientation remembers its last input so it logs
 * only when that input changes.
 */
package app.core;

import android.os.Build;
import android.view.Surface;

import com.ixnevan.corelib.logging.Logging;

public class OrientationFixOracle {
    public OrientationFixOracle() {
        // Field initializers run before the constructor body, so deviceOffset is already set when
        // it is logged.
        Logging.info("OrientationFixOracle", "device specific orientation offset is " + deviceOffset);
    }

    private int detectDeviceOffset() {
        // these models need a fixed orientation offset of 3
        if (Build.MODEL.startsWith("LIFETAB_E10310")
                || Build.MODEL.startsWith("LIFETAB_E7310")
                || Build.MODEL.startsWith("Kindle Fire"))
            return 3;
        return 0;
    }

    public int fixOrientation(int origOrientation, int dispWidth, int dispHeight,
                              int screenWidth, int screenHeight) {
        int ret = origOrientation;
        // A forced offset, even ROTATION_0, overrides both the device offset and the guess;
        // setting it to null restores automatic handling.
        if (forcedOffset != null) {
            ret = applyOffset(origOrientation, forcedOffset);
        } else if (deviceOffset != 0) {
            ret = applyOffset(origOrientation, deviceOffset);
        } else if (dispWidth != dispHeight) {
            // compare the aspect of the display with the aspect of the screen
            boolean bIsLandscape = dispWidth > dispHeight;
            // isSwitched is true when display and screen have the same aspect, and it is passed as
            // the landscape flag; e.g. display and screen both 1280x800 give true, so a
            // ROTATION_90 input becomes ROTATION_180.
            boolean isSwitched = bIsLandscape == (screenWidth > screenHeight);
            ret = guessOrientation(origOrientation, isSwitched);
        }

        return ret;
    }

    /**
     * Adds offset to orientation in quarter turns modulo four; e.g. ROTATION_270 (3) with offset
     * ROTATION_180 (2) gives (3 + 2) mod 4 = 1, which is ROTATION_90. For ROTATION_0 the offset is
     * returned as is, without a range check.
     */
    private int applyOffset(int orientation, int offset) {
        int ret = orientation;
        switch (orientation) {
            case Surface.ROTATION_0:
                ret = offset;
                break;
            case Surface.ROTATION_90:
                switch (offset) {
                    case Surface.ROTATION_0:
                        ret = Surface.ROTATION_90;
                        break;
                    case Surface.ROTATION_90:
                        ret = Surface.ROTATION_180;
                        break;
                    case Surface.ROTATION_180:
                        ret = Surface.ROTATION_270;
                        break;
                    case Surface.ROTATION_270:
                        ret = Surface.ROTATION_0;
                        break;
                    default:
                        Logging.warning("OrientationFixOracle", "invalid orientation offset " + offset);
                        // With assertions disabled, an invalid offset or orientation only logs a
                        // warning, and the input orientation is returned unchanged.
                        assert false : "invalid orientation " + offset;
                        break;
                }
                break;
            case Surface.ROTATION_180:
                switch (offset) {
                    case Surface.ROTATION_0:
                        ret = Surface.ROTATION_180;
                        break;
                    case Surface.ROTATION_90:
                        ret = Surface.ROTATION_270;
                        break;
                    case Surface.ROTATION_180:
                        ret = Surface.ROTATION_0;
                        break;
                    case Surface.ROTATION_270:
                        ret = Surface.ROTATION_90;
                        break;
                    default:
                        Logging.warning("OrientationFixOracle", "invalid orientation offset " + offset);
                        assert false : "invalid orientation " + offset;
                        break;
                }
                break;
            case Surface.ROTATION_270:
                switch (offset) {
                    case Surface.ROTATION_0:
                        ret = Surface.ROTATION_270;
                        break;
                    case Surface.ROTATION_90:
                        ret = Surface.ROTATION_0;
                        break;
                    case Surface.ROTATION_180:
                        ret = Surface.ROTATION_90;
                        break;
                    case Surface.ROTATION_270:
                        ret = Surface.ROTATION_180;
                        break;
                    default:
                        Logging.warning("OrientationFixOracle", "invalid orientation offset " + offset);
                        assert false : "invalid orientation " + offset;
                        break;
                }
                break;
            default:
                Logging.warning("OrientationFixOracle", "invalid screenshot orientation " + orientation);
                assert false : "invalid orientation " + orientation;
                break;
        }

        return ret;
    }

    private int guessOrientation(int orientation, boolean bIsLandscape) {
        int ret = orientation;
        // The comparison is made before the stored values are updated, so the log below fires only
        // when the input pair changes; the initial -1 makes the first call count as a change.
        boolean bDifferent = !(orientation == lastOrientation && bIsLandscape == lastLandscape);
        lastOrientation = orientation;
        lastLandscape = bIsLandscape;
        // Adds one quarter turn when the flag disagrees with the rotation: ROTATION_0 and
        // ROTATION_180 are bumped when the flag is false, ROTATION_90 and ROTATION_270 when it is
        // true; e.g. ROTATION_180 with false gives ROTATION_270.
        switch (orientation) {
            case Surface.ROTATION_0:
                if (!bIsLandscape) {
                    ret = Surface.ROTATION_90;
                }
                break;

            case Surface.ROTATION_90:
                if (bIsLandscape) {
                    ret = Surface.ROTATION_180;
                }
                break;

            case Surface.ROTATION_180:
                if (!bIsLandscape) {
                    ret = Surface.ROTATION_270;
                }
                break;

            case Surface.ROTATION_270:
                if (bIsLandscape) {
                    ret = Surface.ROTATION_0;
                }
                break;

            default:
                Logging.warning("OrientationFixOracle", "invalid screenshot orientation " + orientation);
                break;
        }

        if (bDifferent) {
            Logging.info("OrientationFixOracle", "guessScreenOrientation(): applied guessed orientation fix: " + orientation + " -> " + ret);
        }

        return ret;
    }

    public final void setForcedOffset(Integer value) {
        forcedOffset = value;
    }

    private Integer forcedOffset = null;
    private int lastOrientation = -1;
    private boolean lastLandscape = true;

    private final int deviceOffset = detectDeviceOffset();
}
