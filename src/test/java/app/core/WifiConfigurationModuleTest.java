package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixnevan.teamviewerlib.TVApplication;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

/** Wi-Fi configurations: get, add, change, remove, watch. */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigurationModuleTest {
	private RsPeer peer;
	private WifiManager wifi;

	@Before
	public void setUp() {
		wifi = (WifiManager) TVApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		peer = new RsPeer(ModuleType.WifiConfiguration.getFlags()).runWith(ModuleType.WifiConfiguration);
	}

	@After
	public void tearDown() {
		peer.close();
	}

	private RSCommand operate(FeatureFlags op, String uuid, String json) {
		RSCommand cmd = new RSCommand(RSCommandType.RSCmdWifiConfigurationOperation);
		cmd.setInt(RSCommandType.OperationField.operation, op.getId());
		cmd.setNullTerminatedString(RSCommandType.OperationField.uuid, uuid);
		if (json != null)
			cmd.setString(RSCommandType.OperationField.data, json);
		peer.sent.clear();
		peer.deliver(cmd);
		// the answer carries the operation's uuid; the watcher's unasked reports carry none
		for (RSCommand resp : peer.sentRs(RSCommandType.RSCmdWifiConfigurationOperationResponse))
			if (uuid.equals(resp.getNullTerminatedString(RSCommandType.GenericResultField.uuid).value))
				return resp;
		throw new AssertionError("no answer for operation " + uuid);
	}

	private static int result(RSCommand resp) {
		return resp.getInt(RSCommandType.GenericResultField.result).value;
	}

	@Test
	public void getAddChangeRemoveAndWatch() throws Exception {
		int ok = RSCommandType.ResultStatus.success.getCode();
		RSCommand added = operate(FeatureFlags.MWC_ADD_WIFI_CONFIGURATION, "a",
				"[{\"MWC_SSID\":\"home\",\"MWC_ENCRYPTION_TYPE\":13,\"MWC_PASSWORD\":\"secret12\"}]");
		assertEquals(ok, result(added));
		List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
		assertEquals(1, configs.size());
		assertEquals("\"home\"", configs.get(0).SSID);
		int id = configs.get(0).networkId;

		RSCommand got = operate(FeatureFlags.MWC_GET_WIFI_CONFIGURATIONS, "g", null);
		JSONArray list = new JSONArray(got.getString(RSCommandType.GenericResultField.data).value);
		assertEquals("home", list.getJSONObject(0).getString("MWC_SSID"));
		assertEquals(String.valueOf(id), list.getJSONObject(0).getString("MWC_IDENTIFIER"));

		RSCommand changed = operate(FeatureFlags.MWC_CHANGE_WIFI_CONFIGURATION, "c",
				"[{\"MWC_IDENTIFIER\":\"" + id + "\",\"MWC_SSID\":\"office\",\"MWC_ENCRYPTION_TYPE\":11}]");
		assertEquals(ok, result(changed));
		assertEquals("\"office\"", wifi.getConfiguredNetworks().get(0).SSID);

		// watch: a change the poller reports sends the list unasked
		peer.sent.clear();
		MonitorSingleton.getInstance().publish(SystemInfoType.WifiConfigs, new BooleanValue(true));
		RSCommand watched = peer.sentRs(RSCommandType.RSCmdWifiConfigurationOperationResponse).get(0);
		assertTrue(watched.getString(RSCommandType.GenericResultField.data).value.contains("office"));

		RSCommand removed = operate(FeatureFlags.MWC_REMOVE_WIFI_CONFIGURATION, "r", "[{\"MWC_IDENTIFIER\":\"" + id + "\"}]");
		assertEquals(ok, result(removed));
		assertEquals(0, wifi.getConfiguredNetworks().size());
	}

	@Test
	public void theActiveNetworkIsNotRemoved() {
		RSCommand added = operate(FeatureFlags.MWC_ADD_WIFI_CONFIGURATION, "a", "[{\"MWC_SSID\":\"home\",\"MWC_ENCRYPTION_TYPE\":11}]");
		assertEquals(RSCommandType.ResultStatus.success.getCode(), result(added));
		int id = wifi.getConfiguredNetworks().get(0).networkId;
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setNetworkId(id);
		shadowOf(wifi).setConnectionInfo(connected);

		RSCommand removed = operate(FeatureFlags.MWC_REMOVE_WIFI_CONFIGURATION, "r", "[{\"MWC_IDENTIFIER\":\"" + id + "\"}]");
		assertEquals(RSCommandType.ResultStatus.failure.getCode(), result(removed));
		assertEquals(RSCommandType.ErrorCode.deniedBySelfProtection.getCode(), removed.getInt(RSCommandType.GenericResultField.resultCode).value);
		assertEquals(1, wifi.getConfiguredNetworks().size());
	}
}
