package app.core;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import stubs.server.MeetingServer;

/**
 * For the join tests: the program started from its launcher with the stand-in
 * servers running, a person typing a meeting ID and connecting, and what the screen then shows.
 */
class MeetingJoin {
	final StartProgram program = new StartProgram();
	MeetingServer server;

	/** Starts the stand-in with these options and the program from its launcher. */
	Activity start(String... serverOptions) throws Exception {
		freshProcess();
		server = StartProgram.startServer(serverOptions);
		return program.launch();
	}

	/**
	 * Robolectric runs every test in one process and ends each with Application.onTerminate, where
	 * TVApplication releases the session singletons for good (as at the end of a process: the
	 * SessionManager keeps no handler, the SingletonManager keeps its torn-down instance). A device
	 * starts the next launch in a new process; these are the singletons such a process starts with
	 * (the connection state made anew on the current event bus, disconnected).
	 */
	static void freshProcess() throws Exception {
		newSingletons();
		ConnectionState.getInstance();
		MeetingActivityManager.destroy();
		MeetingManager.destroy();
		ActivityTracker.destroy();
	}

	/** The master's answer for a session that is not a meeting: connect to the router on this machine. */
	static MasterConnector.RouteResult routeToThisMachine() {
		MasterConnector.RouteResult route = new MasterConnector.RouteResult();
		route.type = MasterConnector.RouteResult.RouteType.ROUTE_CONNECTTO;
		route.host = StartProgram.master();
		return route;
	}

	/**
	 * Ends this test's program as the end of its process does (the release that onTerminate would
	 * do), and leaves the singletons behind as a new process finds them, so the next test's launch
	 * starts as on a device (onTerminate then finds nothing left to release).
	 */
	static void endProcess() throws Exception {
		SingletonManager.release();
		newSingletons();
	}

	private static void newSingletons() throws Exception {
		Constructor<SessionManager> sessionManager = SessionManager.class.getDeclaredConstructor();
		sessionManager.setAccessible(true);
		set(SessionManager.class, "instance", null, sessionManager.newInstance());
		set(SessionManager.class, "mCurrentSession", null, null);
		set(SingletonManager.class, "instance", null, null);
		set(MeetingMainActivityState.class, "instance", null, null);
		set(ConnectionState.class, "instance", null, null);
		set(ActivityTracker.class, "startedCount", null, 0);
	}

	private static void set(Class<?> type, String name, Object owner, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** Types the meeting ID into the login pane and taps the connect button. */
	void connect(String meetingId) throws Exception {
		program.play("type meeting_fragment_login_meeting_id " + meetingId);
		program.play("click meeting_fragment_login_button_connect");
	}

	/** Lets time pass until the condition holds; fails after millis. */
	void until(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("still not so after " + millis + " ms; the screen shows " + program.texts());
			}
			program.waitFor(50);
		}
	}

	/** Waits (the program running) until the stand-in has logged a line containing text. */
	void untilLogged(String text) throws Exception {
		until(() -> {
			try {
				return server.awaitLog(text, 0) != null;
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}, 10000);
	}

	/** Waits until the screen (front window first) shows this text. */
	void untilShown(String text) throws Exception {
		until(() -> program.texts().contains(text), 10000);
	}

	/** Waits until the login pane with its meeting-ID field is back. */
	void untilLoginPane() throws Exception {
		until(() -> shows("meeting_fragment_login_meeting_id"), 10000);
	}

	/** Whether the current window shows the view with this id name or text. */
	boolean shows(String name) {
		try {
			return program.find(name).isShown();
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Leaves a session screen like a person (so the program ends clean) and stops the stand-in. */
	void stop() throws Exception {
		if (server == null) {
			endProcess();
			return;
		}
		try {
			if (program.current() instanceof SessionActivity) {
				program.play("click widget_toolbar_button_close");
				program.play("click Leave");
				program.waitFor(500);
			}
		} finally {
			server.stop();
			// the program takes note of the closed lines before the test ends
			program.waitFor(300);
			endProcess();
		}
	}
}
