package app.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptScratch5Test {
	@Test
	public void a() throws Exception {
		StartProgram program = new StartProgram();
		program.launch();
		program.play("click meeting_main_settings");
	}
	@Test
	public void b() throws Exception {
		MeetingMainActivityState s = MeetingMainActivityState.getInstance();
		System.out.println("STATE0 " + s.getState() + " muted " + s.getMuted() + " conn " + s.isConnected());
		StartProgram program = new StartProgram();
		android.app.Activity a = program.launch();
		System.out.println("STATE " + s.getState() + " muted " + s.getMuted() + " conn " + s.isConnected() + " left " + a.getFragmentManager().findFragmentById(AppResources.ViewIds.meeting_main_fragment_left_content) + " fin " + a.isFinishing());
		java.io.File f = new java.io.File(a.getFilesDir(), "TVLog.html");
		String log = new String(java.nio.file.Files.readAllBytes(f.toPath()));
		for (String line : log.split("<br>")) if (line.contains("MeetingMain") || line.contains("rror")) System.out.println("LOG " + line.replaceAll("<[^>]*>", ""));
	}
}
