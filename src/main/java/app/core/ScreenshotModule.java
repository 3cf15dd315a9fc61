/*
 * Answers screenshot request commands. A request registers a monitor callback with
 * MonitorSingleton under this module's id and raises a user-visible event; onStop removes the
 * monitor again under the same id. The static helpers let other classes in the package reach the
 * private loader, which decodes an image file, shrinks it to fit 1024 pixels and compresses it,
 * and the private sender, which packs the result into a screenshot response.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnevan.corelib.logging.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ScreenshotModule extends RsModule
{
    /**
     * Key for both addMonitorWithReplay and removeMonitor; it is final, so both calls use the same
     * value.
     */
    final private int id = this.hashCode();
    /**
     * Read both when compressing and when choosing the declared format code, so the two always
     * agree.
     */
    private static final Bitmap.CompressFormat FORMAT = Bitmap.CompressFormat.JPEG;
    private MonitorDataListener callback = new PacketEventHandler(this);
    
    // Package-level access to the private loader and sender
    static AppIconUtils.IconImage loadScreenshot(final ScreenshotModule module, final String filename)
    {
        return module.loadScreenshot(filename);
    }
    
    static void sendScreenshot(final ScreenshotModule module, final AppIconUtils.IconImage image)
    {
        module.sendResponse(image);
    }
    
    public ScreenshotModule()
    {
        super(ModuleType.Screenshot, 1L);
    }
    
    @Override
    protected boolean onInitialize()
    {
        this.setStreamType(OutgoingStreams.OutgoingStreamType.StreamType_RS_Screenshot);
        return true;
    }
    
    @Override
    protected boolean onStart()
    {
        return true;
    }
    
    @Override
    protected boolean onStop()
    {
        MonitorSingleton.getInstance().removeMonitor(
            SystemInfoType.Screenshot, this.id);
        return true;
    }
    
    @Override
    public boolean handleRsCommand(final RSCommand rsCommand)
    {
        // The base class gets the command first; only what it leaves unhandled reaches the switch.
        if (super.handleRsCommand(rsCommand))
            return true;
        switch (rsCommand.initCommandType())
        {
            case RSCmdRequestScreenshot:
                this.requestScreenshot();
                return true;
            default:
                return false;
        }
    }
    
    private void requestScreenshot()
    {
        MonitorSingleton.getInstance().addMonitorWithReplay(
            SystemInfoType.Screenshot, this.id, this.callback, false);
        this.triggerInfoWithIcon(InfoLevel.MajorNews, SessionEvent.ScreenshotRequested, 
            Resources2.Strings.rs_event_screenshot_requested);
    }
    
    private void sendResponse(final AppIconUtils.IconImage image)
    {
        RSCommandType.ImageFormat format = RSCommandType.ImageFormat.unknown;
        RSCommand rsCommand = new RSCommand(RSCommandType.RSCmdScreenshotResponse);
        RSCommandType.ResultStatus status = RSCommandType.ResultStatus.failure;
        // A null image, null data or zero-length data sends a response that carries only the
        // failure Result field.
        if (image == null || image.data == null || image.data.length <= 0)
        {
            status = RSCommandType.ResultStatus.failure;
        }
        else
        {
            this.triggerInfo(InfoLevel.Info, Resources2.Strings.rs_event_screenshot_sent);
            // With FORMAT set to JPEG this picks the jpeg code and success.
            switch (FORMAT)
            {
                case PNG:
                    format = RSCommandType.ImageFormat.png;
                    status = RSCommandType.ResultStatus.success;
                    break;
                case JPEG:
                    format = RSCommandType.ImageFormat.jpeg;
                    status = RSCommandType.ResultStatus.success;
                    break;
                default:
                    assert (false) : "Unknown image format " + FORMAT;
                    status = RSCommandType.ResultStatus.unknown;
                    break;
            }
            rsCommand.setByte(RSCommandType.ScreenshotField.Format, (byte) format.getCode());
            rsCommand.setBytes(RSCommandType.ScreenshotField.Data, image.data);
            rsCommand.setInt(RSCommandType.ScreenshotField.Width, image.width);
            rsCommand.setInt(RSCommandType.ScreenshotField.Height, image.height);
        }
        // Result is set on every path, success or failure.
        rsCommand.setByte(RSCommandType.ScreenshotField.Result, (byte) status.getCode());
        this.sendRsCommand(rsCommand, this.getStreamType());
    }
    
    private AppIconUtils.IconImage loadScreenshot(final String filename)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image size, without allocating pixels; a missing file or non-image leaves
        // the outputs at zero or below, which the next check catches.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0)
        {
            Logging.error("ModuleScreenshot", String.valueOf(filename) + " does not exist or is not an image");
            return null;
        }
        // Example for the halving loop: 3000x2000 becomes 1500x1000, then 750x500; integer
        // division truncates, so 1081x2400 ends at 270x600, and a side of exactly 1024 stays as it
        // is.
        boolean scale = false;
        // Halve the size until both sides fit into 1024 pixels
        for (; width > 1024 
            || height > 1024; width /= 2, height /= 2)
            scale = true;
        // Decodes at full size first; scaling to the halved size comes afterwards.
        Bitmap screenshot = BitmapFactory.decodeFile(filename);
        if (null == screenshot)
        {
            Logging.error("ModuleScreenshot", "Can't decode " + filename);
            return null;
        }
        if (scale)
        {
            screenshot = Bitmap.createScaledBitmap(screenshot, width, height, true);
            if (null == screenshot)
            {
                Logging.error("ModuleScreenshot", "Can't scale Bitmap");
                return null;
            }
        }
        byte[] img = null;
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 70 into an in-memory stream.
        screenshot.compress(FORMAT, 70, stream);
        img = stream.toByteArray();
        // Frees the pixel memory; the bitmap cannot be used after this line.
        screenshot.recycle();
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
            Logging.warning("ModuleScreenshot", "IOException in stream.close(): " + e.getMessage());
        }
        // Width and height here are the scaled sizes, matching the encoded data.
        return new AppIconUtils.IconImage(width, height, img);
    }
}
