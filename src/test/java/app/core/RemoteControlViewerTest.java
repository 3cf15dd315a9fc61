package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The remote-control viewer shows the partner's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteControlViewerTest {
	@Test
	public void viewerShowsThePartnersScreen() throws Exception {
		MeetingJoin.freshProcess();
		// a router that takes the line and stays silent
		try (ServerSocket router = new ServerSocket()) {
			router.setReuseAddress(true);
			router.bind(new InetSocketAddress(StartProgram.master(), 5938));
			MasterConnector.RouteResult route = MeetingJoin.routeToThisMachine();
			PropertiesRemoteControl properties = new PropertiesRemoteControl(route, new RemoteControlRequest("123456789", "", 0, null), 5);
			SessionManager.getInstance().setSessionProperties(properties, 5);
			// as the session handler goes on once the partner has authenticated this side
			CommandHandler handler = new CommandHandler(properties);
			handler.setAuthenticated(NegotiationHelper.AuthResult.AuthOk);
			RemoteControlSession viewer = (RemoteControlSession) handler.getSession();

			DecodedCommand display = new DecodedCommand(TVCommandType.TVCmdDisplayParams);
			display.setInt(TVCommandType.DisplayInfoField.Width, 64);
			display.setInt(TVCommandType.DisplayInfoField.Height, 48);
			display.setInt(TVCommandType.DisplayInfoField.Bpp, 32);
			display.setInt(TVCommandType.DisplayInfoField.MaxBPP, 32);
			display.setInt(TVCommandType.DisplayInfoField.Monitors, 1);
			viewer.onEvent(display);

			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 48; y++) {
				for (int x = 0; x < 64; x++) {
					image.setRGB(x, y, 0x2040e0);
				}
			}
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", jpeg);
			DecodedCommand update = new DecodedCommand(TVCommandType.TVCmdUpdate);
			update.setByte(TVCommandType.ScreenUpdateField.Encoding, (byte) 5);
			update.setBytes(TVCommandType.ScreenUpdateField.Rect, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(0).putInt(63).putInt(47).array());
			update.setBytes(TVCommandType.ScreenUpdateField.Data, jpeg.toByteArray());
			viewer.onEvent(update);
			DecodedCommand end = new DecodedCommand(TVCommandType.TVCmdUpdate);
			end.setInt(TVCommandType.ScreenUpdateField.Number, 1);
			viewer.onEvent(end);

			// the viewer's decoder works off its own thread
			Bitmap screen = viewer.getBitmap();
			assertEquals(64, screen.getWidth());
			int p = screen.getPixel(32, 24);
			for (long until = System.currentTimeMillis() + 3000; p == 0xff000000 && System.currentTimeMillis() < until; p = screen.getPixel(32, 24)) {
				Thread.sleep(20);
			}
			assertTrue(Integer.toHexString(p), Math.abs((p >> 16 & 0xff) - 0x20) < 12 && Math.abs((p >> 8 & 0xff) - 0x40) < 12 && Math.abs((p & 0xff) - 0xe0) < 12);
			handler.close();
		}
	}
}
