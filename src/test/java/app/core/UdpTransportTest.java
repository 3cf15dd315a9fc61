package app.core;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 46: a meeting joined from the start switches its carrier to UDP and keeps working. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UdpTransportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final MeetingWidgets meeting = new MeetingWidgets();

	@After
	public void stop() throws Exception {
		meeting.stop();
	}

	/** The shared screen: one colour (green), large enough to show in the session screen. */
	private String screen() throws Exception {
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, 0x00c000);
			}
		}
		File file = folder.newFile("screen.png");
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	/** How many pixels of the session screen are (nearly) the shared green. */
	private int greenPixels() {
		View root = meeting.program.current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		int green = 0;
		for (int y = 0; y < bitmap.getHeight(); y += 2) {
			for (int x = 0; x < bitmap.getWidth(); x += 2) {
				int p = bitmap.getPixel(x, y);
				if ((p >> 16 & 0xff) < 40 && (p >> 8 & 0xff) > 150 && (p & 0xff) < 40) {
					green++;
				}
			}
		}
		return green;
	}

	@Test
	public void meetingSwitchesToUdpAndTheSharedImageStillArrivesAfterALostPacket() throws Exception {
		meeting.join("Ann", "--udp", "--udp-drop", "1", "--screen", screen());
		meeting.log("carrier switched to UDP");
		// the image (again) over UDP: the first screen packet after the switch is lost once, asked for again by the
		// client's packet loss control, and the frames behind it wait for it
		meeting.server.command("refresh");
		meeting.log("(command 0x6b) left out (--udp-drop)");
		meeting.log("UDP resend request");
		meeting.log("received frame 2");
		meeting.program.waitFor(300);
		assertTrue(greenPixels() > 1000);
	}

	@Test
	public void withoutPacketLossControlTheMeetingRunsOverUdpToo() throws Exception {
		meeting.join("Ann", "--udp", "--udp-no-plc", "--screen", screen());
		meeting.log("carrier switched to UDP");
		meeting.server.command("refresh");
		meeting.log("received frame 2");
		meeting.program.waitFor(300);
		assertTrue(greenPixels() > 1000);
	}
}
