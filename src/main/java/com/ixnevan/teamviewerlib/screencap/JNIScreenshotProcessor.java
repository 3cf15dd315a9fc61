package com.ixnevan.teamviewerlib.screencap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.MemoryFile;
import android.view.Surface;

import com.ixnevan.corelib.logging.Logging;

import java.io.FileDescriptor;
import java.io.IOException;

import app.core.ImageInfo;
import app.core.MemoryFileHelper;
import app.core.SharedMemoryBlock;

/** Multiplexes screenshot data to and from a memory-mapped file, and manages
 *  the required JNI native library.
 * <p>
 * Use the {@link #getInstance()} method to get the singleton instance of this
 * class.
 */
public class JNIScreenshotProcessor
{
	/** The singleton instance of this class. */
	private static JNIScreenshotProcessor instance;
	
	/** Loads the scrproc native library. */
	static
	{
		System.loadLibrary("scrproc");
	}

	/** The bitmap in the orientation of the captured screen data. */
	private Bitmap rawBitmap = null;
	
	/** The bitmap after rotating to the requested orientation. */
	private Bitmap rotatedBitmap = null;
	
	/** The currently valid output bitmap. */
	private Bitmap outputBitmap = null;
	
	/** Currently used pixel format of the raw bitmap. */
	private int pixelFormat = 0;
	
	/** Orientation of the current screenshot. Values correspond to
	 *  {@link Surface#ROTATION_0} etc. */
	private int orientation = 0;
	
	/** If this flag is <code>true</code>, a new bitmap was recreated, and
	 * client code may want to take certain actions. After consumption, the
	 * value should be set back to <code>false</code>. */
	private boolean bitmapRecreated = false;
	
	/** Canvas showing the rotated bitmap. */
	private Canvas canvas;
	
	/** List of update rectangles. */
	private Rect[] updateRects = null;
	
	/** Matrix used to convert to screen orientation. */
	private Matrix rotationMatrix = null;
	
	/** The header information for the current screenshot and file descriptors */
	private SharedMemoryBlock[] buffers = new SharedMemoryBlock[2];
	
	/** The index to the buffer currently being used (0 or 1) */
	private int bufferIndex = 0;
	
	/* The singleton instance is created at this point. */
	private JNIScreenshotProcessor()
	{
		buffers[0] = new SharedMemoryBlock();
		buffers[1] = new SharedMemoryBlock();
	}
	
	/** Returns the singleton instance of this class. */
	public static JNIScreenshotProcessor getInstance()
	{
		if (instance == null)
		{
			instance = new JNIScreenshotProcessor();
		}
		return instance;
	}
	
	/** Releases the singleton instance of this class that was previously obtained
	 *  via {@link #getInstance()}. */
	public static void release()
	{
		// The static reference is cleared before recycling, so a later getInstance() creates a
		// fresh instance instead of returning this one.
		final JNIScreenshotProcessor oldInstance = instance;
		instance = null;
		if (oldInstance != null)
		{
			oldInstance.recycleBitmaps();
		}
	}

	/** Frees the bitmaps (by calling recycle()) and clears the header and filedescriptors if this was not done previously. */
	private void recycleBitmaps()
	{
		final Bitmap oldRaw = rawBitmap;
		rawBitmap = null;
		if (oldRaw != null)
		{
			oldRaw.recycle();
		}
		final Bitmap oldRotated = rotatedBitmap;
		rotatedBitmap = null;
		if (oldRotated != null)
		{
			oldRotated.recycle();
		}
		final Bitmap oldOutput = outputBitmap;
		outputBitmap = null;
		if (oldOutput != null)
		{
			oldOutput.recycle();
		}
		final SharedMemoryBlock[] oldBuffers = buffers;
		// With buffers set to null, this instance cannot be used afterwards; any buffer access
		// would throw NullPointerException.
		buffers = null;
		if (oldBuffers != null)
		{
			for (int i = 0; i < oldBuffers.length; i++)
			{
				if (oldBuffers[i].memoryFile != null)
				{
					oldBuffers[i].memoryFile.close();
				}
			}
		}
	}
	
