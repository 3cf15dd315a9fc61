package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The presenter's screen (decoded updates, zoom, pan) and the remote cursor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionScreenTest {
	@Rule
	public final SessionScreen screen = new SessionScreen();

	@Test
	public void presenterScreenIsShownAndFollowsANewScreen() throws Exception {
		screen.open();
		assertTrue(SessionScreen.red(screen.centre()));
		assertTrue(screen.count(SessionScreen::yellow, 0, 0, 1, 1) > 1000);

		// the presenter shares another screen of another size: white centre on green, 300x500
		Bitmap other = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
		other.eraseColor(Color.rgb(20, 160, 60));
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		new Canvas(other).drawRect(75, 125, 225, 375, white);
		File file = screen.newFile("other.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			other.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		screen.presenter("screen " + file.getPath());
		screen.join.until(() -> SessionScreen.white(screen.centre()), 5000);
		assertEquals(300, ((MeetingSession) SessionManager.getCurrentSession()).getBitmap().getWidth());
		assertEquals(0, screen.count(SessionScreen::yellow, 0, 0, 1, 1));
		assertTrue(screen.logged("received frame 2", 2000) != null);
	}

	@Test
	public void runLengthScreenAndAMovedPart() throws Exception {
		screen.open("--encoding", "rle");
		// lossless: the exact colours of the presenter's image
		assertEquals(Color.rgb(200, 0, 0), screen.centre());
		assertEquals(0, screen.count(SessionScreen::red, 0, 0, 0.2f, 0.5f));

		// the presenter's screen moved the ellipse's box (250,150 140x100) to its top left corner
		screen.presenter("copyrect 250 150 0 0 140 100");
		assertTrue(screen.logged("received frame 2", 3000) != null);
		screen.join.until(() -> screen.count(SessionScreen::red, 0, 0, 0.2f, 0.5f) > 100, 3000);
		assertEquals(Color.rgb(200, 0, 0), screen.centre());
	}

	@Test
	public void doubleTapZoomsInAndDragPans() throws Exception {
		screen.open();
		int yellowBefore = screen.count(SessionScreen::yellow, 0, 0, 1, 1);
		screen.program.play("click clientImage");
		screen.program.play("click clientImage");
		screen.program.waitFor(700);
		// zoomed in around the tap: the middle stays red, the yellow rectangle takes more room
		assertTrue(SessionScreen.red(screen.centre()));
		assertTrue(screen.count(SessionScreen::yellow, 0, 0, 1, 1) > yellowBefore * 3 / 2);

		screen.drag(100, 0);
		// the picture moved right with the finger: the middle now shows the rectangle left of the ellipse
		assertTrue(SessionScreen.yellow(screen.centre()));
	}

	@Test
	public void remoteCursorFollowsThePresenterAndHidesWhenGrabbing() throws Exception {
		screen.open();
		// the stand-in's cursor starts at 40,40: in the upper left part of the picture
		assertTrue(screen.count(SessionScreen::white, 0, 0, 0.5f, 0.5f) > 10);
		assertEquals(0, screen.count(SessionScreen::white, 0.4f, 0.4f, 0.9f, 0.9f));

		screen.presenter("cursor 320 200");
		screen.join.until(() -> screen.count(SessionScreen::white, 0.4f, 0.4f, 0.9f, 0.9f) > 10, 3000);
		assertEquals(0, screen.count(SessionScreen::white, 0, 0, 0.4f, 0.4f));

		screen.presenter("cursor 320 200 grabbing");
		screen.join.until(() -> screen.count(SessionScreen::white, 0, 0, 1, 1) == 0, 3000);
	}
}
