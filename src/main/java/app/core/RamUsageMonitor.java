/*
 * Reports RAM usage as a pair of kilobyte counts: the total, read once from /proc/meminfo, and the
 * currently available memory from ActivityManager. The outer monitor registers for RamUsage and
 * supplies a RamUsageTask. That task dispatches a fresh DiskUsage on every tick, whether or not
 * the values changed.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;

import com.ixnevan.teamviewerlib.TVApplication;

import java.util.List;

class RamUsageMonitor extends ToggledObserver {

	public RamUsageMonitor(AuthCallback mh) {
		super(mh, new SystemInfoType[]{SystemInfoType.RamUsage});
	}

	@Override
	protected MonitorBase createMonitor() {
		return new RamUsageTask();
	}

	/** Task for reading RAM usage */
	class RamUsageTask extends PeriodicMonitor {
		private final long totalMemory = readTotalMemory();

		@Override
		protected void onTick() {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager)TVApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(memInfo);

			// availMem is in bytes; dividing by 1024 gives kilobytes to match the meminfo total.
			long availableMemory = memInfo.availMem / 1024L;
			long[] values = {totalMemory, availableMemory};
			DiskUsage du = new DiskUsage(values);

			RamUsageMonitor.this.dispatch(SystemInfoType.RamUsage, du);

		}

		/**
		 * Takes the second token of the first line after runs of spaces collapse, e.g. "MemTotal:
		 * 3900000 kB" gives 3900000; returns -1 when there is no line or no second token.
		 */
		private long readTotalMemory() {
			List<String> lines = ByteEncoder.readFile("/proc/meminfo");
			if (lines != null && lines.size() > 0) {
				String line = lines.get(0);
				line = line.replaceAll(" +", " ");
				String[] tokens = line.split(" ");
				if (tokens.length > 1) {
					return Long.valueOf(tokens[1]);
				}
			}
			return -1L;
		}

	}

}
