package app.core;

import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Monitoring values of this device, as they come and on request. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringModuleTest {
	private RsPeer peer;

	private static void batteryChanged() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
	}

	@Before
	public void setUp() {
		// the device's battery state, as the system keeps it (sticky)
		batteryChanged();
		peer = new RsPeer(0).runWith(ModuleType.Monitoring);
	}

	@After
	public void tearDown() {
		peer.close();
	}

	/** The monitor values sent so far, by monitor id (the last one of each). */
	private Map<Integer, Object> sentValues() throws Exception {
		Map<Integer, Object> out = new HashMap<Integer, Object>();
		for (RSCommand c : peer.sentRs(RSCommandType.RSCmdMonitorData)) {
			JSONArray a = new JSONArray(c.getString(RSCommandType.DataOnlyField.data).value);
			for (int i = 0; i < a.length(); i++)
				out.put(a.getJSONObject(i).getInt("monitor"), a.getJSONObject(i).get("value"));
		}
		return out;
	}

	private Map<Integer, Object> awaitValues(FeatureFlags... flags) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Map<Integer, Object> v = sentValues();
			boolean all = true;
			for (FeatureFlags f : flags)
				all &= v.containsKey(f.getId());
			if (all)
				return v;
			Thread.sleep(20);
		}
		return sentValues();
	}

	@Test
	public void valuesArriveAndLastValuesOnRequest() throws Exception {
		// the Wi-Fi state is reported when connectivity changes, all battery values at the next
		// battery report
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		batteryChanged();
		Map<Integer, Object> v = awaitValues(FeatureFlags.MM_CPUUSAGE, FeatureFlags.MM_RAMUSAGE, FeatureFlags.MM_BATTERYLEVEL,
				FeatureFlags.MM_BATTERYCHARGINGSTATE, FeatureFlags.MM_BATTERYTEMPERATURE, FeatureFlags.MM_WIFIENABLED);
		assertEquals(0.45, ((Number) v.get(FeatureFlags.MM_BATTERYLEVEL.getId())).doubleValue(), 0.001);
		assertEquals(true, v.get(FeatureFlags.MM_BATTERYCHARGINGSTATE.getId()));
		assertEquals(31.2, ((Number) v.get(FeatureFlags.MM_BATTERYTEMPERATURE.getId())).doubleValue(), 0.001);
		assertTrue(((JSONArray) v.get(FeatureFlags.MM_RAMUSAGE.getId())).getLong(0) > 0);
		assertTrue(((JSONArray) v.get(FeatureFlags.MM_CPUUSAGE.getId())).length() > 0);

		peer.sent.clear();
		peer.deliver(new RSCommand(RSCommandType.RSCmdRequestAllLastMonitorData));
		Map<Integer, Object> last = sentValues();
		assertEquals(0.45, ((Number) last.get(FeatureFlags.MM_BATTERYLEVEL.getId())).doubleValue(), 0.001);
		assertTrue(last.containsKey(FeatureFlags.MM_WIFIENABLED.getId()));
	}
}
