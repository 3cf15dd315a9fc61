/*
 * Describes an image buffer by its width, height, byte offset, data size and pixel format, and can
 * be written to and read from an Android Parcel. The bytes per pixel are derived from the pixel
 * format rather than stored, both when built directly and when read back from a parcel.
 */
package app.core;

import android.graphics.PixelFormat;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixnevan.corelib.logging.Logging;

public class ScreenshotInfo implements ImageInfo {

    private int height;
    private int width;
    private int pixelStride;
    private int offset;
    private int size;
    private int pixelFormat;

    public ScreenshotInfo(int width, int height, int offset, int size, int pixelFormat) {
        this.width = width;
        this.height = height;
        // A 4-byte-per-pixel format such as RGBA_8888 gives a stride of 4, and a format the
        // platform rejects gives 0.
        this.pixelStride = getPixelStride(pixelFormat);
        this.offset = offset;
        this.size = size;
        this.pixelFormat = pixelFormat;
    }

    public ScreenshotInfo() {
        this(0, 0, 0, 0, 0);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public int getPixelFormat() {
        return pixelFormat;
    }

    @Override
    public int getOrientation() {
        // No orientation is tracked, so -1 is returned for every instance.
        return -1;
    }

    @Override
    public int getPitch() {
        // The pitch reported here is the bytes per pixel, not the bytes per row.
        return pixelStride;
    }

    /**
     * Fields are read in the same order writeToParcel writes them: height, width, offset,
     * pixelFormat, size.
     */
    ScreenshotInfo(Parcel p) {
        height = p.readInt();
        width = p.readInt();
        offset = p.readInt();
        pixelFormat = p.readInt();
        size = p.readInt();
        // pixelStride is not written to the parcel, so it is recomputed here from pixelFormat.
        pixelStride = getPixelStride(pixelFormat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The order must match the Parcel constructor, which reads these five fields back in this
        // order.
        p.writeInt(height);
        p.writeInt(width);
        p.writeInt(offset);
        p.writeInt(pixelFormat);
        p.writeInt(size);
    }

    public static final Parcelable.Creator<ScreenshotInfo> CREATOR = new ScreenshotInfoCreator();

    /**
     * Returns 0 and logs when the platform rejects the format, so callers get a zero stride
     * instead of an exception.
     */
    public static int getPixelStride(int pixelFormat) {
        int result = 0;
        try {
            PixelFormat format = new PixelFormat();
            PixelFormat.getPixelFormatInfo(pixelFormat, format);
            result = format.bytesPerPixel;
        } catch (IllegalArgumentException ex) {
            Logging.error("ScreenshotInfo", "got invalid pixel format when determining pixel stride: " + pixelFormat);
        }
        return result;
    }
}
