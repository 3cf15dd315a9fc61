package app.core;

/**
 * Static holders that are null until their setters run.
 */
public class DialogManager {

	private static MessageBus platform = null;

	public static final MessageBus getPlatform() {
		return platform;
	}

	public static final void setPlatform(MessageBus platform) {
		DialogManager.platform = platform;
	}

	private static WaitDialog settings = null;

	public static final WaitDialog getSettings() {
		return settings;
	}

	public static final void setSettings(WaitDialog value) {
		settings = value;
	}
}
