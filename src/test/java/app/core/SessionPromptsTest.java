package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The recording-consent prompt, and the presenter's access-control notices and replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionPromptsTest {
	private static final String ASK = "The organizer wants to record this meeting. Do you allow it?";
	@Rule
	public final SessionScreen screen = new SessionScreen();

	@Test
	public void recordingConsentAllowedThenDenied() throws Exception {
		screen.open();
		screen.presenter("record talk-1");
		screen.join.untilShown(ASK);
		screen.program.play("click Allow");
		assertNotNull(screen.logged("consent for 'talk-1': AGREED", 3000));
		assertTrue(!screen.program.texts().contains(ASK));

		screen.presenter("record talk-2");
		screen.join.untilShown(ASK);
		screen.program.play("click Deny");
		assertNotNull(screen.logged("consent for 'talk-2': REFUSED", 3000));
	}

	@Test
	public void confirmAllAsksThePresenterToViewTheScreen() throws Exception {
		screen.open();
		screen.presenter("access confirm");
		// the participant takes the settings, answers with them and asks to view the screen (6)
		assertNotNull(screen.logged("type 1, remote control 1, view desktop 1", 3000));
		assertNotNull(screen.logged("asks for access 6; presenter allows", 3000));
		// allowed: full view access, reported back
		assertNotNull(screen.logged("type 3, remote control 1, view desktop 0", 3000));
		assertTrue(screen.program.current() instanceof SessionActivity);
	}

	@Test
	public void controlDeniedForGoodIsNoticed() throws Exception {
		screen.open();
		screen.presenter("access custom remotecontrol=deny view=full");
		assertNotNull(screen.logged("type 3, remote control 2, view desktop 0", 3000));
		screen.join.until(() -> "You can view the screen, but remote control is not allowed.".equals(MeetingJoin.toast()), 3000);
	}

	@Test
	public void viewDeniedEndsTheSession() throws Exception {
		screen.open();
		screen.presenter("confirm deny");
		screen.presenter("access confirm");
		screen.join.untilLoginPane();
		assertEquals("The presenter did not let you view the screen.", MeetingJoin.toast());
	}
}
