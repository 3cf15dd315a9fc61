package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import com.ixnevan.teamviewerlib.TVApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A join that fails shows the code's message and the login pane again; the meeting password prompt. */
@RunWith(RobolectricTestRunner.class)
public class JoinFailTest {
	private final MeetingJoin join = new MeetingJoin();

	@After
	public void stop() throws Exception {
		join.stop();
	}

	/** An ID the master does not know. */
	@Test
	public void unknownMeetingShowsMessageAndLoginPane() throws Exception {
		join.start("--meeting", "m123456789");
		join.connect("987654321");
		join.until(() -> text(AppResources.Strings.errorMessage_connect_ERROR_MASTER_UNKNOWN_MEETING_ID).equals(MeetingJoin.toast()), 10000);
		join.untilLoginPane();
	}

	/** A meeting with a password asks for it; a wrong one asks again, the right one joins. */
	@Test
	public void passwordPromptAsksAgainAfterWrongPasswordAndJoinsWithRightOne() throws Exception {
		join.start("--meeting", "m123456789:secret");
		join.connect("123456789");
		enterPassword("wrong");
		// the router challenges again: a new, empty prompt
		enterPassword("secret");
		join.until(() -> join.program.current() instanceof SessionActivity, 10000);
		assertNotNull(join.server.awaitLog("password correct", 0));
	}

	/** Cancel in the password prompt, or back, ends the attempt. */
	@Test
	public void cancelledPasswordPromptShowsMessageAndLoginPane() throws Exception {
		join.start("--meeting", "m123456789:secret");
		join.connect("123456789");
		join.until(() -> join.shows("passInputButtonCancel"), 10000);
		join.program.play("click passInputButtonCancel");
		join.untilLoginPane();
		assertEquals(text(AppResources.Strings.errorMessage_connect_ERROR_AUTHENTIFICATION_CANCELED), MeetingJoin.toast());
		assertFalse(join.shows("passInputText"));
		join.connect("123456789");
		join.until(() -> join.shows("passInputButtonCancel"), 10000);
		join.program.play("back");
		join.untilLoginPane();
		assertFalse(join.shows("passInputText"));
	}

	/** After the empty password and four wrong ones the client gives up: a message, the login pane. */
	@Test
	public void tooManyWrongPasswordsDenyTheJoin() throws Exception {
		join.start("--meeting", "m123456789:secret");
		join.connect("123456789");
		for (int i = 0; i < 4; i++) {
			enterPassword("wrong" + i);
		}
		join.untilLoginPane();
		assertEquals(text(AppResources.Strings.errorMessage_connect_ERROR_AUTHENTIFICATION_MEETING_AUTH_ATTEMPT), MeetingJoin.toast());
	}

	/** The organizer turns a participant of a locked meeting away. */
	@Test
	public void rejectedFromLockedMeetingShowsMessageAndLoginPane() throws Exception {
		join.start("--meeting", "m123456789", "--locked", "m123456789");
		join.connect("123456789");
		join.untilLogged("waits in the waiting room");
		// the organizer turns away a participant that is seen waiting
		join.untilShown(text(AppResources.StringIds.IDS_WAITING_ROOM_INFO_MEETING_LOCKED));
		join.server.command("reject");
		join.untilLoginPane();
		assertEquals(text(AppResources.Strings.IDS_LOCKED_MEETING_REJECTED), MeetingJoin.toast());
	}

	/** The presenter refuses the participant: its reason, then the code's message and the login pane. */
	@Test
	public void deniedByPresenterShowsReasonAndLoginPane() throws Exception {
		join.start("--meeting", "m123456789", "--deny", "8");
		join.connect("123456789");
		join.untilShown(text(AppResources.Strings.IDS_INCOMING_BLOCKED_DUE_MEETING));
		join.program.play("click OK");
		join.untilLoginPane();
		assertEquals(text(AppResources.Strings.IDS_STATUS_AUTHENTICATIONREJECTED), MeetingJoin.toast());
	}

	/**
	 * Back leaves the connecting screen while the attempt goes on; connecting again is refused as
	 * pending (which also ends the first attempt): the message, then the login pane again.
	 */
	@Test
	public void connectWhileAttemptPendingShowsMessageAndLoginPane() throws Exception {
		join.start("--meeting", "m123456789", "--waiting", "m123456789");
		join.connect("123456789");
		join.untilLogged("waits in the waiting room");
		join.program.play("back");
		join.untilLoginPane();
		join.program.play("click meeting_fragment_login_button_connect");
		join.until(() -> text(AppResources.Strings.errorMessage_connect_ERROR_CONNECT_PENDING).equals(MeetingJoin.toast()), 10000);
		join.untilLoginPane();
		join.untilLogged("ended the session");
	}

	/** Waits for the password prompt, types the password and taps OK. */
	private void enterPassword(String password) throws Exception {
		join.until(() -> join.shows("passInputText") && ((android.widget.TextView) join.program.find("passInputText")).getText().length() == 0, 10000);
		join.program.play("type passInputText " + password);
		join.program.play("click passInputButtonOkICS");
	}

	private static String text(int id) {
		return TVApplication.getInstance().getString(id);
	}
}
