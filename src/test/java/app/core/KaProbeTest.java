package app.core;

import com.ixnevan.corelib.logging.Logging;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.MeetingServer;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class KaProbeTest {
	@Test
	public void probe() throws Exception {
		MeetingServer server = StartProgram.startServer("--account", "anna@example.com:pw1");
		StartProgram program = new StartProgram();
		program.launch();
		program.waitFor(4000);
		System.out.println("LOGFILES " + Logging.getLogFiles());
		for (String f : Logging.getLogFiles()) if (f.endsWith(".html")) System.out.println(new String(Files.readAllBytes(Paths.get(f))).replaceAll("<[^>]+>", ""));
		server.stop();
	}
}
