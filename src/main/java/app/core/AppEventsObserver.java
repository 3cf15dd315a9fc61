package app.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Reports apps installed, replaced or removed on this device, each as a PackageChangeEvent.
 */
class AppEventsObserver extends ToggledObserver
{
	public AppEventsObserver(AuthCallback callback)
	{
		super(callback, new SystemInfoType[] { SystemInfoType.AppEvents });
	}

	@Override
	protected MonitorBase createMonitor()
	{
		return new PackageReceiver();
	}

	private static IntentFilter createFilter()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		return filter;
	}

	class PackageReceiver extends ReceiverBase
	{
		public PackageReceiver()
		{
			super(createFilter());
		}

		@Override
		protected void onHandleIntent(Intent intent)
		{
			// package broadcasts are not sticky
		}

		@Override
		protected void onReceived(Intent intent)
		{
			Uri data = intent.getData();
			String packageName = data != null ? data.getSchemeSpecificPart() : null;
			if (packageName == null)
			{
				return;
			}
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			PackageChangeEvent.PackageChangeType type = PackageChangeEvent.PackageChangeType.unknown;
			if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))
			{
				type = PackageChangeEvent.PackageChangeType.replaced;
			}
			else if (replacing)
			{
				// the added and removed broadcasts of an update come with the replaced one
				return;
			}
			else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
			{
				type = PackageChangeEvent.PackageChangeType.installed;
			}
			else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
			{
				type = PackageChangeEvent.PackageChangeType.removed;
			}
			AppEventsObserver.this.dispatch(SystemInfoType.AppEvents, new DataObjectValue(new PackageChangeEvent(packageName, type)));
		}

		@Override
		protected void onReceiverStopped()
		{
		}
	}
}
