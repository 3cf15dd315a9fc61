package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixnevan.meetinglib.activity.MeetingMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.MeetingServer;

/** The keep-alive link the app opens when it comes to the foreground (stand-in master and keep-alive host). */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
	private final StartProgram program = new StartProgram();
	private MeetingServer server;

	@Rule
	public final KeepAliveLink link = new KeepAliveLink();

	@Test
	public void startingTheAppLogsInAtTheMasterAndBringsTheLinkOnline() throws Exception {
		server = link.serve();
		program.launch();
		assertTrue(KeepAliveLink.waitUntil(program, KeepAliveLink::online, 5000));
		assertNotNull(server.awaitLog("login ok, keep-alive host " + StartProgram.master(), 0));
		assertNotNull(server.awaitLog("keep-alive request", 0));
		assertNotNull(server.awaitLog("router pong", 0));
		assertEquals(ConnectionState.ConnectionStateType.connectedToKeepAlive, ConnectionState.getInstance().getKeepAliveState());
		// the beep the link sends every 55 s
		new KeepAliveManager.RouterPingTask().run();
		assertNotNull(server.awaitLog("beep", 2000));
	}

	@Test
	public void backgroundTakesTheLinkOfflineAndForegroundBringsItBack() throws Exception {
		server = link.serve();
		StartProgram.pointClientAtThisMachine();
		ActivityController<MeetingMainActivity> app = Robolectric.buildActivity(MeetingMainActivity.class).setup();
		assertTrue(KeepAliveLink.waitUntil(program, KeepAliveLink::online, 5000));

		app.pause().stop();
		assertEquals(KeepAliveManager.KeepAliveState.Offline, KeepAliveLink.keepAlive().state);
		assertEquals(ConnectionState.ConnectionStateType.KeepAliveOffline, ConnectionState.getInstance().getKeepAliveState());

		app.restart().resume();
		assertTrue(KeepAliveLink.waitUntil(program, KeepAliveLink::online, 5000));
	}

	@Test
	public void aLostServerIsRetriedUntilItIsBack() throws Exception {
		server = link.serve();
		program.launch();
		assertTrue(KeepAliveLink.waitUntil(program, KeepAliveLink::online, 5000));

		server.stop();
		server = null;
		assertTrue(KeepAliveLink.waitUntil(program, () -> KeepAliveLink.keepAlive().state == KeepAliveManager.KeepAliveState.ChangeToOnline, 3000));
		program.waitFor(1500);
		assertEquals(KeepAliveManager.KeepAliveState.ChangeToOnline, KeepAliveLink.keepAlive().state);

		server = link.serve();
		assertTrue(KeepAliveLink.waitUntil(program, KeepAliveLink::online, 5000));
		assertNotNull(server.awaitLog("router pong", 0));
	}
}
