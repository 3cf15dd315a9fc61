package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The free-session badge and the commercial-use notice, from the session's licence data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceNoticeTest {
	@Rule
	public final SessionScreen screen = new SessionScreen();

	@Test
	public void freeMeetingShowsTheBadgeAndNoNotice() throws Exception {
		screen.open();
		assertTrue(screen.join.shows("meeting_toolbar_free_session_badge"));
		assertTrue(screen.join.shows("widget_toolbar_button_close"));
		assertNull(MeetingJoin.toast());
	}

	@Test
	public void licensedMeetingHidesTheBadgeAndCommercialUseIsNoticed() throws Exception {
		screen.open("--license-type", "2", "--commercial-use", "59");
		assertFalse(screen.join.shows("meeting_toolbar_free_session_badge"));
		assertEquals("This session was found to be commercial use, which needs a licence.", MeetingJoin.toast());
	}
}
