package app.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.MeetingServer;

@RunWith(RobolectricTestRunner.class)
public class JointestScratch2Test {
	void once() throws Exception {
		MeetingServer server = StartProgram.startServer("--meeting", "m123456789");
		StartProgram p = new StartProgram();
		try {
			p.launch();
			p.play("type meeting_fragment_login_meeting_id 987654321");
			p.play("click meeting_fragment_login_button_connect");
			p.waitFor(2000);
			System.out.println("TEXTS " + p.texts() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}
	@Test public void a() throws Exception { once(); }
	@Test public void b() throws Exception { once(); }
}
