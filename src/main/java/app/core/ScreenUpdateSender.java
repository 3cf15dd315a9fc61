/*
 * Runs a capture thread that reads screenshots from a Lifecycle source, passes them through the
 * native JNIScreenshotProcessor, and sends the results as JPEG screen-update commands through a
 * PacketListener. Each throttled loop pass calls processFrame. It sends display parameters, a full
 * frame and an optional virtual button bar when needed, otherwise only the changed rectangles, and
 * then a frame number. When the source reports orientation -1, the first frames also run an
 * orientation calibration that fixes the offset used by OrientationFixOracle. getRegionAt maps
 * remote coordinates onto the frame or the button rects recorded by the last button bar update.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Message;
import android.os.Process;
import android.view.Display;
import android.view.WindowManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;
import com.ixnevan.teamviewerlib.screencap.JNIScreenshotProcessor;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A Thread subclass: start() runs the capture loop, and shutdown() stops it, joins it and releases
 * the native processor.
 */
public class ScreenUpdateSender extends Thread {
    /**
     * getRegionAt returns only Unknown, Screen, ButtonBack, ButtonHome and ButtonMenu; the other
     * values are never produced here.
     */
    public static enum ScreenRegion {
        Unknown,
        Screen,
        ButtonBack,
        ButtonHome,
        ButtonMenu,
        ButtonSearch,
        ButtonVolUp,
        ButtonVolDown,
        ButtonPower
    }

    private OrientationFixOracle orientationDetector;
    private boolean stopped = false;
    /**
     * Package-private and true at start, so the first frame sends display params and a full
     * bitmap; sendDisplayParams clears it, and code in the same package can set it to force
     * another full update.
     */
    boolean displayParamsPending = true;
    final RequestThrottler frameThrottle;
    private boolean hasNavigationBar;
    /**
     * Cleared after the first display params, so the cursor shape is sent once per instance.
     */
    private boolean cursorPending = true;
    /**
     * Set together with the three button rects, so getRegionAt can rely on them being non-null.
     */
    private boolean virtualButtonsShown = false;
    private Rect backButtonRect;
    private Rect homeButtonRect;
    private Rect menuButtonRect;
    private PacketListener commandSink = null;
    private OverlayHandler uiHandler;
    /**
     * Counts calibrateOrientation calls; call 0 starts calibration, calls 1 to 5 may query an
     * offset, and from 6 on the method returns at once.
     */
    private int calibrationAttempts = 0;
    /**
     * -1 means no candidate offset yet; otherwise the last non-negative offset from the processor.
     */
    private int lastOrientationOffset = -1;
    private int stableOrientationCount = 0;
    private final EventListener eventListener;
    private Lifecycle screenshotSource;

    /**
     * Registers the listener for reconnect events; shutdown removes it again, so each instance
     * should be shut down.
     */
    public ScreenUpdateSender(boolean addButtons, Lifecycle screenshotSource) {
        eventListener = new ZoomResultListener(this);
        hasNavigationBar = addButtons;
        this.screenshotSource = screenshotSource;
        frameThrottle = new RequestThrottler(5, 200L);
        EventBus.getInstance().addListener(eventListener, EventBus.EventType.EVENT_RECONNECT_SUCCEEDED);
        orientationDetector = new OrientationFixOracle();
        uiHandler = new OverlayHandler();
    }

    /**
     * Sets the stop flag and interrupts the thread, so the loop exits whether it is processing or
     * waiting for a throttle slot. If this thread is interrupted while joining, it joins again and
     * then restores its own interrupt status.
     */
    public void shutdown() {
        Logging.info("ScreenUpdateSender", "shutdown");

        stopped = true;
        EventBus.getInstance().removeListener(eventListener);

        try {
            interrupt();
            join();
        } catch (InterruptedException e) {
            try {
                join();
            } catch (InterruptedException ex) {
                Logging.error("ScreenUpdateSender", "catched InterruptedException while shutting down capture thread");
            }

            Thread.currentThread().interrupt();
        } finally {
            Logging.info("ScreenUpdateSender", "shutdown - thread ended");

            setCommandSink(null);
            orientationDetector = null;

            // Must run before uiHandler is nulled, because stopCalibration sends its message
            // through that handler.
            stopCalibration();
            uiHandler = null;
            JNIScreenshotProcessor.release();
        }
    }

    public void setCommandSink(PacketListener ps) {
        commandSink = ps;
    }

    /**
     * Tags each outgoing command with the misc stream index and the partner's participant ID; with
     * no sink set, the command is logged and dropped.
     */
    private void sendCommand(DecodedCommand cmd) {
        if (commandSink != null) {
            cmd.setInt(Command3.ParamId.KnownStream, OutgoingStreams.KnownStreamType.DefaultStream_Misc.getIndex());
            cmd.setBytes(Command3.ParamId.TargetParticipantID, ClientSettings.partner.toBytes());
            commandSink.onPacket(cmd);
        } else {
            Logging.error("ScreenUpdateSender", "Cannot send TVCommand: sender is null");
        }
    }

