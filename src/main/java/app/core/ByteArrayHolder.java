package app.core;

/**
 * Holder for a byte array; the array itself is shared, not copied.
 */
public class ByteArrayHolder extends Defaults {
	private final byte[] data;

	public ByteArrayHolder(byte[] data) {
		this.data = data;
	}

	public final byte[] getData() {
		return data;
	}
}
