package app.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MeetingServer;

/**
 * Meeting audio, against the stand-in meeting server. The app here is one participant; the
 * other is the stand-in's scripted participant (--voice: it listens, decodes and records what it
 * hears, and speaks a file as Speex), and the stand-in's presenter plays its computer sound (--sound,
 * Opus). The app's microphone and speaker are the audio library stand-in's files (AUDIO_MIC_FILE,
 * AUDIO_SPEAKER_FILE: 16-bit mono 16 kHz).
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingAudioTest {
	private static final int RATE = 16000;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MeetingWidgets meeting = new MeetingWidgets();
	private final StartProgram program = meeting.program;
	private MeetingServer server;
	private File speaker;

	@Test
	public void microphoneButtonSpeaksAndTheOtherParticipantIsHeard() throws Exception {
		short[] said = chirp(RATE, 6, 300, 1500, 8000);
		short[] othersVoice = chirp(RATE, 3, 1200, 400, 8000);
		File heard = folder.newFile("heard.raw");
		join(said, "--voice", "Bob", "--voice-mic", write("bob.raw", othersVoice).getPath(), "--voice-record", heard.getPath());

		program.play("click widget_toolbar_button_audio");
		assertNotNull(server.awaitLog("[voice] heard 25 packets", 5000));
		assertFollows(said, read(heard));

		server.command("speak");
		assertNotNull(server.awaitLog("[voice] said", 5000));
		program.waitFor(300);
		assertFollows(othersVoice, read(speaker));
	}

	@Test
	public void microphonePausesWhileNobodyListensAndStopsOnTheSecondClick() throws Exception {
		join(chirp(RATE, 8, 300, 1500, 8000), "--voice", "Bob");
		program.play("click widget_toolbar_button_audio");
		assertTrue(program.find("widget_toolbar_button_audio").isSelected());
		assertNotNull(server.awaitLog("[voice] -> all: TVCmdMMAdjust audio active", 3000));
		assertTrue(grows());

		server.command("listen off");
		program.waitFor(300);
		assertTrue(!grows());
		server.command("listen on");
		assertTrue(grows());

		program.play("click widget_toolbar_button_audio");
		assertTrue(!program.find("widget_toolbar_button_audio").isSelected());
		assertNotNull(server.awaitLog("stopped speaking", 2000));
		program.waitFor(200);
		assertTrue(!grows());
	}

	@Test
	public void presentersComputerSoundIsDecodedAndPlayed() throws Exception {
		short[] sound = chirp(48000, 2, 500, 900, 8000);
		join(new short[0], "--sound", write("sound.raw", sound).getPath());
		assertNotNull(server.awaitLog("computer sound ended", 5000));
		program.waitFor(300);
		short[] played = read(speaker);
		// 20 ms Opus chunks decoded at the speaker's 16 kHz: all of them, also after the session
		// screen came to the front while the sound was playing
		assertTrue(played.length + " samples", played.length >= 2 * RATE - 3 * 320);
		short[] sent = new short[sound.length / 3];
		for (int i = 0; i < sent.length; i++) {
			sent[i] = sound[3 * i];
		}
		assertFollows(sent, played);
	}

	@Test
	public void noiseGateOfASpeakerDropsItsQuietFrames() throws Exception {
		// loud for a second (the speaker asks for the gate), then quiet for a second, then loud
		short[] loud = chirp(RATE, 2, 400, 1200, 8000);
		short[] voice = new short[3 * RATE];
		System.arraycopy(loud, 0, voice, 0, RATE);
		for (int i = 0; i < RATE; i++) {
			voice[RATE + i] = (short) (250 * Math.sin(2 * Math.PI * 300 * i / RATE));
		}
		System.arraycopy(loud, RATE, voice, 2 * RATE, RATE);
		join(new short[0], "--voice", "Bob", "--voice-mic", write("bob.raw", voice).getPath());
		server.command("speak");
		assertNotNull(server.awaitLog("[voice] said", 5000));
		program.waitFor(300);
		int played = read(speaker).length;
		// the two loud seconds; without the gate the quiet one would play too
		assertTrue(played + " samples", played > 3 * RATE / 2 && played < 12 * RATE / 5);
	}

	@After
	public void leave() throws Exception {
		// like a person, so that the session and its audio are shut down
		meeting.stop();
	}

	/** Starts the stand-in with meeting m123456789 and these options and joins it with this microphone. */
	private void join(short[] microphone, String... options) throws Exception {
		speaker = new File(folder.getRoot(), "speaker.raw");
		System.setProperty("AUDIO_MIC_FILE", write("mic.raw", microphone).getPath());
		System.setProperty("AUDIO_SPEAKER_FILE", speaker.getPath());
		// Robolectric keeps statics from test to test where a device starts a new process: the
		// singleton manager builds the app's singletons anew and the audio starts afresh (also
		// after an earlier test that ended without leaving its meeting), as at a first start
		KeepAliveLink.freshProcess();
		Field singletons = SingletonManager.class.getDeclaredField("instance");
		singletons.setAccessible(true);
		singletons.set(null, null);
		AudioManager2.shutdown();
		MultimediaManager.destroy();
		meeting.join("Ann", options);
		server = meeting.server;
	}

	/** Whether voice packets from the app reach the other participant in the next 600 ms. */
	private boolean grows() throws Exception {
		int before = server.voicePackets();
		program.waitFor(600);
		return server.voicePackets() > before;
	}

	/**
	 * Decoded samples follow the sent ones: every 0.25 s piece of what was received, past the
	 * codec's start, matches some place of what was sent (normalized correlation at least 0.7).
	 */
	private static void assertFollows(short[] sent, short[] received) {
		int piece = RATE / 4;
		assertTrue(received.length + " samples received", received.length >= 3 * piece);
		int at = -1;
		for (int start = piece / 2; start + piece <= received.length; start += piece) {
			// the first piece is looked for everywhere, the next ones about a piece further on
			int from = at < 0 ? 0 : Math.max(0, at + piece - RATE / 20);
			int to = at < 0 ? sent.length - piece : Math.min(sent.length - piece, at + piece + RATE / 20);
			double best = 0;
			for (int lag = from; lag <= to; lag++) {
				double c = correlation(sent, lag, received, start, piece);
				if (c > best) {
					best = c;
					at = lag;
				}
			}
			assertTrue("piece at " + start + ": " + best, best >= 0.7);
		}
	}

	private static double correlation(short[] a, int aStart, short[] b, int bStart, int n) {
		double ab = 0, aa = 0, bb = 0;
		for (int i = 0; i < n; i++) {
			double x = a[aStart + i], y = b[bStart + i];
			ab += x * y;
			aa += x * x;
			bb += y * y;
		}
		return aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
	}

	/** A tone gliding from f0 to f1 Hz, its loudness swinging four times a second between 0.3 and 1 of amplitude. */
	private static short[] chirp(int rate, double seconds, double f0, double f1, double amplitude) {
		short[] s = new short[(int) (rate * seconds)];
		double phase = 0;
		for (int i = 0; i < s.length; i++) {
			double t = (double) i / s.length;
			phase += 2 * Math.PI * (f0 + (f1 - f0) * t) / rate;
			s[i] = (short) (amplitude * Math.sin(phase) * (0.65 + 0.35 * Math.sin(2 * Math.PI * 4 * i / rate)));
		}
		return s;
	}

	private File write(String name, short[] samples) throws Exception {
		File f = new File(folder.getRoot(), name);
		ByteBuffer bb = ByteBuffer.allocate(2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.asShortBuffer().put(samples);
		Files.write(f.toPath(), bb.array());
		return f;
	}

	private static short[] read(File f) throws Exception {
		byte[] raw = f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
		short[] s = new short[raw.length / 2];
		ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}
}
