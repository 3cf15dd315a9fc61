package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A finger held on the shared screen points there (marker) or clicks (when control is granted). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionPointerTest {
	@Rule
	public final SessionScreen screen = new SessionScreen();

	/** The middle of the view is the middle of the presenter's 640x400 screen. */
	private static void assertAtCentre(String line) {
		Matcher m = Pattern.compile(" at (-?\\d+),(-?\\d+)").matcher(line);
		assertTrue(line, m.find());
		assertTrue(line, Math.abs(Integer.parseInt(m.group(1)) - 320) <= 3 && Math.abs(Integer.parseInt(m.group(2)) - 200) <= 3);
	}

	@Test
	public void heldFingerSendsMarkerWithTheMarkerRight() throws Exception {
		screen.open("--right", "8:3");
		screen.longPress();
		String marker = screen.logged("marker from", 3000);
		assertNotNull(marker);
		assertAtCentre(marker);
		assertNull(screen.server.awaitLog("mouse from", 0));
		assertEquals(1, screen.server.countLog("marker from"));
	}

	@Test
	public void noMarkerWithoutTheMarkerRight() throws Exception {
		screen.open();
		screen.longPress();
		assertNull(screen.logged("marker from", 1000));
	}

	@Test
	public void heldFingerClicksWhenControlIsGranted() throws Exception {
		screen.open("--right", "8:3");
		screen.presenter("control on");
		screen.longPress();
		String press = screen.logged("buttons 1", 3000);
		assertNotNull(press);
		assertAtCentre(press);
		assertNotNull(screen.logged("buttons 0", 1000));
		assertNull(screen.server.awaitLog("marker from", 0));
		assertEquals(1, screen.server.countLog("buttons 1"));
	}
}
