package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The whiteboard's tools, colours, widths, text and bubble; strokes go to the meeting. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {
	private final MeetingWidgets meeting = new MeetingWidgets();

	@After
	public void stop() throws Exception {
		meeting.stop();
	}

	/** Opens the whiteboard panel and clicks one of its buttons (the panel closes after each choice). */
	private void choose(String button) throws Exception {
		meeting.program.play("click widget_toolbar_button_whiteboard");
		meeting.program.waitFor(200);
		View tool = meeting.program.find(button);
		int[] at = new int[2];
		tool.getLocationOnScreen(at);
		assertTrue(button + " is not whole on the screen", tool.getWidth() > 0 && at[0] + tool.getWidth() <= tool.getRootView().getWidth());
		if (tool instanceof TextView) {
			assertEquals(button + "'s label breaks", 1, ((TextView) tool).getLineCount());
		}
		meeting.program.play("click " + button);
		meeting.program.waitFor(200);
	}

	/**
	 * A finger's stroke on the shared screen from (x1,y1) to (x2,y2) of the whiteboard, a tap when both are the
	 * same: given to the window, as a finger's touch is, so that it reaches the whiteboard only where it lies on top.
	 */
	private void stroke(float x1, float y1, float x2, float y2) throws Exception {
		stroke(MotionEvent.TOOL_TYPE_FINGER, x1, y1, x2, y2);
	}

	private void stroke(int toolType, float x1, float y1, float x2, float y2) throws Exception {
		int[] at = new int[2];
		meeting.program.find("whiteboard_view").getLocationInWindow(at);
		View window = meeting.program.current().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(finger(toolType, t, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1));
		window.dispatchTouchEvent(finger(toolType, t + 20, MotionEvent.ACTION_MOVE, at[0] + (x1 + x2) / 2, at[1] + (y1 + y2) / 2));
		window.dispatchTouchEvent(finger(toolType, t + 40, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2));
		meeting.program.waitFor(200);
	}

	/** A presenter's screen of 640x400 for the meeting to share. */
	private static String screen() throws Exception {
		File file = File.createTempFile("screen", ".png");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	/** The points of the stand-in's whiteboard log line: x1, y1, x2, y2. */
	private static int[] points(String line) {
		Matcher m = Pattern.compile(" points (-?\\d+),(-?\\d+) (-?\\d+),(-?\\d+)").matcher(line);
		assertTrue(line, m.find());
		return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
	}

	private static MotionEvent finger(int toolType, long time, int action, float x, float y) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.id = 0;
		p.toolType = toolType;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		c.pressure = 1;
		c.size = 1;
		return MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[] {p}, new MotionEvent.PointerCoords[] {c},
				0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void strokeWithChosenToolColourAndWidthReachesTheMeeting() throws Exception {
		meeting.join("Ann", "--right", "8:3", "--screen", screen());
		meeting.server.guest("m123456789", "Bob");
		choose("widget_whiteboard_makeInput");
		choose("widget_whiteboard_button_pen");
		choose("widget_whiteboard_color_red");
		choose("widget_whiteboard_thick_l");
		stroke(40, 60, 120, 100);
		// tool 1 pencil, width 3 = L, colour 4 = red; begin (0) and end (2) of the stroke, whose points (with the
		// presentation-marker right) follow the finger's two equal steps right and down (each point rounded)
		int[] begin = points(meeting.log("whiteboard from 'Ann' " + key() + ": tool 1 state 0 width 3 colour 00000004"));
		int[] end = points(meeting.log("whiteboard from 'Ann' " + key() + ": tool 1 state 2 width 3 colour 00000004"));
		assertTrue(end[2] - end[0] > 0 && end[3] - end[1] > 0);
		assertEquals(end[0] - begin[0], end[2] - end[0], 2);
		assertEquals(end[1] - begin[1], end[3] - end[1], 2);
		meeting.log("guest 'Bob'] receives whiteboard from " + key() + ": tool 1 width 3");

		choose("widget_whiteboard_button_rectangle");
		choose("widget_whiteboard_color_blue");
		choose("widget_whiteboard_thick_xs");
		stroke(30, 30, 90, 70);
		meeting.log("whiteboard from 'Ann' " + key() + ": tool 4 state 2 width 0 colour 00000007");
	}

	@Test
	public void textAndBubbleSendWhatIsTyped() throws Exception {
		meeting.join("Ann");
		choose("widget_whiteboard_makeInput");
		choose("widget_whiteboard_button_text");
		choose("widget_whiteboard_color_green");
		choose("widget_whiteboard_font_20");
		stroke(60, 80, 60, 80);
		meeting.program.play("type DummyKeyboardEdit Hi");
		// tool 6 text, colour 6 = green, font size 2 = 20
		meeting.log("whiteboard from 'Ann' " + key() + ": tool 6 state 1 width -1 colour 00000006 font size 2 text 'Hi'");

		choose("widget_whiteboard_button_bubble");
		stroke(100, 90, 100, 90);
		meeting.program.play("type DummyKeyboardEdit Ok");
		meeting.log("whiteboard from 'Ann' " + key() + ": tool 7 state 1");
		meeting.log("text 'Ok'");
	}

	@Test
	public void deleteInAnEmptyTextSendsNoCharacter() throws Exception {
		noTextLeftOpen();
		meeting.join("Ann");
		choose("widget_whiteboard_makeInput");
		choose("widget_whiteboard_button_text");
		stroke(60, 80, 60, 80);
		meeting.program.play("key DummyKeyboardEdit " + KeyEvent.KEYCODE_DEL);
		meeting.program.play("type DummyKeyboardEdit Hi");
		meeting.log("whiteboard from 'Ann' " + key() + ": tool 6 state 1");
		meeting.log("text 'Hi'");
	}

	/** A text left open while the pen draws takes what is typed when the text tool comes back, and its closing tap sends it. */
	@Test
	public void textLeftOpenWhileThePenDrewTakesTypingAgain() throws Exception {
		noTextLeftOpen();
		meeting.join("Ann");
		choose("widget_whiteboard_makeInput");
		choose("widget_whiteboard_button_text");
		stroke(60, 80, 60, 80);
		choose("widget_whiteboard_button_pen");
		stroke(40, 60, 120, 100);
		meeting.log("whiteboard from 'Ann' " + key() + ": tool 1 state 2");
		choose("widget_whiteboard_button_text");
		meeting.program.play("type DummyKeyboardEdit Hi");
		stroke(60, 80, 60, 80);
		String closed = meeting.log("whiteboard from 'Ann' " + key() + ": tool 6 state 2");
		assertTrue(closed, closed.contains("text 'Hi'"));
	}

	/** The tools live from test to test (one of a kind, as in one process): start without a text left open by another test. */
	private static void noTextLeftOpen() throws Exception {
		Field text = ToolFactory.class.getDeclaredField("text");
		text.setAccessible(true);
		text.set(null, null);
	}

	@Test
	public void fingerDrawsOnlyWithDrawOnScreen() throws Exception {
		meeting.join("Ann");
		choose("widget_whiteboard_button_pen");
		stroke(40, 60, 120, 100);
		assertNull(meeting.server.awaitLog("whiteboard from", 500));
		choose("widget_whiteboard_makeInput");
		stroke(40, 60, 120, 100);
		meeting.log("whiteboard from 'Ann' " + key() + ": tool 1 state 0");
	}

	@Test
	public void aStylusDrawsUntilItsCheckBoxSwitchesItOff() throws Exception {
		meeting.join("Ann");
		choose("widget_whiteboard_button_pen");
		stroke(MotionEvent.TOOL_TYPE_STYLUS, 40, 60, 120, 100);
		meeting.log("whiteboard from 'Ann' " + key() + ": tool 1 state 0");
		choose("widget_whiteboard_usePenAsInput");
		stroke(MotionEvent.TOOL_TYPE_STYLUS, 40, 60, 120, 100);
		meeting.program.waitFor(500);
		assertEquals(1, meeting.server.countLog("whiteboard from 'Ann' " + key() + ": tool 1 state 0"));
	}

	@Test
	public void withoutTheDrawRightNothingIsDrawn() throws Exception {
		meeting.join("Ann", "--right", "10:1");
		choose("widget_whiteboard_makeInput");
		choose("widget_whiteboard_button_pen");
		choose("widget_whiteboard_color_dpurple");
		stroke(40, 60, 120, 100);
		assertNull(meeting.server.awaitLog("whiteboard from", 500));
	}

	private static String key() {
		long key = SessionManager.sessionId.getValue();
		return (int) (key >> 32) + "/" + (int) key;
	}
}
