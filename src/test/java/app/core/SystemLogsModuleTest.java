package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

/** System logs, the full log and the lines since the last request. */
@RunWith(RobolectricTestRunner.class)
public class SystemLogsModuleTest {
	private RsPeer peer;

	@Before
	public void setUp() {
		peer = new RsPeer(ModuleType.SystemLogs.getFlags()).runWith(ModuleType.SystemLogs);
	}

	@After
	public void tearDown() {
		peer.close();
	}

	/** A line as the system-log monitor reads it from logcat -v threadtime. */
	private static void logLine(String line) {
		MonitorSingleton.getInstance().publish(SystemInfoType.SystemLogs, new StringValue(line));
	}

	private static JSONObject only(JSONObject entries) throws Exception {
		assertEquals(entries.toString(), 1, entries.length());
		Iterator<String> keys = entries.keys();
		return entries.getJSONObject(keys.next());
	}

	@Test
	public void fullLogThenUpdates() throws Exception {
		int pid = android.os.Process.myPid();
		logLine("01-28 12:40:24.986  " + pid + "  1250 E Tag: disk   full");
		peer.deliver(new RSCommand(RSCommandType.RSCmdGetSystemLog));
		RSCommand full = peer.awaitRs(RSCommandType.RSCmdGetSystemLogResponse, 3000);
		assertNotNull(full);
		assertEquals(RSCommandType.ResultStatus.success.getCode(), full.getInt(RSCommandType.LogField.Result).value);
		JSONObject entry = only(new JSONObject(full.getString(RSCommandType.LogField.LogData).value));
		assertEquals("Tag: disk full", entry.getString("MSL_MSG"));
		assertEquals(pid, entry.getInt("MSL_PID"));
		assertEquals(LogLevel.Error.getValue(), entry.getInt("MSL_LOGLEVEL"));

		logLine("01-28 12:40:25.001  " + pid + "  1250 W Tag: later");
		peer.deliver(new RSCommand(RSCommandType.RSCmdGetSystemLogUpdate));
		RSCommand update = peer.awaitRs(RSCommandType.RSCmdSystemLogUpdate, 3000);
		assertNotNull(update);
		assertTrue(only(new JSONObject(update.getString(RSCommandType.LogDataField.LogData).value)).getString("MSL_MSG").contains("later"));
	}
}