	public FileDescriptor getBuffer(final ImageInfo imageInfo, final int orientation)
	{
		// Alternates between the two blocks so that the previous screenshot stays in the other
		// block for calcUpdateRects() to compare against.
		advanceBufferIndex();
		SharedMemoryBlock buffer = buffers[bufferIndex];
		//Check if the header is different or doesn't exist
		if (!buffer.hasSameHeader(imageInfo))
		{
			//If not, make a new header, filedescriptor and memorymap
			if (buffer.memoryFile != null)
			{
				// A different header needs a memory file of getCount() bytes, so the old file is
				// closed first.
				buffer.memoryFile.close();
			}
			
			try
			{
				buffer.memoryFile = new MemoryFile("tvBuf" + bufferIndex, imageInfo.getSize());
			}
			catch (IOException e)
			{
				Logging.error("JNIScreenshotProcessor", "getBuffer(): error creating memory");
				// Replaces the block with an empty one so that neither a stale header nor the
				// failed file is reused on the next call.
				buffers[bufferIndex] = new SharedMemoryBlock();
				return null;
			}
			
			buffers[bufferIndex].header = imageInfo;
			buffers[bufferIndex].fileDescriptor = MemoryFileHelper.getFileDescriptor(buffers[bufferIndex].memoryFile);
			
			if (buffers[bufferIndex].fileDescriptor == null)
			{
				Logging.error("JNIScreenshotProcessor", "getBuffer(): filedescriptor is null");
				buffers[bufferIndex].memoryFile.close();
				buffers[bufferIndex] = new SharedMemoryBlock();
				return null;
			}
			
			// The value returned here is kept as size and passed as the size argument to the
			// native copy, diff and offset calls.
			buffers[bufferIndex].fd = jniGetLinuxFileDescriptor(buffers[bufferIndex].fileDescriptor);
		}
		
		final FileDescriptor fd = buffers[bufferIndex].fileDescriptor;
		if (fd == null) { Logging.info("JNIScreenshotProcessor", "getBuffer(): cannot get buffer"); return null; }
		
		//If the orientation changed, flag the bitmaps as recreated
		if (orientation != this.orientation)
		{
			// An orientation change alone sets the flag, so that prepareBitmap rebuilds the
			// rotation matrix.
			bitmapRecreated = true;
		}
		
		this.orientation = orientation;
		
		// Prepares the bitmaps for the header and orientation just stored. On failure, no
		// descriptor is returned.
		if (!prepareBitmap())
		{
			return null;
		}
		
		return fd;
	}

	public void advanceBufferIndex()
	{
		// Toggles between 0 and 1.
		bufferIndex = (bufferIndex + 1) % 2;
	}
	
	/*
	 * Returns whether the rawBitmap was recreated by one of the previous calls to getBuffer
	 */
	public final boolean consumeRecreatedFlag()
	{
		final boolean x = bitmapRecreated;
		bitmapRecreated = false;
		return x;
	}

	/**
	 * Compares the block at bufferIndex with the other block. Returns -1 if the headers differ or
	 * the native arrays are missing or have the wrong length; otherwise returns the native count,
	 * passing 0 or a negative count through unchanged.
	 */
	public final int calcUpdateRects()
	{
		SharedMemoryBlock memoryBlock = buffers[(bufferIndex + 1) % 2];
		SharedMemoryBlock memoryBlockOld = buffers[bufferIndex];
		
		if (!memoryBlock.hasSameBlockHeader(memoryBlockOld)) { return -1; }
		
		ImageInfo header = memoryBlockOld.header;
		int numberOfUpdateRectangles = jniCalcUpdateRects(memoryBlockOld.fd, memoryBlock.fd,
													   header.getWidth(),
													   header.getHeight(),
													   header.getPitch(),
													   header.getPixelFormat(),
													   header.getSize());
		
		if (numberOfUpdateRectangles <= 0) { return numberOfUpdateRectangles; }
		
		// All four arrays must have exactly count entries; index i across them describes one
		// rectangle.
		int[] left = jniCopyUpdateRectsLeft();
		int[] right = jniCopyUpdateRectsRight();
		int[] top = jniCopyUpdateRectsTop();
		int[] bottom = jniCopyUpdateRectsBottom();
		
		if (left == null || right == null || top == null || bottom == null ||
			left.length != numberOfUpdateRectangles ||
			right.length != numberOfUpdateRectangles ||
			top.length != numberOfUpdateRectangles ||
			bottom.length != numberOfUpdateRectangles)
		{
			return -1;
		}

		updateRects = new Rect[numberOfUpdateRectangles];
		if (updateRects == null)
		{
			Logging.error("JNIScreenshotProcessor", "out of memory: cannot allocate memory for " + numberOfUpdateRectangles + " rectangles");
			return -1;
		}

		// Throughout this class, getId() serves as the width and getType() as the height.
		int imageWidth = header.getWidth(), imageHeight = header.getHeight();
		
		for (int i = 0; i < numberOfUpdateRectangles; ++i)
		{
			updateRects[i] = new Rect();
			// adjust rect orientation
			switch (orientation)
			{
			case Surface.ROTATION_0:
			default:
				updateRects[i].left   = left[i];
				updateRects[i].right  = right[i];
				updateRects[i].top    = top[i];
				updateRects[i].bottom = bottom[i];
				break;
			// The x range becomes y, measured from the far edge. For example, width 100, left 10
			// and right 19 give top 80 and bottom 89.
			case Surface.ROTATION_90:
				updateRects[i].left   = top[i];
				updateRects[i].right  = bottom[i];
				updateRects[i].top    = imageWidth - 1 - right[i];
				updateRects[i].bottom = imageWidth - 1 - left[i];;
				break;
			case Surface.ROTATION_180:
				// For example, width 100, left 10 and right 19 give left 80 and right 89.
				updateRects[i].left   = imageWidth - 1 - right[i];
				updateRects[i].right  = imageWidth - 1 - left[i];
				updateRects[i].top    = imageHeight - 1 - bottom[i];
				updateRects[i].bottom = imageHeight - 1 - top[i];
				break;
			case Surface.ROTATION_270:
				// For example, height 50, top 5 and bottom 9 give left 40 and right 44.
				updateRects[i].left   = imageHeight - 1 - bottom[i];
				updateRects[i].right  = imageHeight - 1 - top[i];
				updateRects[i].top    = left[i];
				updateRects[i].bottom = right[i];
				break;
			}
		}
		
		return numberOfUpdateRectangles;
	}

