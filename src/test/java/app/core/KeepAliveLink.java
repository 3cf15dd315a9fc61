package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

import java.util.function.BooleanSupplier;

/** The app's keep-alive link as tests see it (jobs 29 to 33). */
final class KeepAliveLink {
	private KeepAliveLink() {
	}

	/**
	 * Robolectric keeps static fields from test to test, where a device starts a new process: the
	 * activity tracker starts again with no activity counted as started, as at a first launch.
	 */
	static void freshProcess() throws Exception {
		ActivityTracker.destroy();
		java.lang.reflect.Field started = ActivityTracker.class.getDeclaredField("startedCount");
		started.setAccessible(true);
		started.setInt(null, 0);
	}

	static KeepAliveManager keepAlive() {
		return TVApplication.getInstance().getAppComponent();
	}

	static boolean online() {
		return keepAlive().state == KeepAliveManager.KeepAliveState.Online;
	}

	/** Lets time pass (looper and threads) until the condition holds or the time is up. */
	static boolean waitUntil(StartProgram program, BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			program.waitFor(50);
		}
		return condition.getAsBoolean();
	}
}
