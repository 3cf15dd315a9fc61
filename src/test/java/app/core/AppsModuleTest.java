package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.ixnevan.teamviewerlib.TVApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installed apps, their icons and install/remove updates. */
@RunWith(RobolectricTestRunner.class)
public class AppsModuleTest {
	private static final String GAME = "com.example.game";
	private RsPeer peer;

	@Before
	public void setUp() {
		// an app installed on the device
		PackageManager pm = TVApplication.getInstance().getPackageManager();
		PackageInfo game = new PackageInfo();
		game.packageName = GAME;
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = GAME;
		game.applicationInfo.nonLocalizedLabel = "Game";
		shadowOf(pm).installPackage(game);
		Bitmap icon = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.GREEN);
		shadowOf(pm).setApplicationIcon(GAME, new BitmapDrawable(TVApplication.getInstance().getResources(), icon));
		peer = new RsPeer(ModuleType.Apps.getFlags()).runWith(ModuleType.Apps);
	}

	@After
	public void tearDown() {
		peer.close();
	}

	@Test
	public void installedAppsIconsAndUpdates() throws Exception {
		peer.deliver(new RSCommand(RSCommandType.RSCmdGetInstalledApps));
		RSCommand list = peer.awaitRs(RSCommandType.RSCmdGetInstalledAppsResponse, 3000);
		assertNotNull(list);
		JSONObject apps = new JSONObject(list.getString(RSCommandType.ResultDataField.data).value);
		assertEquals("Game", apps.getJSONObject(GAME).getString("MP_NAME"));
		assertTrue(apps.has(TVApplication.getInstance().getPackageName()));

		RSCommand icon = new RSCommand(RSCommandType.RSCmdGetIcon);
		icon.setNullTerminatedString(RSCommandType.KeyField.key, GAME);
		peer.deliver(icon);
		RSCommand iconResp = peer.sentRs(RSCommandType.RSCmdGetIconResponse).get(0);
		assertEquals(RSCommandType.ResultStatus.success.getCode(), iconResp.getInt(RSCommandType.KeyDataField.result).value);
		assertEquals(36, iconResp.getInt(RSCommandType.KeyDataField.width).value);
		assertEquals('P', iconResp.getBytes(RSCommandType.KeyDataField.data).value[1]);

		// the system reports a newly installed package
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
		RSCommand update = peer.awaitRs(RSCommandType.RSCmdAppStateUpdate, 3000);
		assertNotNull(update);
		assertEquals("com.example.new", update.getNullTerminatedString(RSCommandType.AppStateChange.installed).value);
		assertTrue(peer.infos.contains("The app com.example.new was installed."));
	}
}