    @Override
    public void run() {
        Logging.info("ScreenUpdateSender", "capture thread started");

        Thread.currentThread().setName("CaptureThread");
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);

        // Both conditions are checked: stopped covers a shutdown flag set between checks, and
        // isInterrupted covers an interrupt.
        while (!isInterrupted() && !stopped) {
            if (frameThrottle.canSend()) {
                frameThrottle.markSent();
                processFrame();
            } else {
                try {
                    frameThrottle.waitForSlot();
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the flag, so it is set again here;
                    // otherwise the loop would keep running.
                    interrupt();
                }
            }
        }

        Logging.info("ScreenUpdateSender", "capture thread ended");
    }

    private void processFrame() {
        if (screenshotSource == null) {
            Logging.error("ScreenUpdateSender","processFrame(): Method is null");
            return;
        }

        // step #1: get the screenshot processor and the screenshot info
        JNIScreenshotProcessor processor = JNIScreenshotProcessor.getInstance();
        // All early returns before the final sendFrameNumber skip that frame's frame number.
        ImageInfo imageInfo = screenshotSource.getInfo();

        if (imageInfo == null) {
            Logging.debug("ScreenUpdateSender","processFrame(): screenshot creation failed");
            return;
        }

        if (imageInfo.getWidth() <= 0 ||imageInfo.getHeight() <= 0) {
            Logging.debug("ScreenUpdateSender","processFrame(): invalid screenshot size: width=" + imageInfo.getWidth() + ", height=" +imageInfo.getHeight());
            return;
        }

        int rotation = 0;
        int displayOrientation = imageInfo.getOrientation();
        // -1: orientation has to be derived from the display
        if (displayOrientation == -1) {
            Display defaultDisplay = ((android.view.WindowManager)TVApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            rotation = defaultDisplay.getRotation();
            int width = defaultDisplay.getWidth();
            int height = defaultDisplay.getHeight();
            displayOrientation = orientationDetector.fixOrientation(rotation, imageInfo.getWidth(), imageInfo.getHeight(), width, height);
        }

        // step #2: get filedescriptor to be used by native code
        FileDescriptor fd = processor.getBuffer(imageInfo, displayOrientation);

        if (fd == null) {
            Logging.error("ScreenUpdateSender","processFrame(): did not get filedescriptor");
            return;
        }

        // step #3: write the screenshot into the shared FileDescriptor
        boolean result = screenshotSource.writeTo(fd, imageInfo.getSize());

        if (!result) {
            Logging.error("ScreenUpdateSender","processFrame():copying screenshot to shared memory failed");
            return;
        }

        // Checks the source's original value, because displayOrientation has already been
        // replaced. Calibration runs only after a successful write, so the processor holds the
        // current frame when the offset is measured.
        if (imageInfo.getOrientation() == -1) {
            calibrateOrientation(rotation);
        }

        // step #4: decide between a full update and update rects
        boolean sizeChanged = processor.consumeRecreatedFlag();
        if (sizeChanged || displayParamsPending) {
            int width = processor.getOrientedWidth();
            int height = processor.getOrientedHeight();

            // step #5: send display update to client
            if (hasNavigationBar) {
                // The advertised height includes the button bar, which sendVirtualButtonBarUpdate
                // draws starting at y = height, just below the frame.
                int height2 = height + ButtonBar.getHeight();
                sendDisplayParams(width, height2, 16);
            } else {
                sendDisplayParams(width, height, 16);
            }

            // step #6: send screenshot to client
            boolean copyRectsResult = processor.copyToBitmap();

            if (!copyRectsResult) {
                Logging.error("ScreenUpdateSender","processFrame(): copyScreenshotData() failed");
                return;
            }

            sendFullBitmap();

            // step #7: if enabled, add virtual button bar at the bottom of the screen
            if (hasNavigationBar) {
                sendVirtualButtonBarUpdate(width, height);
            }

            // send five extra frame numbers while the sequence is below two
            if (frameThrottle.getSequence() < 2) {
                for (int i = 0; i < 5; ++i) {
                    sendFrameNumber();
                }
            }
        } else {
            // Result 0 means nothing changed, and the method returns without a frame number. A
            // negative result falls back to a full frame. A positive result sends each rect from
            // getUpdateRects.
            int changedRects = processor.calcUpdateRects();

            if (changedRects == 0) {
                // no change in screenshot
                return;
            } else {
                // step #6: send screenshot to client
                boolean copyRectsResult = processor.copyToBitmap();

                if (!copyRectsResult) {
                    Logging.error("ScreenUpdateSender","processFrame(): copyScreenshotData() failed");
                    return;
                }

                if (changedRects < 0) {
                    // negative count: send the full frame
                    sendFullBitmap();
                } else {
                    // step #7: send all updated rects
                    Rect[] rects = processor.getUpdateRects();

                    for (Rect r : rects) {
                        sendPartialUpdate(r);
                    }
                }
            }
        }

        // always send frame number
        sendFrameNumber();
    }

    /**
     * Encodes the bitmap as JPEG at quality 80. The rect is packed as four little-endian ints with
     * inclusive right and bottom edges: a 100x50 bitmap at (10,20) gives 10, 20, 109, 69 in 16
     * bytes.
     */
    private void sendBitmapUpdate(Bitmap bm, int x, int y) {
        DecodedCommand updateMessage = new DecodedCommand(TVCommandType.TVCmdUpdate);
        updateMessage.setByte(TVCommandType.ScreenUpdateField.Encoding, ScreenCompressor.EncodingType.EncodingJPEG.getCode());

        byte[] rectData = new byte[16];
        ByteBuffer rectBuffer = ByteBuffer.wrap(rectData);
        rectBuffer.order(ByteOrder.LITTLE_ENDIAN);
        rectBuffer.putInt(x);
        rectBuffer.putInt(y);
        rectBuffer.putInt(bm.getWidth() + x - 1);
        rectBuffer.putInt(bm.getHeight() + y - 1);
        updateMessage.setBytes(TVCommandType.ScreenUpdateField.Rect, rectData);

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, s);
        updateMessage.setBytes(TVCommandType.ScreenUpdateField.Data, s.toByteArray());

        sendCommand(updateMessage);
    }

    private void sendFullBitmap() {
        JNIScreenshotProcessor processor = JNIScreenshotProcessor.getInstance();
        sendBitmapUpdate(processor.getOutputBitmap(), 0, 0);
    }

    private void sendPartialUpdate(Rect r) {
        JNIScreenshotProcessor processor = JNIScreenshotProcessor.getInstance();
        Bitmap bm = processor.getOutputBitmap();
        // Rect edges are treated as inclusive here, matching sendBitmapUpdate: left 10 and right
        // 109 give width 100.
        int width = r.right - r.left + 1;
        int height = r.bottom - r.top + 1;

        if (width <= 0 || height <= 0) {
            Logging.error("ScreenUpdateSender","sendPartialupdate(): invalid rect: r=" + r);
            return;
        }

        // Copies the region into a new bitmap with the source config, so the JPEG covers only the
        // changed area while its offset travels in the rect field.
        int[] pixels = new int[width * height];
        bm.getPixels(pixels, 0, width, r.left, r.top, width, height);
        bm = Bitmap.createBitmap(pixels, width, height, bm.getConfig());
        sendBitmapUpdate(bm, r.left, r.top);
    }

    private void sendVirtualButtonBarUpdate(int width, int height) {
        if (width <= 0 || height <= 0) {
            Logging.error("ScreenUpdateSender","sendVirtualButtonBarUpdate(): invalid screen size: width=" + width + ", height=" + height);
            return;
        }

        JNIScreenshotProcessor processor = JNIScreenshotProcessor.getInstance();
        Bitmap screenBm = processor.getOutputBitmap();
        Bitmap.Config defaultBitmapConfig = screenBm.getConfig();
        // The bar is built for the oriented frame size, and its rects are stored for hit testing
        // in getRegionAt.
        ButtonBar buttonBar = new ButtonBar(width, height, defaultBitmapConfig);

        backButtonRect = buttonBar.addButton(AppResources.Drawables.button_back);
        homeButtonRect = buttonBar.addButton(AppResources.Drawables.button_home);
        menuButtonRect = buttonBar.addButton(AppResources.Drawables.button_menu);

        // create bitmap update
        sendBitmapUpdate(buttonBar.getBitmap(), 0, height);
        virtualButtonsShown = true;
    }

    public ScreenRegion getRegionAt(int x, int y) {
        JNIScreenshotProcessor processor = JNIScreenshotProcessor.getInstance();
        Bitmap screenBm = processor.getOutputBitmap();

        // Negative coordinates, or no output bitmap yet, give Unknown. A point outside the frame
        // that hits no button also gives Unknown.
        if (x >= 0 && y >= 0 && screenBm != null) {
            if (x < screenBm.getWidth() && y < screenBm.getHeight()) {
                return ScreenRegion.Screen;
            }
            // The button rects are set only by sendVirtualButtonBarUpdate, which also sets this
            // flag. This ensures they are non-null when read.
            if (virtualButtonsShown) {
                if (backButtonRect.contains(x, y)) {
                    return ScreenRegion.ButtonBack;
                }
                if (homeButtonRect.contains(x, y)) {
                    return ScreenRegion.ButtonHome;
                }
                if (menuButtonRect.contains(x, y)) {
                    return ScreenRegion.ButtonMenu;
                }
            }
        }
        return ScreenRegion.Unknown;
    }

    private void sendFrameNumber() {
        DecodedCommand updateMessage = new DecodedCommand(TVCommandType.TVCmdUpdate);
        // Each frame number takes the next value from the throttle's sequence, the same counter
        // that processFrame reads for the startup burst.
        updateMessage.setInt(TVCommandType.ScreenUpdateField.Number, frameThrottle.nextSequence());
        sendCommand(updateMessage);
    }

    /**
     * Always called with 16 here, which fills both MaxBPP and Bpp. Quality 80 matches the JPEG
     * quality in sendBitmapUpdate, and a single monitor with index 0 is reported.
     */
    private void sendDisplayParams(int width, int height, int bitsPerPixel) {
        DecodedCommand displayInfo = new DecodedCommand(TVCommandType.TVCmdDisplayParams);

        displayInfo.setInt(TVCommandType.DisplayInfoField.Width, width);
        displayInfo.setInt(TVCommandType.DisplayInfoField.Height, height);
        displayInfo.setInt(TVCommandType.DisplayInfoField.Monitors, 1);
        displayInfo.setBool(TVCommandType.DisplayInfoField.IsSingleWindow, false);
        displayInfo.setInt(TVCommandType.DisplayInfoField.MaxBPP, bitsPerPixel);
        displayInfo.setInt(TVCommandType.DisplayInfoField.Bpp, bitsPerPixel);
        displayInfo.setInt(TVCommandType.DisplayInfoField.Quality, 80);
        displayInfo.setInt(TVCommandType.DisplayInfoField.CurrentMonitor, 0);

        sendCommand(displayInfo);
        displayParamsPending = false;

        // send the cursor once
        if (cursorPending) {
            sendCursor();
            cursorPending = false;
        }
    }

    private void sendCursor() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disables density scaling, so the cursor is decoded at the resource's own pixel size.
        options.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(TVApplication.getInstance().getResources(), AppResources.Drawables.cursor, options);
        DecodedCommand cursorMsg = RemoteCursor.createCursorMessage(bmp, 0, 0);
        cursorMsg.setInt(TVCommandType.CursorShapeField.X, 0);
        cursorMsg.setInt(TVCommandType.CursorShapeField.Y, 0);
        cursorMsg.setBool(TVCommandType.CursorShapeField.Grabbing, false);

        sendCommand(cursorMsg);
    }

    /**
     * Forwards the new rotation to the frame throttle.
     */
    public final void onRotationChanged(int rotation) {
        frameThrottle.acknowledge(rotation);
    }

    /**
     * Message code 0 starts and 1 stops the calibration overlay; sending them through the handler
     * delivers them on its looper thread rather than the capture thread.
     */
    private final void startCalibration() {
        Message startMessage = uiHandler.obtainMessage(0);
        uiHandler.sendMessage(startMessage);
    }

    private final void stopCalibration() {
        Message stopMessage = uiHandler.obtainMessage(1);
        uiHandler.sendMessage(stopMessage);
    }

    /**
     * Needs three equal non-negative offsets in a row, for example 2, 2, 2 on calls 1 to 3, and
     * then forces offset 2 on the oracle and stops calibration. A negative offset resets the run.
     * On call 5, stopCalibration fires, but one more query can still run in the same call.
     */
    private void calibrateOrientation(int rotation) {
        if (calibrationAttempts > 5) {
            return;
        }

        // stop calibration after five attempts
        if (calibrationAttempts == 5) {
            stopCalibration();
        }

        // start of calibration?
        if (calibrationAttempts == 0) {
            startCalibration();
        } else if (stableOrientationCount < 3) {
            JNIScreenshotProcessor processor = JNIScreenshotProcessor.getInstance();
            if (processor != null) {
                // Passes the current display rotation together with the fixed arguments 4, 8, 12
                // and 16 to the native offset detection.
                int offset = processor.getOrientationOffset(rotation, 4, 8, 12, 16);

                if (offset >= 0) {
                    if (lastOrientationOffset == offset) {
                        stableOrientationCount += 1;
                    } else {
                        lastOrientationOffset = offset;
                        stableOrientationCount = 1;
                    }

                    if (stableOrientationCount >= 3) {
                        Logging.info("ScreenUpdateSender","using detected orientation offset: "+ offset);

                        orientationDetector.setForcedOffset(offset);
                        stopCalibration();
                    }
                } else {
                    lastOrientationOffset = -1;
                    stableOrientationCount = 0;
                }
            }
        }

        // Incremented on every call, including the start call, so a stable offset can be found on
        // calls 1 to 5 only.
        calibrationAttempts += 1;
    }
}
