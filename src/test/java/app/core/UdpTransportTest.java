package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.MeetingServer;

/**
 * A remote-control session switches its carrier to UDP and keeps working over it (a meeting never does);
 * its router connection, once lost, is sought again a limited number of times.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpTransportTest {
	@Test
	public void remoteControlSwitchesToUdpAndALostPacketIsSentAgain() throws Exception {
		MeetingJoin.freshProcess();
		// the partner's side of the UDP transport; the first packet it sends over UDP after the switch is lost once
		MeetingServer server = StartProgram.startServer("--udp", "--udp-drop", "1");
		try {
			// the ping hosts a master login names, and the progress view the program's start sets up
			ConnectionManager.pingAddressPrimary = ConnectionManager.pingAddressSecondary = StartProgram.master();
			AppLifecycle.start();
			MasterConnector.RouteResult route = MeetingJoin.routeToThisMachine();
			PropertiesRemoteControl properties = new PropertiesRemoteControl(route, new RemoteControlRequest("123456789", "", 0, null), 5);
			SessionManager.getInstance().setSessionProperties(properties, 5);
			CommandHandler handler = new CommandHandler(properties);
			// as the session handler goes on once the partner has identified itself and authenticated this side
			for (long end = System.currentTimeMillis() + 5000; handler.getSession() == null && System.currentTimeMillis() < end; ) {
				Thread.sleep(20);
			}
			handler.setAuthenticated(NegotiationHelper.AuthResult.AuthOk);

			assertNotNull(server.awaitLog("carrier switched to UDP", 10000));
			assertEquals(Connection.TransportType.UDP, handler.getConnectionType());
			// the partner's packets reach the viewer over UDP: it finds the lost one missing and asks for it again over UDP
			assertNotNull(server.awaitLog("left out (--udp-drop)", 10000));
			assertNotNull(server.awaitLog("UDP resend request", 15000));
			handler.close();
		} finally {
			server.stop();
		}
	}

	@Test
	public void twoGapsAreBothRequestedAgain() throws Exception {
		RangeThrottle missing = new RangeThrottle();
		missing.addRange(new SequenceNumber(5), new SequenceNumber(6));
		missing.addRange(new SequenceNumber(9), new SequenceNumber(9));
		Thread.sleep(1300);
		List<Pair<SequenceNumber, SequenceNumber>> stale = missing.takeStale();
		assertEquals(2, stale.size());
		assertEquals(9, stale.get(1).getFirst().getValue());
	}

	@Test
	public void reconnectAttemptsThatFindNoRouterCountTowardsGivingUp() throws Exception {
		// a session whose router is gone: nothing listens on this fork's address, so every attempt is refused
		PropertiesRemoteControl properties = new PropertiesRemoteControl(MeetingJoin.routeToThisMachine(),
				new RemoteControlRequest("123456789", "", 0, null), 5);
		ConnectionManager manager = new ConnectionManager(properties, new ConnectionStats());
		ReflectionHelpers.setField(manager, "routerIp", StartProgram.master());
		manager.sessionInfo = new SessionIdPacket(MessageFactory.createWithBuffer(Command2.CommandId.CMD_SESSIONID, 8));
		try {
			manager.startReconnect();
			// the first three attempts come a second apart, the next only 3 s after the third
			Thread.sleep(5000);
			int attempts = ReflectionHelpers.getField(manager, "reconnectAttempts");
			assertTrue("attempts " + attempts, attempts >= 3);
		} finally {
			manager.shutdown(); // stops the timers and drops the connections
		}
	}
}
