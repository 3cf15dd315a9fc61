package app.core;

/**
 * Run state of a remote-support module, exchanged as an int in the module run-state lists.
 */
public enum RunState {
	undefined(0),
	initialized(1),
	pending(2),
	started(3),
	stopped(4),
	error(5);

	private final int code;

	private RunState(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	/**
	 * Unknown ids give undefined.
	 */
	public static RunState fromId(int id) {
		for (RunState s : values()) {
			if (s.code == id) {
				return s;
			}
		}
		return undefined;
	}
}