	/** Returns a pointer to the list of update rectangles. This may return
	 *  <code>null</code> if no rectangles were calculated yet. Call 
	 *  {@link #calcUpdateRects()} first to make sure the result is valid for
	 *  the current screenshot. */
	public final Rect[] getUpdateRects()
	{
		return updateRects;
	}

	// Get width of the oriented screenshot bitmap, if it were to be created from the buffer
	public final int getOrientedWidth()
	{
		ImageInfo header = buffers[bufferIndex].header;
		// Width and height swap for 90 and 270 degrees; an unknown orientation gives 0.
		switch (orientation)
		{
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			return header.getWidth();
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			return header.getHeight();
		default: return 0;
		}
	}

	// Get height of the oriented screenshot bitmap, if it were to be created from the buffer
	public final int getOrientedHeight()
	{
		ImageInfo header = buffers[bufferIndex].header;
		switch (orientation)
		{
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			return header.getHeight();
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			return header.getWidth();
		default: return 0;
		}
	}

	/** Copies the full screen data from the buffer into an Android
	 *  {@link Bitmap}. Subsequently, call {@link #getOutputBitmap()} to get
	 *  the generated bitmap. */
	public final boolean copyToBitmap()
	{
		final SharedMemoryBlock buffer = buffers[bufferIndex];
		final ImageInfo header = buffer.header;
		// Fills rawBitmap. The output bitmap is selected only after a successful copy.
		if(!jniCopyScreenshotDataToBitmap(buffer.fd, header.getWidth(),
				header.getHeight(), header.getPitch(), header.getPixelFormat(),
				header.getSize(), rawBitmap))
		{
			return false;
		}

		selectOutputBitmap();
		return true;
	}

	/** Returns the bitmap that was most recently generated with
	 * {@link #copyToBitmap()}.
	 * @return  May return <code>null</code> if no bitmap is available. */
	public final Bitmap getOutputBitmap()
	{
		return outputBitmap;
	}

	public final int getOrientationOffset(int orientation, int left, int top, int right, int bottom)
	{
		final SharedMemoryBlock buffer = buffers[bufferIndex];
		final ImageInfo header = buffer.header;
		return jniGetOrientationOffset(orientation, buffer.fd, 
									   header.getWidth(), header.getHeight(), header.getPitch(),
									   header.getPixelFormat(), header.getSize(),
									   left, top, right, bottom);
	}

