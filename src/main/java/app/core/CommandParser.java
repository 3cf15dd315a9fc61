package app.core;

import java.nio.ByteBuffer;

/**
 * Accumulates received bytes and reads little-endian values from them. Bytes read stay in the
 * buffer until release, or until addData makes room.
 */
public abstract class CommandParser {
	private byte[] data = new byte[1024];
	private int readPos = 0;
	private int writePos = 0;

	/**
	 * Appends the remaining bytes of the buffer.
	 */
	public final synchronized void addData(ByteBuffer buffer) {
		int n = buffer.remaining();
		if (writePos + n > data.length) {
			release();
			if (writePos + n > data.length) {
				byte[] bigger = new byte[Math.max(data.length * 2, writePos + n)];
				System.arraycopy(data, 0, bigger, 0, writePos);
				data = bigger;
			}
		}
		buffer.get(data, writePos, n);
		writePos += n;
	}

	/**
	 * Drops the bytes read so far.
	 */
	public final synchronized void release() {
		int left = writePos - readPos;
		if (readPos > 0) {
			System.arraycopy(data, readPos, data, 0, left);
		}
		readPos = 0;
		writePos = left;
	}

	/**
	 * Drops every buffered byte, read or not.
	 */
	protected final synchronized void clear() {
		readPos = 0;
		writePos = 0;
	}

	public final synchronized int available() {
		return writePos - readPos;
	}

	public final boolean hasBytes(int count) {
		return available() >= count;
	}

	public final boolean hasAvailable(int count) {
		return hasBytes(count);
	}

	protected final synchronized byte readByte() {
		check(1);
		return data[readPos++];
	}

	protected final synchronized short readShort() {
		check(2);
		int v = (data[readPos] & 0xFF) | ((data[readPos + 1] & 0xFF) << 8);
		readPos += 2;
		return (short) v;
	}

	protected final int readUnsignedShort() {
		return readShort() & 0xFFFF;
	}

	protected final synchronized int readInt() {
		check(4);
		int v = (data[readPos] & 0xFF) | ((data[readPos + 1] & 0xFF) << 8) | ((data[readPos + 2] & 0xFF) << 16)
				| ((data[readPos + 3] & 0xFF) << 24);
		readPos += 4;
		return v;
	}

	protected final synchronized byte[] readBytes(int count) {
		check(count);
		byte[] out = new byte[count];
		System.arraycopy(data, readPos, out, 0, count);
		readPos += count;
		return out;
	}

	private void check(int count) {
		if (writePos - readPos < count) {
			throw new IndexOutOfBoundsException("need " + count + " bytes, have " + (writePos - readPos));
		}
	}
}
