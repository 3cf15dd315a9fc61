package app.core;

/**
 * Immutable holder for a single boolean.
 */
public class BooleanHolder extends Defaults {
	private final boolean flag;

	public BooleanHolder(boolean flag) {
		this.flag = flag;
	}

	public final boolean getFlag() {
		return flag;
	}
}
