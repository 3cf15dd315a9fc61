package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stubs.server.MeetingServer;

/**
 * The app's keep-alive link as tests see it. As a rule, each test starts as a new
 * process does, and at its end the link goes offline and the stand-in it served stops.
 */
class KeepAliveLink extends ExternalResource {
	private MeetingServer server;

	@Override
	protected void before() throws Exception {
		freshProcess();
	}

	@Override
	protected void after() {
		keepAlive().goOffline();
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stand-in servers with these options; the rule stops the last one at the end. */
	MeetingServer serve(String... options) throws Exception {
		server = StartProgram.startServer(options);
		return server;
	}

	/**
	 * Robolectric keeps static fields from test to test (and ends each test's application with
	 * onTerminate, which drops the event bus and its listeners), where a device starts a new
	 * process: the activity tracker starts again with no activity counted as started, the
	 * connectivity state is made anew on the current bus, as the application's start makes it, and
	 * the session manager and connection history are new. A dropped history is kept: its writer,
	 * once collected, would close the stream that all writers share (a process has one history).
	 */
	static void freshProcess() throws Exception {
		MeetingJoin.freshProcess();
		DROPPED.add(setStatic(ConnectionHistory.class, "instance", null));
	}

	private static final java.util.List<Object> DROPPED = new java.util.ArrayList<>();

	private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, value);
		return old;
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
