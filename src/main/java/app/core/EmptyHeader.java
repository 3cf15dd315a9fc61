package app.core;

/**
 * Header of a V1 command, which carries nothing beyond command and length.
 */
public final class EmptyHeader implements RenderState {
	public static final EmptyHeader INSTANCE = new EmptyHeader();

	private EmptyHeader() {
	}
}
