package app.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixnevan.meetinglib.activity.MeetingMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Leaving the session (close or back, confirmed), also after the low-memory warning. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaveSessionTest {
	private static final String QUESTION = "Do you want to leave the meeting?";
	@Rule
	public final SessionScreen screen = new SessionScreen();

	@Test
	public void closeThenConfirmReturnsToTheStartScreen() throws Exception {
		screen.open();
		screen.program.play("click widget_toolbar_button_close");
		screen.join.untilShown(QUESTION);
		screen.program.play("click Leave");
		screen.join.untilLoginPane();
		assertTrue(screen.program.current() instanceof MeetingMainActivity);
		assertNotNull(screen.logged("left the meeting", 3000));
	}

	@Test
	public void cancelOrBackKeepsTheSession() throws Exception {
		screen.open();
		screen.program.play("click widget_toolbar_button_close");
		screen.join.untilShown(QUESTION);
		screen.program.play("click Cancel");
		screen.program.waitFor(300);
		assertTrue(screen.program.current() instanceof SessionActivity);
		assertTrue(!screen.program.texts().contains(QUESTION));

		screen.program.play("back");
		screen.join.untilShown(QUESTION);
		assertTrue(screen.program.current() instanceof SessionActivity);
		assertTrue(screen.server.awaitLog("left the meeting", 0) == null);
	}

	@Test
	public void lowMemoryWarningLeadsToLeaving() throws Exception {
		screen.open();
		// what MemoryMonitor fires when the heap nears its limit
		EventBus.getInstance().fire(EventBus.EventType.EVENT_LOW_ON_MEMORY);
		screen.join.untilShown("Low on memory");
		screen.program.play("click OK");
		screen.join.untilShown(QUESTION);
		screen.program.play("click Leave");
		screen.join.untilLoginPane();
		assertNotNull(screen.logged("left the meeting", 3000));
	}
}
