package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixnevan.meetinglib.activity.MeetingMainActivity;
import com.ixnevan.teamviewerlib.TVApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app starts on its start screen; the meeting-ID field formats and checks the ID. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	private final StartProgram program = new StartProgram();

	@Test
	public void startShowsStatusAndLoginPanes() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TVApplication);
		assertTrue(program.launch() instanceof MeetingMainActivity);
		assertTrue(program.find("meeting_fragment_login_meeting_id").isShown());
		assertTrue(program.find("meeting_fragment_login_button_connect").isShown());
		assertTrue(program.find("meeting_main_settings").isShown());
		assertTrue(program.find("meeting_main_teamviewer_link").isShown());
		assertTrue(program.texts().contains("Join a meeting"));
	}

	@Test
	public void panesComeBackAfterHomeAndRecreateAndBackLeaves() {
		ActivityController<MeetingMainActivity> main = Robolectric.buildActivity(MeetingMainActivity.class).setup();
		assertTrue(loginShown(main.get()));
		// going home saves the state, which empties both panes
		main.pause().stop();
		main.saveInstanceState(new Bundle());
		assertFalse(loginShown(main.get()));
		main.restart().start().resume();
		assertTrue(loginShown(main.get()));
		main.recreate();
		assertTrue(loginShown(main.get()));
		main.get().onBackPressed();
		assertTrue(main.get().isFinishing());
	}

	private static boolean loginShown(MeetingMainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		View field = main.findViewById(AppResources.ViewIds.meeting_fragment_login_meeting_id);
		return field != null && field.isShown();
	}

	@Test
	public void typedIdIsFormattedWithDashes() throws Exception {
		program.launch();
		// the field puts the leading m in itself when it gets the focus
		program.play("type meeting_fragment_login_meeting_id 123456789");
		assertEquals("m12-345-6789", ((TextView) program.find("meeting_fragment_login_meeting_id")).getText().toString());
	}

	@Test
	public void emptyOrMalformedIdDoesNotConnect() throws Exception {
		program.launch();
		program.play("click meeting_fragment_login_button_connect");
		program.waitFor(700);
		assertFalse(program.texts().contains("Cancel"));
		program.play("type meeting_fragment_login_meeting_id mab");
		program.play("click meeting_fragment_login_button_connect");
		program.waitFor(700);
		assertFalse(program.texts().contains("Cancel"));
		assertEquals("This ID is not valid or not known. Please check it.", MeetingJoin.toast());
		assertTrue(program.find("meeting_fragment_login_meeting_id").isShown());
	}
}
