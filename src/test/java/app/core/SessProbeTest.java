package app.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.MeetingServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessProbeTest {
	static String await(StartProgram p, MeetingServer s, String text) throws Exception {
		for (int i = 0; i < 100; i++) { String l = s.awaitLog(text, 0); if (l != null) return l; p.waitFor(50); }
		return null;
	}
	@Test
	public void probe() throws Exception {
		String[] steps = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/sesstest/steps.txt"))).split("\n");
		MeetingServer server = StartProgram.startServer(("--meeting m123456789 --screen /tmp/sess-screen.png " + steps[0]).trim().split("\\s+"));
		StartProgram p = new StartProgram();
		if (System.getProperty("shadowlog") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
		try {
			p.launch();
			p.play("type meeting_fragment_login_meeting_id 123456789");
			p.play("click meeting_fragment_login_button_connect");
			System.out.println("JOIN " + await(p, server, "received frame 1"));
			p.waitFor(500);
			System.out.println("AT " + p.current() + " " + p.texts());
			for (String step : java.util.Arrays.copyOfRange(steps, 1, steps.length)) {
				step = step.trim();
				if (step.isEmpty()) continue;
				if (step.startsWith("srv ")) server.command(step.substring(4));
				else if (step.startsWith("await ")) System.out.println("AWAIT " + await(p, server, step.substring(6)));
				else if (step.startsWith("long ")) {
					android.view.View v = p.find(step.substring(5));
					long now = android.os.SystemClock.uptimeMillis();
					v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, v.getWidth() / 2f, v.getHeight() / 2f, 0));
					p.waitFor(800);
					v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 800, 1, v.getWidth() / 2f, v.getHeight() / 2f, 0));
				}
				else if (step.startsWith("lowmem")) {
					EventBus.getInstance().fire(EventBus.EventType.EVENT_LOW_ON_MEMORY);
				}
				else if (step.startsWith("toast")) System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
				else if (step.startsWith("dtap ")) {
					android.view.View v = p.find(step.substring(5));
					StartProgram.tap(v);
					StartProgram.tap(v);
					p.waitFor(600);
				}
				else if (step.startsWith("drag ")) {
					String[] w = step.split(" ");
					android.view.View v = p.find(w[1]);
					float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dx = Float.parseFloat(w[2]), dy = Float.parseFloat(w[3]);
					long now = android.os.SystemClock.uptimeMillis();
					v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, x, y, 0));
					for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10 * i, 2, x + dx * i / 10, y + dy * i / 10, 0));
					v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 500, 1, x + dx, y + dy, 0));
					p.waitFor(1000);
				}
				else if (step.startsWith("state")) {
					java.lang.reflect.Field f = SessionActivity.class.getDeclaredField("zoomControl"); f.setAccessible(true);
					ZoomState z = ((ZoomController) f.get(p.current())).getState();
					System.out.println("STATE zoom " + z.getBaseZoom() + " x " + z.getZoom() + " y " + z.getRotation());
				}
				else p.play(step);
				p.waitFor(300);
				System.out.println("PROBE [" + step + "] " + p.current().getClass().getSimpleName() + " " + p.texts());
			}
		} finally {
			server.stop();
		}
	}
}
