package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixnevan.meetinglib.activity.MeetingOptionsActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MeetingServer;

/**
 * Account (buddy list) login over the keep-alive link, SRP through the native crypto
 * interface, login token, two-factor request, sign-out and the server's remote logout. The meeting
 * app has no account login screen: the login is driven as the program's auto-login drives it
 * (name, password, loginAccount); sign-out is the options screen's row.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
	private static final String USER = "anna@example.com";
	private final StartProgram program = new StartProgram();
	private final List<EventBus.EventType> events = new CopyOnWriteArrayList<>();
	private final EventListener listener = (type, data) -> events.add(type);
	private MeetingServer server;
	private SessionState account;

	@Rule
	public final KeepAliveLink link = new KeepAliveLink();

	@Before
	public void startOnline() throws Exception {
		server = link.serve("--account", USER + ":pw1", "--account", "bob@example.com:pw2:123456");
		program.launch();
		assertTrue(KeepAliveLink.waitUntil(program, KeepAliveLink::online, 5000));
		account = KeepAliveLink.keepAlive().getSessionState();
		for (EventBus.EventType type : new EventBus.EventType[] {EventBus.EventType.EVENT_PARTNER_LIST_LOGIN,
				EventBus.EventType.EVENT_PARTNER_LIST_LOGIN_FAILED, EventBus.EventType.EVENT_PARTNER_LIST_LOGIN_TFA_REQUEST}) {
			EventBus.getInstance().addListener(listener, type);
		}
	}

	@After
	public void stop() {
		EventBus.getInstance().removeListener(listener);
	}

	private void login(String user, String password) {
		account.setLoginName(user);
		account.setPassword(password);
		account.loginAccount(null);
	}

	@Test
	public void knownAccountLogsInAndSignsOutOnTheOptionsScreen() throws Exception {
		login(USER, "pw1");
		assertTrue(KeepAliveLink.waitUntil(program, account::isOnline, 5000));
		assertNotNull(server.awaitLog("SRP challenge sent", 0));
		assertNotNull(server.awaitLog("account '" + USER + "' logged in", 0));
		assertTrue(events.contains(EventBus.EventType.EVENT_PARTNER_LIST_LOGIN));
		assertTrue(account.getAccountId() > 0);
		// the account offers login tokens: the client sets one
		assertNotNull(server.awaitLog("login token", 3000));

		program.play("click meeting_main_settings");
		assertTrue(program.current() instanceof MeetingOptionsActivity);
		assertTrue(ListRows.row(program, "Sign out").findViewById(AppResources.Ids.cb_pref_header).isEnabled());
		ListRows.tap(program, "Sign out");
		assertEquals(string(AppResources.Strings.signOutAction), ShadowToast.getTextOfLatestToast());
		assertEquals(SessionState.ConnectionState.offline, account.getConnectionState());
		assertNotNull(server.awaitLog("account '" + USER + "' logged out", 3000));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		login(USER, "nope");
		assertTrue(KeepAliveLink.waitUntil(program, account::isLoginFailed, 5000));
		program.waitFor(100);
		assertNotNull(server.awaitLog("wrong password", 0));
		assertEquals(string(Resources2.Strings.IDS_BUDDY_SERVERERROR_2), ShadowToast.getTextOfLatestToast());
		assertEquals(SessionState.ConnectionState.offline, account.getConnectionState());
		assertTrue(events.contains(EventBus.EventType.EVENT_PARTNER_LIST_LOGIN_FAILED));
	}

	@Test
	public void unknownAccountIsRefused() throws Exception {
		login("eve@example.com", "pw1");
		assertTrue(KeepAliveLink.waitUntil(program, account::isLoginFailed, 5000));
		program.waitFor(100);
		assertEquals(string(Resources2.Strings.IDS_BUDDY_SERVERERROR_1), ShadowToast.getTextOfLatestToast());
		assertEquals(SessionState.ConnectionState.offline, account.getConnectionState());
	}

	@Test
	public void afterAStandbyLogoutTheTokenLogsInAgain() throws Exception {
		login(USER, "pw1");
		assertTrue(KeepAliveLink.waitUntil(program, account::isOnline, 5000));
		assertNotNull(server.awaitLog("stored", 3000));
		program.waitFor(300);
		// the partner-list timer's logout in the background keeps the token
		account.logoutAccount(null, SessionState.LogoutReason.Standby);
		assertNotNull(server.awaitLog("(keeps its token)", 3000));
		account.setLoginName(USER);
		account.loginAccount(null);
		assertTrue(KeepAliveLink.waitUntil(program, account::isOnline, 5000));
		assertNotNull(server.awaitLog(", token ", 0));
	}

	@Test
	public void twoFactorAccountIsAskedForItsCode() throws Exception {
		login("bob@example.com", "pw2");
		assertTrue(KeepAliveLink.waitUntil(program, () -> events.contains(EventBus.EventType.EVENT_PARTNER_LIST_LOGIN_TFA_REQUEST), 5000));
		assertNotNull(server.awaitLog("asking for the two-factor code", 0));
		assertEquals(SessionState.ConnectionState.connecting, account.getConnectionState());
	}

	@Test
	public void remoteLogoutFromTheServerSignsOutAndForgetsTheToken() throws Exception {
		login(USER, "pw1");
		assertTrue(KeepAliveLink.waitUntil(program, account::isOnline, 5000));
		assertNotNull(server.awaitLog("stored", 3000));
		program.waitFor(300);
		assertFalse("0".equals(PreferenceStore.getInstance().getString("PL_TOKEN_ID", "0")));
		server.command("account-logout " + USER);
		assertTrue(KeepAliveLink.waitUntil(program, () -> "0".equals(PreferenceStore.getInstance().getString("PL_TOKEN_ID", "0")), 3000));
		assertFalse(account.isOnline());
		assertTrue(account.isLoginFailed());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