	private boolean prepareBitmap()
	{
		ImageInfo header = buffers[bufferIndex].header;
		final int width = header.getWidth();
		final int height = header.getHeight();
		final int format = header.getPixelFormat();
		// Rejects non-positive sizes up front, because Bitmap.createBitmap would throw for them.
		if (width <= 0 || height <= 0) { Logging.error("JNIScreenshotProcessor", "prepareBitmap(): invalid screenshot size: width=" + width + ", height=" + height); return false; }
		
		// Test whether we can use the old rawBitmap and rotatedBitmap objects,
		// or whether we have to create new ones.
		if (rawBitmap == null	// always create new ones the first time
			|| rawBitmap.getWidth() != width || rawBitmap.getHeight() != height // recreate if the desired width and height have changed
			|| pixelFormat != format)   // bitmaps have different pixel format
		{
			// Formats 1 and 2 map to ARGB_8888 and format 4 maps to RGB_565. Any other format
			// returns false and leaves the old bitmap in place.
			switch (format)
			{
				case 1: // keep these cases together because they use identical bitmap format
				case 2:
					Logging.info("JNIScreenshotProcessor", "creating ARGB_8888 bitmap width=" + width + " height=" + height + " format=" + format);
					rawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					pixelFormat = format;
					bitmapRecreated = true;
					break;
					
				case 4:
					Logging.info("JNIScreenshotProcessor", "creating RGB_565 bitmap width=" + width + " height=" + height);
					rawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					pixelFormat = format;
					bitmapRecreated = true;
					break;

				default:
					Logging.error("JNIScreenshotProcessor", "unsupported pixel format " + format);
					return false;
			}
		}
		
		int rotatedWidth = width, rotatedHeight = height;
		switch (orientation)
		{
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			rotatedWidth = height;
			rotatedHeight = width;
			break;
		}

		// The canvas draws into rotatedBitmap, so it must be recreated whenever that bitmap is.
		if (rotatedBitmap == null
			|| rotatedBitmap.getWidth() != rotatedWidth || rotatedBitmap.getHeight() != rotatedHeight // recreate if the desired width and height have changed
			|| rotatedBitmap.getConfig() != rawBitmap.getConfig()) // bitmaps have different pixel format
		{
			rotatedBitmap = Bitmap.createBitmap(rotatedWidth, rotatedHeight, rawBitmap.getConfig());
			canvas = new Canvas(rotatedBitmap);
		}
		
		// The flag stays set until consumeRecreatedFlag() clears it, so the matrix is rebuilt on
		// every call until then.
		if (bitmapRecreated)
		{
			setupRotationMatrix();
		}

		return true;
	}

	private void setupRotationMatrix()
	{
		switch (orientation)
		{
		case Surface.ROTATION_90:
			rotationMatrix = new Matrix();
			// Rotating by 270 degrees moves the image into negative y, and translating by the raw
			// width brings it back. For example, a 100x50 raw bitmap fills a 50x100 rotated
			// bitmap.
			rotationMatrix.setRotate(270);
			rotationMatrix.postTranslate(0, rawBitmap.getWidth());
			break;

		case Surface.ROTATION_180:
			rotationMatrix = new Matrix();
			rotationMatrix.setRotate(180);
			// Rotating by 180 degrees makes both coordinates negative, so the image is shifted
			// back by the full width and height.
			rotationMatrix.postTranslate(rawBitmap.getWidth(), rawBitmap.getHeight());
			break;

		case Surface.ROTATION_270:
			rotationMatrix = new Matrix();
			rotationMatrix.setRotate(90);
			// Rotating by 90 degrees moves the image into negative x, so it is shifted back by the
			// raw height.
			rotationMatrix.postTranslate(rawBitmap.getHeight(), 0);
			break;

		default:
			rotationMatrix = null;
			break;
		}
	}
	
	private void selectOutputBitmap()
	{
		switch (orientation)
		{
		case Surface.ROTATION_0:
			// At ROTATION_0 the output is rawBitmap itself, so the next copyToBitmap() overwrites
			// it in place.
			outputBitmap = rawBitmap;
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_180:
		case Surface.ROTATION_270:
			canvas.drawBitmap(rawBitmap, rotationMatrix, null);
			outputBitmap = rotatedBitmap;
			break;
		default:
			Logging.warning("JNIScreenshotProcessor", "invalid screenshot orientation " + orientation);
			outputBitmap = rawBitmap;
			break;
		}
	}
	private native int jniGetLinuxFileDescriptor(FileDescriptor fd);

	/** Copies the screenshot data from the shared memory buffer into the
	 * given {@link Bitmap}.
	 * @return          <code>true</code> if successful, <code>false</code>
	 *                  if an error occurred. */
	private native boolean jniCopyScreenshotDataToBitmap(int fd, int width, int height, int bmpitch, int bmpformat, int bmoffset, Bitmap bitmap);
	private native int[] jniCopyUpdateRectsLeft();
	private native int[] jniCopyUpdateRectsRight();
	private native int[] jniCopyUpdateRectsTop();
	private native int[] jniCopyUpdateRectsBottom();
	private native int jniCalcUpdateRects(int fd, int fdOld, int width, int height, int pitch, int format, int offset);
	private native int jniGetOrientationOffset(int orientation, int fd, int width, int height, int pitch, int format, int offset, int dx, int dy, int width1, int height1);
}
