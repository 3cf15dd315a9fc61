package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The presenter stops sharing: the waiting room; sharing again: the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaitingRoomTest {
	private static final String WAITING = "The presenter is not sharing the screen right now. Please wait.";
	@Rule
	public final SessionScreen screen = new SessionScreen();

	@Test
	public void stoppedShowsWaitingRoomAndResumedTheScreenAgain() throws Exception {
		screen.open();
		assertFalse(screen.program.texts().contains(WAITING));
		screen.presenter("stop");
		screen.join.untilShown(WAITING);
		screen.presenter("resume");
		screen.join.until(() -> !screen.program.texts().contains(WAITING), 3000);
		assertTrue(SessionScreen.red(screen.centre()));
	}

	@Test
	public void pauseKeepsTheLastPicture() throws Exception {
		screen.open();
		screen.presenter("pause");
		screen.program.waitFor(700);
		assertFalse(screen.program.texts().contains(WAITING));
		assertTrue(SessionScreen.red(screen.centre()));
	}
}
