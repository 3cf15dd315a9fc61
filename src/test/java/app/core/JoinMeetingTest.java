package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixnevan.teamviewerlib.TVApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connect to a meeting from the login pane, the connecting screen and its cancel, the session screen. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {
	private static final String CONNECTING = "Connecting, please wait…";
	private final MeetingJoin join = new MeetingJoin();

	@After
	public void stop() throws Exception {
		join.stop();
	}

	/** The connect button joins an existing meeting and its session screen opens. */
	@Test
	public void connectButtonJoinsMeetingAndOpensSessionScreen() throws Exception {
		join.start("--meeting", "m123456789");
		join.connect("123456789");
		join.until(() -> join.program.current() instanceof SessionActivity, 10000);
		assertNotNull(join.server.awaitLog("joins meeting m123456789", 0));
		// a meeting's end is not in the connection history, so neither is its start
		assertNull(ConnectionHistory.getInstance().getLastEntry());
	}

	/** Enter on the connect button connects (the stand-in holds the participant before its challenge). */
	@Test
	public void enterKeyConnects() throws Exception {
		join.start("--meeting", "m123456789", "--waiting", "m123456789");
		join.program.play("type meeting_fragment_login_meeting_id 123456789");
		join.program.play("key meeting_fragment_login_button_connect " + KeyEvent.KEYCODE_ENTER);
		join.untilShown(CONNECTING);
		join.untilLogged("request connect: from");
	}

	/** Enter in the meeting-ID field connects once (its editor action comes with the key's down and up). */
	@Test
	public void enterInTheIdFieldConnectsOnce() throws Exception {
		join.start("--meeting", "m123456789", "--waiting", "m123456789");
		join.program.play("type meeting_fragment_login_meeting_id 123456789");
		join.program.play("key meeting_fragment_login_meeting_id " + KeyEvent.KEYCODE_ENTER);
		join.untilShown(CONNECTING);
		join.untilLogged("request connect: from");
		assertNotEquals(TVApplication.getInstance().getString(AppResources.Strings.errorMessage_connect_ERROR_CONNECT_PENDING), MeetingJoin.toast());
	}

	/** The keyboard's action key in the meeting-ID field connects. */
	@Test
	public void keyboardActionConnects() throws Exception {
		join.start("--meeting", "m123456789", "--waiting", "m123456789");
		join.program.play("type meeting_fragment_login_meeting_id 123456789");
		((TextView) join.program.find("meeting_fragment_login_meeting_id")).onEditorAction(EditorInfo.IME_ACTION_GO);
		join.untilShown(CONNECTING);
		join.untilLogged("request connect: from");
	}

	/**
	 * Cancel on the connecting screen closes the line to the router and returns to the login
	 * pane with the ID kept; connecting again is not refused as still pending and joins.
	 */
	@Test
	public void cancelWhileConnectingReturnsToLoginPaneAndAllowsNewAttempt() throws Exception {
		join.start("--meeting", "m123456789", "--waiting", "m123456789");
		join.connect("123456789");
		join.untilShown(CONNECTING);
		join.untilLogged("waits in the waiting room");
		join.program.play("click meeting_fragment_meeting_connecting_cancel_button");
		join.untilLoginPane();
		assertEquals("m12-345-6789", ((TextView) join.program.find("meeting_fragment_login_meeting_id")).getText().toString());
		assertEquals(TVApplication.getInstance().getString(AppResources.Strings.errorMessage_connect_ACTION_CONNECT_ABORT), MeetingJoin.toast());
		join.untilLogged("ended the session");

		join.program.play("click meeting_fragment_login_button_connect");
		join.untilShown(CONNECTING);
		// the presenter lets the new attempt in once it waits
		for (int i = 0; i < 20 && !(join.program.current() instanceof SessionActivity); i++) {
			join.server.command("admit");
			join.program.waitFor(500);
		}
		join.until(() -> join.program.current() instanceof SessionActivity, 10000);
		assertNotNull(join.server.awaitLog("joins meeting m123456789", 0));
	}
}
