package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnevan.teamviewerlib.crypto.NativeCryptoInterface;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The SRP authenticators of an instant-support session, the incoming session's pending request, user consent. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorsTest {
	/** An incoming support request that waits for its session. */
	static class SupportRequest extends MeetingDataPacket implements PendingSessionHolder {
		final List<String> events = new ArrayList<>();

		@Override
		public void onBuddyAdded(NegotiationHelper authenticator) {
			events.add("authenticated");
		}

		@Override
		public void onBuddyRemoved(NegotiationHelper authenticator) {
			events.add("waiting");
		}

		@Override
		public void onBuddyChanged(NegotiationHelper authenticator, int code) {
			events.add("failed " + code);
		}
	}

	private static byte[][] saltAndVerifier(String sessionId, String token) {
		NativeCryptoInterface crypto = new NativeCryptoInterface();
		crypto.initialize();
		byte[] salt = crypto.createSrpSalt();
		byte[] verifier = crypto.createPasswordVerifier(salt, sessionId, token);
		crypto.shutdown();
		return new byte[][] {salt, verifier};
	}

	/** The supporter's steps against the device's, as LoginInstantSupportHandler and SessionAuthenticator pass them on. */
	private static AuthResult.AuthStatus exchange(SrpClientAuthentication supporter, SRPServerAuthentication device) {
		AuthResult clientData = supporter.processMessage(null);
		AuthResult challenge = device.processStep(clientData.getCommand());
		AuthResult secret = supporter.processMessage(challenge.getCommand());
		return device.processStep(secret.getCommand()).getState();
	}

	/** A router on this machine that takes the line and stays silent. */
	private static ServerSocket silentRouter() throws Exception {
		ServerSocket router = new ServerSocket();
		router.setReuseAddress(true);
		router.bind(new InetSocketAddress(StartProgram.master(), 5938));
		return router;
	}

	@Test
	public void supporterAndDeviceAgreeOnlyOnTheSessionPassword() {
		byte[][] keys = saltAndVerifier("4711", "token");
		assertEquals(AuthResult.AuthStatus.Done, exchange(new SrpClientAuthentication("token", 4711), new SRPServerAuthentication(keys[1], keys[0])));
		assertEquals(AuthResult.AuthStatus.CancelledOrError, exchange(new SrpClientAuthentication("guess", 4711), new SRPServerAuthentication(keys[1], keys[0])));
	}

	@Test
	public void incomingSessionTellsItsPendingRequestThatAuthenticationStartedAndFailed() throws Exception {
		MeetingJoin.freshProcess();
		byte[][] keys = saltAndVerifier("4711", "token");
		SupportRequest request = new SupportRequest();
		request.setKeyData(keys[0]);
		request.setExtraData(keys[1]);
		MasterConnector.RouteResult route = MeetingJoin.routeToThisMachine();
		route.sessionMode = 4242; // a session number no earlier session of this process had
		SessionManager manager = SessionManager.getInstance();
		try (ServerSocket router = silentRouter()) {
			CommandHandler handler;
			NegotiationHelper device;
			// as the connect thread goes on: the session handler takes the pending request for its authenticator
			synchronized (manager) {
				manager.createSession(request);
				handler = new CommandHandler(new PropertiesIncomingRemoteSupport(route, request, 7));
				device = NegotiationHelper.create(handler);
				handler.setSession(device);
			}
			assertEquals(Arrays.asList("waiting"), request.events);
			// the supporter's data, then a secret that proves no password
			device.onEvent((DecodedCommand) new SrpClientAuthentication("token", 4711).processMessage(null).getCommand());
			DecodedCommand secret = new DecodedCommand(TVCommandType.TVCmdAuthenticate);
			secret.setBytes(TVCommandType.AuthField.SRP_ClientSecret, new byte[32]);
			device.onEvent(secret);
			assertEquals(Arrays.asList("waiting", "failed 0"), request.events);
			handler.close();
		}
	}

	@Test
	public void incomingSupportStartsOnlyWhenThePersonAllowsIt() throws Exception {
		MeetingJoin.freshProcess();
		StartProgram program = new StartProgram();
		program.launch();
		try (ServerSocket router = silentRouter()) {
			MasterConnector.RouteResult route = MeetingJoin.routeToThisMachine();
			IncomingRemoteSupportProperties properties = new IncomingRemoteSupportProperties(route,
					new DataMessage(1, 2, new byte[0], RequestConnectPacket.ConnectionType.INSTANT_SUPPORT, 0), 9);
			properties.displayName = "Sam";
			SessionManager.getInstance().setSessionProperties(properties, 9);
			CommandHandler handler = new CommandHandler(properties);
			handler.setSession(NegotiationHelper.create(handler));
			program.waitFor(300);
			// the person at the device is asked first; nothing runs before the answer
			assertEquals(CommandHandler.ProtocolState.NEGOTIATE_PROTOCOL, handler.getProtocolState());
			assertTrue(program.texts().contains("Sam wants to connect to this device to give remote support. Allow it?"));
			program.play("click Allow");
			program.waitFor(500);
			assertEquals(CommandHandler.ProtocolState.CLIENT, handler.getProtocolState());
			assertEquals(IncomingRemoteSupportSession.class, handler.getSession().getClass());
			handler.close();
		}
	}

	/** An instant-support session from a partner at version 6, which sends its info before the person is asked; the connecting dialog shows. */
	private static CommandHandler fromPartnerAtVersion6(StartProgram program) throws Exception {
		CommandHandler handler = authenticationStartedByPartnerAtVersion6();
		program.waitFor(300);
		return handler;
	}

	private static CommandHandler authenticationStartedByPartnerAtVersion6() throws Exception {
		IncomingRemoteSupportProperties properties = new IncomingRemoteSupportProperties(MeetingJoin.routeToThisMachine(),
				new DataMessage(1, 2, new byte[0], RequestConnectPacket.ConnectionType.INSTANT_SUPPORT, 0), 9);
		SessionManager.getInstance().setSessionProperties(properties, 9);
		CommandHandler handler = new CommandHandler(properties);
		handler.negotiateProtocol("TV 006.000\r\n".getBytes(StandardCharsets.US_ASCII));
		handler.setSession(NegotiationHelper.create(handler));
		return handler;
	}

	@Test
	public void instantSupportNamedInThePartnersInfoEndsWithNoDialogLeft() throws Exception {
		MeetingJoin.freshProcess();
		StartProgram program = new StartProgram();
		program.launch();
		try (ServerSocket router = silentRouter()) {
			CommandHandler handler = fromPartnerAtVersion6(program);
			handler.getSession().onEvent(partnersInfo());
			program.waitFor(300);
			assertTrue(program.texts().contains("Sam Supporter wants to connect to this device to give remote support. Allow it?"));
			// the connecting dialog has given way to it
			assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
			program.play("click Allow");
			program.waitFor(500);
			SessionManager.getInstance().handleConnectionEvent(9, ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);
			program.waitFor(500);
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog.isShowing());
			}
			handler.close();
		}
	}

	private static DecodedCommand partnersInfo() {
		DecodedCommand info = new DecodedCommand(TVCommandType.TVCmdInfoBeforeAuthentication);
		info.setInt(TVCommandType.ConnectionInfoField.ConnType, ProtocolTypes.SessionType.RemoteSupport.getCode());
		info.setInt(TVCommandType.ConnectionInfoField.PreferredConnectionMode, ProtocolTypes.SessionType.RemoteSupport.getCode());
		info.setInt(TVCommandType.ConnectionInfoField.LicenseFeatures, 0x10000);
		info.setNullTerminatedString(TVCommandType.ConnectionInfoField.BuddyName, "Sam Supporter");
		return info;
	}

	/** The partner's info comes before the connecting dialog is up: that dialog does not come up after it. */
	@Test
	public void partnersInfoBeforeTheConnectingDialogIsUpLeavesOnlyTheConsentDialog() throws Exception {
		MeetingJoin.freshProcess();
		StartProgram program = new StartProgram();
		program.launch();
		try (ServerSocket router = silentRouter()) {
			CommandHandler handler = authenticationStartedByPartnerAtVersion6();
			handler.getSession().onEvent(partnersInfo());
			program.waitFor(300);
			assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
			// and a next authentication finds it not showing, so shows it again
			assertFalse(SessionCleaner.getInstance().isShowing());
			handler.close();
		}
	}

	@Test
	public void cancellingTheConnectingDialogEndsTheAuthentication() throws Exception {
		MeetingJoin.freshProcess();
		StartProgram program = new StartProgram();
		program.launch();
		try (ServerSocket router = silentRouter()) {
			CommandHandler handler = fromPartnerAtVersion6(program);
			ShadowDialog.getLatestDialog().onBackPressed();
			program.waitFor(300);
			assertEquals("Authentication failed.", MeetingJoin.toast());
			handler.close();
		}
	}
}
