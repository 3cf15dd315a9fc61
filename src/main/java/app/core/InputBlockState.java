package app.core;

/**
 * Whether the partner's local input is blocked, as sent in TVCmdServerInput and reported in the
 * session info's InputDisabled field.
 */
public enum InputBlockState {
	NotBlocked(0),
	InputBlocked(1);

	private final int value;

	private InputBlockState(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Unknown values count as not blocked.
	 */
	public static InputBlockState fromValue(int value) {
		for (InputBlockState state : values()) {
			if (state.value == value) {
				return state;
			}
		}
		return NotBlocked;
	}
}
