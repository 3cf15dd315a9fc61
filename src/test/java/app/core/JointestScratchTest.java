package app.core;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.MeetingServer;

@RunWith(RobolectricTestRunner.class)
public class JointestScratchTest {
	@Test
	public void run() throws Exception {
		String opts = System.getProperty("server", ""); if (opts.trim().isEmpty()) opts = "--meeting m123456789";
		MeetingServer server = StartProgram.startServer(opts.split("\\s+"));
		StartProgram p = new StartProgram();
		try {
			p.launch();
			for (String step : System.getProperty("start", "").split(";")) {
				step = step.trim();
				if (step.isEmpty()) continue;
				if (step.startsWith("until ")) {
					String name = step.substring(6).trim();
					long end = System.currentTimeMillis() + 10000;
					while (System.currentTimeMillis() < end) {
						try { p.find(name); break; } catch (IllegalArgumentException e) { p.waitFor(100); }
					}
				} else if (step.startsWith("server ")) {
					server.command(step.substring(7));
				} else
				p.play(step);
				System.out.println(System.currentTimeMillis() % 100000 + " [" + step + "] " + p.current().getClass().getSimpleName() + " " + p.texts()
					+ " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		} finally {
			File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TVLog.html");
			if (log.exists()) Files.copy(log.toPath(), new File("/tmp/jointest/TVLog.html").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			server.stop();
		}
	}
}
