/*
 * Converts cursor shapes between Android bitmaps and the header-plus-mask format carried in cursor
 * commands. onCursorReceived decodes an incoming command in one of two ways. It reads either a
 * monochrome mask made of two stacked bit planes, or 32- or 16-bit colour pixels with a one-bit
 * transparency mask, and turns both into ARGB arrays for the MouseController. It then applies the
 * remote position and grab state. The static builders go the other way for createCursorMessage:
 * bottom-up 32-bit colour data, a 1-bit mask with set bits for transparent pixels, and 40-byte
 * little-endian info headers. Rows are stored bottom-up, so each decoder and builder flips the row
 * index.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixnevan.corelib.logging.Logging;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.core.Command3.BoolParam;
import app.core.Command3.BytesParam;
import app.core.TVCommandType.CursorShapeField;

public class RemoteCursor {
	private final MouseController mouse;

	/**
	 * Without a mouse, onCursorReceived still decodes but applies nothing and logs that the mouse
	 * or client is null.
	 */
	public RemoteCursor() {
		mouse = null;
	}

	public RemoteCursor(MouseController mouse) {
		this.mouse = mouse;
		if (mouse == null) {
			Logging.error("Cursor", "Mouse null on creation");
		}
	}

	/**
	 * A command without MaskInfo carries no new shape, only position and grab state. Each early
	 * return after a bad shape also skips the position update at the end.
	 */
	public final void onCursorReceived(DecodedCommand cmd) {
		int[] data = null;
		int w = 0;
		int h = 0;
		BoolParam grabbing;
		
		BytesParam pMaskInfo = cmd.getBytes(CursorShapeField.MaskInfo);
		if (pMaskInfo.length > 0) {
			BytesParam pMaskData = cmd.getBytes(CursorShapeField.Mask);
			if (pMaskData.length == 0) {
				Logging.error("Cursor", "received_Cursor: mask is missing");
				return;
			}
			byte[] cursor_mask = pMaskData.value;
			
			BytesParam pImageInfo = cmd.getBytes(CursorShapeField.ColorInfo);
			// No colour header means a monochrome cursor: the mask holds two planes of w*h bits
			// each, the first drawn as the image and the second as the transparency plane.
			if (pImageInfo.length <= 0) {
				BitmapInfoHeader maskinfo = BitmapInfoHeader.fromBytes(pMaskInfo.value);
				
				w = maskinfo.width;
				// The mask header's height spans both planes, so a 32x64 header gives a 32x32
				// cursor.
				h = maskinfo.height / 2;

				if (w <= 0) {
					Logging.warning("Cursor", "received_Cursor width invalid" + w);
				}
				if (h <= 0) {
					Logging.warning("Cursor", "received_Cursor height invalid" + h);
				}
				// Ensures that w*h bits fit in the mask (32x32 needs at least 128 bytes) and that
				// w*h fits in an int for the array below.
				if (!hasValidSize(w, h, cursor_mask.length)) {
					Logging.error("Cursor", "received_Cursor: size does not match mask " + w + "x" + h);
					return;
				}

				int pos, src;
				boolean onlyblackwhite = true;
				
				// check wether there is only black or white
				final int andmask_offset = (h * w) >> 3;
				// The second plane starts after the first plane's w*h bits, at byte 128 for 32x32.
				// If every byte of it is 0xFF, the first plane is drawn as opaque black on a
				// transparent background instead.
				int max = andmask_offset;
				try {
					for (pos = 0; pos < max; pos++) {
						if ((cursor_mask[andmask_offset + pos] & 0xFF) != 0xFF) {
							onlyblackwhite = false;
							break;
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					// If the mask ends inside the second plane, the scan stops with the flag as it
					// stood, so only the bytes already read decide the mode.
					Logging.error("Cursor", "received_Cursor: ArrayIndexOutOfBoundsException - andmask_offset" + e.getMessage());
					Logging.error("Cursor", "received_Cursor: " + maskinfo);
				}

				// Only the two-plane mode reads the second plane, so only it needs the mask to
				// reach andmask_offset plus w*h bits.
				if (!onlyblackwhite && andmask_offset + (((long) w * h + 7) >> 3) > cursor_mask.length) {
					Logging.error("Cursor", "received_Cursor: and mask too short " + maskinfo);
					return;
				}

				data = new int[w * h];
				for (int y = 0; y < h; ++y) {
					// Bit index of the first pixel of the mirrored row: output row y reads mask
					// row h-1-y, with rows packed back to back without padding.
					pos = (w * ((h - y) - 1));
					src = w * y;

					for (int x = 0; x < w; ++x) {
						int xor = 0x00000000;
						int and = 0x00000000;

						if (onlyblackwhite) {
							// Bits are read most significant first: pixel index 10 is bit 5 of
							// byte 1.
							if ((cursor_mask[pos >> 3] & (1 << (7 - pos % 8))) != 0x00) {
								and = 0xFF000000;
							}
						} else {
							// A set first-plane bit gives white and a clear second-plane bit gives
							// full opacity; a set second-plane bit leaves alpha 0 whatever the
							// colour.
							if ((cursor_mask[pos >> 3] & (1 << (7 - pos % 8))) != 0x00) {
								xor = 0x00FFFFFF;
							}
							if ((cursor_mask[(pos >> 3) + andmask_offset] & (1 << (7 - pos % 8))) == 0x00) {
								and = 0xFF000000;
							}
						}
						data[(src++)] = and | xor;
						pos += 1;
					}
				}

			} else {
				BitmapInfoHeader colorinfo = BitmapInfoHeader.fromBytes(pImageInfo.value);

				// Only 32 and 16 bits are decoded below; any other depth only logs here and leaves
				// data all zero, so a fully transparent w by h cursor is set.
				if (colorinfo.bitCount != 32) {
					Logging.warning("Cursor", "received_Cursor colorinfo.biBitCount" + colorinfo.bitCount);
				}
				if (colorinfo.width <= 0) {
					Logging.warning("Cursor", "received_Cursor width invalid" + colorinfo.width);
				}
				if (colorinfo.height <= 0) {
					Logging.warning("Cursor", "received_Cursor height invalid" + colorinfo.height);
				}

				w = colorinfo.width;
				h = colorinfo.height;

				// The colour path runs the same size check against the one-plane mask.
				if (!hasValidSize(w, h, cursor_mask.length)) {
					Logging.error("Cursor", "received_Cursor: size does not match mask " + w + "x" + h);
					return;
				}

				BytesParam pImg = cmd.getBytes(CursorShapeField.Color);
				// Colour bytes are read sequentially from the start of the buffer; the
				// remaining-length checks below keep reads inside it.
				ByteBuffer img = ByteBuffer.wrap(pImg.value);
				
				data = new int[w * h];

				// Mask row length in bytes, padded to a multiple of bitCount bits: for 32 bits and
				// w=40, two 32-bit groups give 8 bytes; for 16 bits and w=20, two 16-bit groups
				// give 4 bytes.
				int anlinebytes = 0;
				if (colorinfo.bitCount != 0) {
					anlinebytes = w / colorinfo.bitCount + ((w % colorinfo.bitCount > 0) ? 1 : 0);
					anlinebytes *= colorinfo.bitCount / 8;
				}

				if (colorinfo.bitCount == 32) {
					// Before any read, checks that 4 bytes per pixel of colour data are present
					// and that the last mask bit lies inside the mask.
					if (img.remaining() < 4L * w * h || !maskCoversRows(w, h, anlinebytes, cursor_mask.length)) {
						Logging.error("Cursor", "received_Cursor: color data too short " + w + "x" + h);
						return;
					}
					// Stored rows run bottom-up, so the first row read fills output row h-1 and
					// uses mask row 0.
					for (int y = h - 1; y >= 0; --y) {
						int dst = y * w;

						for (int x = 0; x < w; ++x) {
							// Bit index into the padded mask row for this pixel.
							final int pos = ((h - y) - 1) * anlinebytes * 8 + x;
							final int b = (0xFF & img.get());
							final int g = (0xFF & img.get());
							final int r = (0xFF & img.get());
							final int a = (0xFF & img.get());

							// A set mask bit makes the pixel transparent; otherwise the stored
							// alpha is used, and a stored alpha of 0 becomes 0xFF.
							int alpha = 0xFF;
							if ((cursor_mask[pos >> 3] & (1 << (7 - pos % 8))) != 0x00) {
								alpha = 0x00;
							} else {
								if (a > 0) {
									alpha = a;
								}
							}
							data[dst++] = ((alpha << 24) | (r << 16) | (g << 8) | b);
						}
					}
				} else if (colorinfo.bitCount == 16) {
					if (img.remaining() < 2L * w * h || !maskCoversRows(w, h, anlinebytes, cursor_mask.length)) {
						Logging.error("Cursor", "received_Cursor: color data too short " + w + "x" + h);
						return;
					}
					for (int y = h - 1; y >= 0; --y) {
						int dst = w * y;

						for (int x = 0; x < w; ++x) {
							final int pos = ((h - y) - 1) * anlinebytes * 8 + x;
							// Each 16-bit pixel is read with the first byte as the high byte.
							final int p = (((0xFF & img.get()) << 8) | (0xFF & img.get()));

							// Shifts the 5- and 6-bit fields up to 8 bits; 0xFFFF gives 0xF8, 0xFC
							// and 0xF8.
							final int r = (p & 0x1F) << 3; // 5 bit red
							final int g = ((p >> 5) << 2) & 0xFF; // 6 bit green
							final int b = ((p >> 11 << 3)) & 0xFF; // 5 bit blue

							// Here the mask is the only source of transparency: a clear bit means
							// opaque.
							int alpha = 0x00;
							if ((cursor_mask[pos >> 3] & (1 << (7 - pos % 8))) == 0x00) {
								alpha = 0xFF;
							}

							data[dst++] = ((alpha << 24) | (r << 16) | (g << 8) | b);
						}
					}
				}

			}
			
			if (mouse != null && data != null) {
				int xhot = cmd.getInt(CursorShapeField.XHotSpot).value;
				int yhot = cmd.getInt(CursorShapeField.YHotSpot).value;

				mouse.setBitmap(w, h, xhot, yhot, data);
			}
		} else {
			// Only a mouse that has no bitmap yet is given one; an existing shape is kept.
			if (mouse != null && mouse.getBitmap() == null) {
				Logging.error("Cursor", "receivedCursor(): No MaskInfo received but mouse is null");
				mouse.loadCursorBitmap();
			}
		}

		// Position and grab state need both a mouse and a current session with remote settings.
		Session client = SessionManager.getCurrentSession();
		if (mouse != null && client != null) {
			RemoteSettings settings = client.getRemoteControl();
			if (settings == null) {
				Logging.error("Cursor", "received_Cursor:RemoteSettings is null");
				return;
			}
			// The position is applied if the remote cursor is enabled or the session is connected.
			// Grabbing is optional; when present, a grabbing cursor is hidden.
			if (settings.isRemoteCursorEnabled() || client.isConnected()) {
				mouse.setRemotePosition(cmd.getInt(CursorShapeField.X).value, cmd.getInt(CursorShapeField.Y).value);
				
				grabbing = cmd.getBool(CursorShapeField.Grabbing);
				if (grabbing.length > 0) {
					mouse.setCursorVisible(!grabbing.value);
				}
			}
		} else {
			Logging.error("Cursor", "received_Cursor: mouse or client is null");
		}
	}

	/**
	 * Rejects non-positive sizes and requires w*h bits to fit in the mask and w*h to fit in an
	 * int. The long product keeps sizes like 70000x70000 from overflowing.
	 */
	private static boolean hasValidSize(int w, int h, int maskLength) {
		if (w <= 0 || h <= 0) {
			return false;
		}
		long pixels = (long) w * h;
		return pixels <= Integer.MAX_VALUE && pixels <= 8L * maskLength;
	}

	/**
	 * Takes the bit index of the last pixel of the last padded row and checks that its byte is
	 * inside the mask. For 32x32 with 4-byte rows that is bit 1023 in byte 127, so 128 bytes
	 * suffice.
	 */
	private static boolean maskCoversRows(int w, int h, int lineBytes, int maskLength) {
		long last = (long) (h - 1) * lineBytes * 8 + w - 1;
		return last <= Integer.MAX_VALUE && (last >> 3) < maskLength;
	}

	/**
	 * Fills a 40-byte bitmap info header; sizeImage rounds each row up to 32 bits, so width 20
	 * gives 80 bytes per row at 32 bits and 4 bytes at 1 bit.
	 */
	public static byte[] buildInfoHeader(int width, int height, short bits_per_pixel) {
		BitmapInfoHeader theInfoHeader = new BitmapInfoHeader();
		theInfoHeader.size = 40; //sizeof( BITMAPINFOHEADER ) 
		theInfoHeader.width = width;
		theInfoHeader.height = height;
		theInfoHeader.planes = 1;
		theInfoHeader.bitCount = bits_per_pixel;
		theInfoHeader.compression = 0; //BI_RGB
		theInfoHeader.sizeImage = ((width * bits_per_pixel + 31) & ~31) / 8 * height;
		theInfoHeader.xPelsPerMeter = 0;
		theInfoHeader.yPelsPerMeter = 0;
		theInfoHeader.clrUsed = 0;
		theInfoHeader.clrImportant = 0;
		return theInfoHeader.toBytes();
	}

	/**
	 * Builds a bottom-up 1-bit mask with rows padded to 32 bits. A pixel's bit is set when its
	 * alpha is 0, which matches the colour decoder's rule that a set bit means transparent.
	 */
	public static byte[] buildMask(Bitmap c) {

		int w = c.getWidth();
		int h = c.getHeight();
		int[] src = new int[w * h];
		c.getPixels(src, 0, w, 0, 0, w, h);

		byte[] mask = new byte[(((w + 31) & ~31)) / 8 * h];

		byte bits;
		byte nextbits;
		int bitcount;
		int pos;
		int x;
		int y;

		int pixelindex = 0;

		for (y = 0; y < h; y++) {
			bits = 0;
			bitcount = 0;
			// Byte offset of the mirrored row; for w=20 each row takes 4 bytes.
			pos = ((h - 1 - y) * ((w + 31) & ~31) / 8);
			for (x = 0; x < w; x++) {
				final byte pixel = (byte) Color.alpha(src[pixelindex++]);
				nextbits = 0;
				// Any nonzero alpha counts as visible, including values that turn negative in the
				// byte cast.
				if (pixel != 0) {
					nextbits = (byte) (1 << (7 - bitcount));
				}
				bits |= nextbits;
				bitcount++;
				if (bitcount == 8) {
					// Inversion turns visible pixels into 0 bits and transparent ones into 1 bits.
					bits = (byte) (~bits);
					mask[pos++] = bits;
					bits = 0;
					bitcount = 0;
				}
			}
			// Flushes a partial byte; after inversion its unused low bits are 1, so three visible
			// pixels give 0x1F. Later padding bytes of the row stay 0.
			if (bitcount != 0) {
				bits = (byte) (~bits);
				mask[pos++] = bits;
			}
		}

		return mask;
	}

	/**
	 * Produces 4*w*h bytes in the layout that the 32-bit branch of onCursorReceived reads.
	 */
	public static byte[] buildColorData(Bitmap c) {
		int w = c.getWidth();
		int h = c.getHeight();
		int[] iBitmapData = new int[w * h];
		c.getPixels(iBitmapData, 0, w, 0, 0, w, h);

		byte[] colors = new byte[w * h * 4];

		int pos;
		int srcPos = 0;
		int pixel;
		// Writes 4 bytes per pixel in B, G, R, A order. Rows need no padding because each is
		// already a multiple of 4 bytes.
		for (int y = 0; y < h; y++) {
			// rows are stored bottom-up
			pos = 4 * w * (h - 1 - y);
			for (int x = 0; x < w; x++, srcPos++) {
				pixel = iBitmapData[srcPos];
				colors[pos++] = (byte) Color.blue(pixel);
				colors[pos++] = (byte) Color.green(pixel);
				colors[pos++] = (byte) Color.red(pixel);
				colors[pos++] = (byte) Color.alpha(pixel);
			}
		}
		return colors;
	}
	
	/**
	 * Builds a cursor command with 32-bit colour data, its 1-bit mask, a header for each and the
	 * hot spot; no position or grab fields are set.
	 */
	public static DecodedCommand createCursorMessage(Bitmap bitmap, int hotSpotX, int hotSpotY) {
		DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdCursor);
		
		byte[] color     = RemoteCursor.buildColorData(bitmap);
		byte[] mask      = RemoteCursor.buildMask(bitmap);
		
		cmd.setBytes(CursorShapeField.Color, color);
		cmd.setBytes(CursorShapeField.ColorInfo, RemoteCursor.buildInfoHeader(bitmap.getWidth(), bitmap.getHeight(), (short)32));
		cmd.setBytes(CursorShapeField.Mask, mask);
		cmd.setBytes(CursorShapeField.MaskInfo, RemoteCursor.buildInfoHeader(bitmap.getWidth(), bitmap.getHeight(), (short)1));
		
		cmd.setInt(CursorShapeField.XHotSpot, hotSpotX);
		cmd.setInt(CursorShapeField.YHotSpot, hotSpotY);
		
		return cmd;
	}

	/**
	 * Holds the 40-byte bitmap info header fields in their serialized order.
	 */
	static class BitmapInfoHeader {

		public int size;
		public int width;
		public int height;
		public short planes;
		public short bitCount;
		public int compression;
		public int sizeImage;
		public int xPelsPerMeter;
		public int yPelsPerMeter;
		public int clrUsed;
		public int clrImportant;

		private BitmapInfoHeader() {
		}

		/**
		 * Writes the fields little-endian in declaration order, filling exactly 40 bytes.
		 */
		public final byte[] toBytes() {
			byte[] data = new byte[40];

			ByteBuffer dataBB = ByteBuffer.wrap(data);
			dataBB.order(ByteOrder.LITTLE_ENDIAN);

			dataBB.putInt(this.size);
			dataBB.putInt(this.width);
			dataBB.putInt(this.height);
			dataBB.putShort(this.planes);
			dataBB.putShort(this.bitCount);
			dataBB.putInt(this.compression);
			dataBB.putInt(this.sizeImage);
			dataBB.putInt(this.xPelsPerMeter);
			dataBB.putInt(this.yPelsPerMeter);
			dataBB.putInt(this.clrUsed);
			dataBB.putInt(this.clrImportant);

			return data;
		}

		/**
		 * Reads the same 40-byte layout; a shorter array makes ByteBuffer throw
		 * BufferUnderflowException to the caller.
		 */
		public static BitmapInfoHeader fromBytes(byte[] data) {
			BitmapInfoHeader bip = new BitmapInfoHeader();

			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(ByteOrder.LITTLE_ENDIAN);

			bip.size = bb.getInt();
			bip.width = bb.getInt();
			bip.height = bb.getInt();
			bip.planes = bb.getShort();
			bip.bitCount = bb.getShort();
			bip.compression = bb.getInt();
			bip.sizeImage = bb.getInt();
			bip.xPelsPerMeter = bb.getInt();
			bip.yPelsPerMeter = bb.getInt();
			bip.clrUsed = bb.getInt();
			bip.clrImportant = bb.getInt();

			return bip;
		}
	}

}
