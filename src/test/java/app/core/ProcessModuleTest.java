package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import com.ixnevan.teamviewerlib.TVApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Processes: list, stop, icons, update interval, change updates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessModuleTest.MemoryShadow.class)
public class ProcessModuleTest {
	/** The device's per-process memory figures, which Robolectric's activity manager lacks. */
	@Implements(ActivityManager.class)
	public static class MemoryShadow extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				out[i] = new Debug.MemoryInfo();
				out[i].otherPss = 1000 + pids[i] % 100;
			}
			return out;
		}
	}

	private RsPeer peer;
	private ActivityManager am;
	private String ownPackage;

	@Before
	public void setUp() {
		am = (ActivityManager) TVApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ownPackage = TVApplication.getInstance().getPackageName();
		shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>(Arrays.asList(process(4711, ownPackage))));
		peer = new RsPeer(ModuleType.Processes.getFlags()).runWith(ModuleType.Processes);
	}

	@After
	public void tearDown() {
		peer.close();
	}

	private static ActivityManager.RunningAppProcessInfo process(int pid, String name) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name});
		return p;
	}

	@Test
	public void listStopIconIntervalAndChanges() throws Exception {
		peer.deliver(new RSCommand(RSCommandType.RSCmdGetRunningProcesses));
		RSCommand list = peer.awaitRs(RSCommandType.RSCmdGetRunningProcessesResponse, 3000);
		assertNotNull(list);
		assertEquals(RSCommandType.ResultStatus.success.getCode(), list.getInt(RSCommandType.ResultDataField.result).value);
		JSONObject procs = new JSONObject(list.getString(RSCommandType.ResultDataField.data).value);
		assertTrue(procs.toString(), procs.has("4711"));

		// a process starts: the change update reports it
		List<ActivityManager.RunningAppProcessInfo> now = new ArrayList<ActivityManager.RunningAppProcessInfo>(am.getRunningAppProcesses());
		now.add(process(4712, "com.example.other"));
		shadowOf(am).setProcesses(now);
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(TVApplication.getInstance().getPackageManager()).installPackage(other);
		Bitmap icon48 = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon48.eraseColor(Color.RED);
		shadowOf(TVApplication.getInstance().getPackageManager()).setApplicationIcon(other.packageName, new BitmapDrawable(TVApplication.getInstance().getResources(), icon48));
		MonitorSingleton.getInstance().publish(SystemInfoType.ProcessList, ProcessListProvider.queryRunningProcesses());
		RSCommand interval = new RSCommand(RSCommandType.RSCmdSetProcessUpdateInterval);
		interval.setInt(RSCommandType.CycleTimeField.cycleTime, 100);
		peer.deliver(interval);
		RSCommand intervalResp = peer.sentRs(RSCommandType.RSCmdSetProcessUpdateIntervalResponse).get(0);
		assertEquals(ProcessModule.minUpdateInterval, intervalResp.getInt(RSCommandType.ResultDataField.data).value);
		RSCommand update = peer.awaitRs(RSCommandType.RSCmdProcessStateUpdate, 3000);
		assertNotNull(update);
		assertTrue(new JSONObject(update.getString(RSCommandType.ProcessChangeType.startedProcesses).value).has("4712"));

		// icon of a running process
		RSCommand icon = new RSCommand(RSCommandType.RSCmdGetProcessIcon);
		icon.setNullTerminatedString(RSCommandType.KeyField.key, "4712");
		peer.deliver(icon);
		RSCommand iconResp = peer.sentRs(RSCommandType.RSCmdGetProcessIconResponse).get(0);
		assertEquals(RSCommandType.ResultStatus.success.getCode(), iconResp.getInt(RSCommandType.KeyDataField.result).value);
		byte[] png = iconResp.getBytes(RSCommandType.KeyDataField.data).value;
		assertEquals(36, iconResp.getInt(RSCommandType.KeyDataField.width).value);
		assertEquals((byte) 0x89, png[0]);
		assertEquals('P', png[1]);

		// stop: the platform is asked to kill it; it still runs here, so the answer is a failure
		RSCommand stop = new RSCommand(RSCommandType.RSCmdStopProcesses);
		stop.setNullTerminatedString(RSCommandType.KeyListField.uuid, "u1");
		ArrayList<String> keys = new ArrayList<String>(Arrays.asList("4712"));
		stop.setVector(RSCommandType.KeyListField.keys, keys, Command3.stringSerializer);
		peer.deliver(stop);
		assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
		RSCommand stopResp = peer.sentRs(RSCommandType.RSCmdStopProcessesResponse).get(0);
		assertEquals("u1", stopResp.getNullTerminatedString(RSCommandType.KeyListResultField.uuid).value);
	}

	@Test
	public void negotiatedFeaturesLimitTheListAndTheCommands() throws Exception {
		RSCommand discover = new RSCommand(RSCommandType.RSCmdDiscoverProvidedFeatures);
		discover.setInt(RSCommandType.ModuleTypeField.ModuleType, ModuleType.Processes.getId());
		peer.deliver(discover);
		List<Integer> provided = peer.sentRs(RSCommandType.RSCmdDiscoverProvidedFeaturesResponse).get(0)
				.getVector(RSCommandType.ModuleFeatureField.ProvidedFeatures, Command3.intSerializer);
		assertTrue(provided.contains(FeatureFlags.MP_FUNC_STOPPROCESSES.getId()));

		RSCommand request = RsPeer.ints(new RSCommand(RSCommandType.RSCmdRequestProvidedFeatures), RSCommandType.ModuleField.ProvidedFeatures,
				FeatureFlags.MP_NAME.getId(), FeatureFlags.MP_PID.getId());
		request.setInt(RSCommandType.ModuleField.ModuleType, ModuleType.Processes.getId());
		peer.deliver(request);
		assertEquals(2, peer.sentRs(RSCommandType.RSCmdRequestProvidedFeaturesResponse).get(0)
				.getVector(RSCommandType.ModuleFeatureField.ProvidedFeatures, Command3.intSerializer).size());

		peer.deliver(new RSCommand(RSCommandType.RSCmdGetRunningProcesses));
		RSCommand list = peer.awaitRs(RSCommandType.RSCmdGetRunningProcessesResponse, 3000);
		JSONObject p = new JSONObject(list.getString(RSCommandType.ResultDataField.data).value).getJSONObject("4711");
		assertEquals(4711, p.getInt("MP_PID"));
		assertFalse(p.has("MP_TYPE"));

		RSCommand stop = new RSCommand(RSCommandType.RSCmdStopProcesses);
		stop.setNullTerminatedString(RSCommandType.KeyListField.uuid, "u2");
		peer.deliver(stop);
		RSCommand refused = peer.sentRs(RSCommandType.RSCmdStopProcessesResponse).get(0);
		assertEquals(RSCommandType.ResultStatus.failure.getCode(), refused.getInt(RSCommandType.KeyListResultField.result).value);
		assertEquals(RSCommandType.ErrorCode.invalidParameter.getCode(), refused.getInt(RSCommandType.KeyListResultField.resultCode).value);
	}
}
