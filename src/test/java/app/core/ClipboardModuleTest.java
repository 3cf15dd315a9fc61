package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.ixnevan.teamviewerlib.TVApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clipboard text from the supporter is put on this device's clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardModuleTest {
	private RsPeer peer;

	@After
	public void tearDown() {
		peer.close();
	}

	@Test
	public void clipboardTextIsSet() {
		peer = new RsPeer(0).runWith(ModuleType.Clipboard);
		DecodedCommand clip = new DecodedCommand(TVCommandType.TVCmdClipboard, ClientSettings.partner);
		clip.setNullTerminatedString(TVCommandType.TextField.Text, "pasted from afar");
		peer.deliver(clip);
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager cm = (ClipboardManager) TVApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("pasted from afar", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
