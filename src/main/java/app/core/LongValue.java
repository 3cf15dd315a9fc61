/*
 * Immutable holder for a single long value, built on Defaults.
 */
package app.core;

public class LongValue extends Defaults {
	private final long value;

	public LongValue(long value) {
		this.value = value;
	}

	public final long getValue() {
		return value;
	}
}
