package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.FileObserver;

import com.ixnevan.teamviewerlib.TVApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** A requested screenshot: the file the user takes is picked up and sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotModuleTest {
	private RsPeer peer;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		peer = new RsPeer(ModuleType.Screenshot.getFlags()).runWith(ModuleType.Screenshot);
	}

	@After
	public void tearDown() {
		peer.close();
	}

	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void takenScreenshotIsPickedUpAndSent() throws Exception {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
		assertTrue(folder.mkdirs());
		peer.deliver(new RSCommand(RSCommandType.RSCmdRequestScreenshot));

		// the user takes a screenshot of the screen's size
		int w = TVApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		int h = TVApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		File file = new File(folder, "Screenshot_1.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the kernel's create and close-write events on the watched folder (Robolectric's file
		// observer reports creation only)
		AbstractFlowController watcherOwner = MonitorSingleton.getInstance().getMonitorManager().getFlowController(SystemInfoType.Screenshot);
		Object watcher = field(watcherOwner, ToggledObserver.class, "monitor");
		@SuppressWarnings("unchecked")
		List<FileObserver> observers = (List<FileObserver>) field(watcher, watcher.getClass(), "observers");
		for (FileObserver o : observers) {
			if (folder.getAbsolutePath().equals(field(o, o.getClass(), "path"))) {
				o.onEvent(FileObserver.CREATE, file.getName());
				o.onEvent(FileObserver.CLOSE_WRITE, file.getName());
			}
		}

		RSCommand resp = peer.awaitRs(RSCommandType.RSCmdScreenshotResponse, 3000);
		assertNotNull(resp);
		assertEquals(RSCommandType.ResultStatus.success.getCode(), resp.getByte(RSCommandType.ScreenshotField.Result).value);
		assertEquals(RSCommandType.ImageFormat.jpeg.getCode(), resp.getByte(RSCommandType.ScreenshotField.Format).value);
		byte[] jpeg = resp.getBytes(RSCommandType.ScreenshotField.Data).value;
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(resp.getInt(RSCommandType.ScreenshotField.Width).value, sent.getWidth());
		assertTrue(sent.getWidth() <= 1024 && sent.getHeight() <= 1024);
		int px = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
		assertTrue(Color.blue(px) > 200 && Color.red(px) < 50);
	}
}
