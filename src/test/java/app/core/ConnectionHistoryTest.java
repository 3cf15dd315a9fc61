package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connection history of sessions whose properties record them (encrypted sessions:
 * file transfer, remote control that is not view-only), from the start the connect thread records
 * to the end the session manager reports, written to connection.txt while the options' "Log
 * connections" is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionHistoryTest {
	private final StartProgram program = new StartProgram();

	@Before
	public void newProcess() throws Exception {
		// a new process: the history (and its file) belong to this test's application
		KeepAliveLink.freshProcess();
		program.launch();
	}

	private static List<String> connectionTxt() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "connection.txt");
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
	}

	/**
	 * A remote-control session in the LAN, entered as a person enters it (the session manager's connect thread,
	 * to a router that takes the line and stays silent), then ended as the end dialog ends it.
	 */
	private void connectAndEnd() throws Exception {
		try (ServerSocket router = new ServerSocket()) {
			router.setReuseAddress(true);
			router.bind(new InetSocketAddress(StartProgram.master(), 5938));
			SessionManager.getInstance().createSession(new RemoteControlRequest(StartProgram.master(), StartProgram.master(), 1, null));
			for (long end = System.currentTimeMillis() + 5000; !SessionManager.getInstance().hasCommandHandler() && System.currentTimeMillis() < end; ) {
				program.waitFor(50);
			}
			// earlier tests' histories, collected here, must leave this one's file open
			System.gc();
			System.runFinalization();
			SessionManager.getInstance().handleConnectionEvent(SessionManager.getInstance().getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);
			program.waitFor(300);
		}
	}

	@Test
	public void endedSessionIsWrittenToConnectionTxt() throws Exception {
		assertTrue(connectionTxt().isEmpty());
		connectAndEnd();
		List<String> lines = connectionTxt();
		assertEquals(1, lines.size());
		String line = lines.get(0);
		// a LAN session (number 77) is listed by its address
		assertTrue(line, line.startsWith(StartProgram.master() + " "));
		assertTrue(line, line.contains(" RemoteControl "));
		assertTrue(line, line.endsWith("{77}"));
		assertEquals(null, ConnectionHistory.getInstance().getLastEntry());
	}

	@Test
	public void logConnectionsSwitchedOffInTheOptionsWritesNothingUntilSwitchedOn() throws Exception {
		program.play("click meeting_main_settings");
		ListRows.tap(program, "Log connections");
		connectAndEnd();
		assertTrue(connectionTxt().isEmpty());

		ListRows.tap(program, "Log connections");
		connectAndEnd();
		assertEquals(1, connectionTxt().size());
	}
}
