package app.core;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.MeetingServer;

@RunWith(RobolectricTestRunner.class)
public class AudioProbeTest {
	static void writePcm(File f, short[] s) throws Exception {
		ByteBuffer bb = ByteBuffer.allocate(2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.asShortBuffer().put(s);
		Files.write(f.toPath(), bb.array());
	}

	static short[] chirp(int rate, double seconds, double f0, double f1) {
		short[] s = new short[(int) (rate * seconds)];
		double phase = 0;
		for (int i = 0; i < s.length; i++) {
			double t = (double) i / s.length;
			phase += 2 * Math.PI * (f0 + (f1 - f0) * t) / rate;
			s[i] = (short) (8000 * Math.sin(phase) * (0.6 + 0.4 * Math.sin(2 * Math.PI * 3 * t)));
		}
		return s;
	}

	@Test
	public void probe() throws Exception {
		File dir = Files.createTempDirectory("audioprobe").toFile();
		File mic = new File(dir, "mic.raw"), speaker = new File(dir, "speaker.raw"), voice = new File(dir, "voice.raw"),
				heard = new File(dir, "heard.raw"), sound = new File(dir, "sound.raw");
		writePcm(mic, chirp(16000, 6, 300, 1500));
		writePcm(voice, chirp(16000, 3, 1200, 400));
		writePcm(sound, chirp(48000, 3, 500, 900));
		System.setProperty("AUDIO_MIC_FILE", mic.getPath());
		System.setProperty("AUDIO_SPEAKER_FILE", speaker.getPath());
		MeetingServer server = StartProgram.startServer("--meeting", "m123456789", "--voice", "Bob", "--voice-mic", voice.getPath(),
				"--voice-record", heard.getPath(), "--sound", sound.getPath());
		StartProgram p = new StartProgram();
		try {
			p.launch();
			p.play("type meeting_fragment_login_meeting_id 123456789");
			p.play("click meeting_fragment_login_button_connect");
			System.out.println("JOIN " + server.awaitLog("joins meeting", 10000));
			for (int i = 0; i < 50 && !(p.current() instanceof SessionActivity); i++) p.waitFor(200);
			p.waitFor(1000);
			System.out.println("AT " + p.current() + " " + p.texts());
			p.play("click widget_toolbar_button_audio");
			System.out.println("HEARD " + server.awaitLog("heard 25", 5000));
			server.command("speak");
			System.out.println("SAID " + server.awaitLog("said", 6000));
			p.waitFor(500);
			server.command("listen off");
			p.waitFor(1000);
			System.out.println("sizes heard " + heard.length() + " speaker " + speaker.length());
			p.waitFor(1000);
			System.out.println("sizes heard " + heard.length() + " speaker " + speaker.length());
		} finally {
			File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TVLog.html");
			if (log.exists()) {
				for (String l : Files.readAllLines(log.toPath())) {
					if (l.contains("udio") || l.contains("ultimedia") || l.contains("Speex") || l.contains("xception")) System.out.println("LOG " + l.replaceAll("<[^>]*>", ""));
				}
			}
			server.stop();
			System.out.println("dir " + dir);
		}
	}
}
