/*
 * Watches the device's WiFi configuration list by polling. The observer creates a periodic task
 * that records a baseline on start, compares the list on each tick, and dispatches a WifiConfigs
 * notification with true whenever the list differs.
 */
package app.core;

import java.util.List;

// Detects changes to the WiFi configurations.
class WifiConfigsPoller extends ToggledObserver
{
	public WifiConfigsPoller(AuthCallback callback)
	{
		super(callback, new SystemInfoType[] { SystemInfoType.WifiConfigs });
	}

	class WifiConfigsPollTask extends PeriodicMonitor
	{
		public WifiConfigsPollTask()
		{
			// The 8000 ms period means a change is noticed within about eight seconds.
			super(8000L);
		}

		private boolean hasChanged(List<WifiNetwork> currentNetworks)
		{
			// Having no baseline counts as a change.
			if (lastNetworks == null)
			{
				return true;
			}

			return !lastNetworks.equals(currentNetworks);
		}

		@Override
		protected void onStart()
		{
			// The baseline is taken before ticks begin, so the first tick does not report an
			// unchanged list.
			lastNetworks = WifiStore.getNetworks();
			super.onStart();
		}

		@Override
		protected void onTick()
		{
			List<WifiNetwork> currentNetworks = WifiStore.getNetworks();
			if (hasChanged(currentNetworks))
			{
				lastNetworks = currentNetworks;
				WifiConfigsPoller.this.dispatch(SystemInfoType.WifiConfigs, new BooleanValue(true));
			}
		}

		@Override
		protected void onStop2()
		{
			super.onStop2();
			// Clearing the baseline on stop makes the next start take a fresh one.
			lastNetworks = null;
		}

		private List<WifiNetwork> lastNetworks = null;
	}

	@Override
	protected MonitorBase createMonitor()
	{
		return new WifiConfigsPollTask();
	}
}
