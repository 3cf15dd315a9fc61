package app.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JointestScratch4Test {
	@Test public void backThenAgain() throws Exception {
		MeetingJoin join = new MeetingJoin();
		try {
			join.start("--meeting", "m123456789", "--waiting", "m123456789");
			join.connect("123456789");
			join.untilLogged("waits in the waiting room");
			join.program.play("back");
			join.program.waitFor(500);
			System.out.println("AFTERBACK " + join.program.texts() + " toast " + MeetingJoin.toast());
			join.program.play("click meeting_fragment_login_button_connect");
			join.program.waitFor(2500);
			System.out.println("AGAIN " + join.program.current() + join.program.texts() + " toast " + MeetingJoin.toast());
			join.server.command("admit");
			join.program.waitFor(2500);
			System.out.println("ADMIT " + join.program.current() + join.program.texts() + " toast " + MeetingJoin.toast());
		} finally { join.stop(); }
	}
}
