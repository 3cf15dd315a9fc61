package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 18: the free-session badge and the commercial-use notice, from the session's licence data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceNoticeTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final SessionScreen screen = new SessionScreen();

	@After
	public void leave() throws Exception {
		screen.join.stop();
	}

	@Test
	public void freeMeetingShowsTheBadgeAndNoNotice() throws Exception {
		screen.open(dir.getRoot());
		assertTrue(screen.join.shows("meeting_toolbar_free_session_badge"));
		assertTrue(screen.join.shows("widget_toolbar_button_close"));
		assertNull(MeetingJoin.toast());
	}

	@Test
	public void licensedMeetingHidesTheBadgeAndCommercialUseIsNoticed() throws Exception {
		screen.open(dir.getRoot(), "--license-type", "2", "--commercial-use", "59");
		assertFalse(screen.join.shows("meeting_toolbar_free_session_badge"));
		assertEquals("Commercial detected", MeetingJoin.toast());
	}
}
