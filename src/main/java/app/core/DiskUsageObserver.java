/*
 * Periodically samples total and available space for the internal data directory and the external
 * SD path, and reports each one only when its values change. The observer registers for the two
 * disk usage info types and supplies a DiskUsageSampler as its monitor. On each tick the sampler
 * reads every enabled type, caches the new value, and dispatches it only when it differs from the
 * cached one. Stopping clears the cached values and the path, so the first tick after a restart
 * reports again.
 */
package app.core;

import android.os.Environment;
import android.os.StatFs;

import com.ixnevan.corelib.logging.Logging;

class DiskUsageObserver extends ToggledObserver {

	public DiskUsageObserver(AuthCallback callback) {
		super(callback, new SystemInfoType[] { SystemInfoType.DiskUsageInternal, SystemInfoType.DiskUsageExternal });
	}

	@Override
	protected MonitorBase createMonitor() {
		return new DiskUsageSampler();
	}
	
	class DiskUsageSampler extends PeriodicMonitor {
		private DiskUsage m_diskUsageInternal = null;
		private DiskUsage m_diskUsageExternal = null;
		
		private String m_externalSdPath = null;
		
		public DiskUsageSampler() {
			// empty
		}
		
		@Override
		protected void onStart() {
			// Resolved once per start and reused by every tick until stop clears it.
			m_externalSdPath = ExternalStorageUtils.getExternalSdPath();
			
			super.onStart();
		}
		
		@Override
		protected void onStop2() {
			super.onStop2();
			
			m_diskUsageInternal = null;
			m_diskUsageExternal = null;
			
			m_externalSdPath = null;
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

		@Override
		protected void onTick() {
			// Each type is sampled only while its flag is set, so a disabled type costs no StatFs
			// call.
			if (DiskUsageObserver.this.isFlagSet(SystemInfoType.DiskUsageInternal)) {
				DiskUsage usage;
				usage = new DiskUsage( readDiskUsage( Environment.getDataDirectory().getAbsolutePath() ) );
				if (storeUsage( SystemInfoType.DiskUsageInternal, usage )) {
					DiskUsageObserver.this.dispatch( SystemInfoType.DiskUsageInternal, usage );
				}
			}
			if (DiskUsageObserver.this.isFlagSet(SystemInfoType.DiskUsageExternal)) {
				if (ExternalStorageUtils.isPathWritable( m_externalSdPath )) {
					DiskUsage usage;
					usage = new DiskUsage( readDiskUsage( m_externalSdPath ) );
					if (storeUsage( SystemInfoType.DiskUsageExternal, usage )) {
						DiskUsageObserver.this.dispatch( SystemInfoType.DiskUsageExternal, usage );
					}
				}
				else {
					// An unwritable external path is reported as zero total and zero available, so
					// it is dispatched once when the previous value was non-zero or absent.
					DiskUsage usage = new DiskUsage(new long[] { 0L, 0L });
					if (storeUsage( SystemInfoType.DiskUsageExternal, usage )) {
						DiskUsageObserver.this.dispatch( SystemInfoType.DiskUsageExternal, usage );
					}
				}
				
			}
		}
		
		// Returns { total, available } in kilobytes.
		private long[] readDiskUsage(String directory) {

			try {
				StatFs stats = new StatFs( directory );
				long blockSizeBytes = stats.getBlockSize();
				// Block count times block size gives bytes, and dividing by 1024 gives kilobytes;
				// e.g. 1000 blocks of 4096 bytes gives 4000 KB.
				return new long[] { stats.getBlockCount() * blockSizeBytes / 1024, stats.getAvailableBlocks() * blockSizeBytes / 1024,};
			} catch (IllegalArgumentException e) {
				Logging.warning("ObserverDiskUsage", "Could not read disk usage information.");
				return new long[] { 0, 0};
			}
		}
		
		/**
		 * Replaces the cached value for the target and returns true when none was cached or the
		 * values differ, so callers dispatch only changes.
		 */
		private boolean storeUsage(SystemInfoType target, DiskUsage value) {
			switch (target) {
			case DiskUsageInternal:
				if ((m_diskUsageInternal == null) || !usageEquals( m_diskUsageInternal.getValues(), value.getValues() )) {
					m_diskUsageInternal = value;
					return true;
				}
				return false;

			case DiskUsageExternal:
				if ((m_diskUsageExternal == null) || !usageEquals( m_diskUsageExternal.getValues(), value.getValues() )) {
					m_diskUsageExternal = value;
					return true;
				}
				return false;
			}

			Logging.error("ObserverDiskUsage", "Unknown enum! " + target.getValue()); //-$NON-NLS-1$
			assert (false) : "Unknown type " + target; //-$NON-NLS-1$

			return true;
		}
		
		/**
		 * Element-wise comparison; arrays of different length count as unequal.
		 */
		private boolean usageEquals(long[] a, long[] b) {
			if (a.length != b.length) {
				return false;
			}

			for (int i = 0; i < a.length; ++i) {
				if (a[i] != b[i]) {
					return false;
				}
			}

			return true;
		}
	}

}
