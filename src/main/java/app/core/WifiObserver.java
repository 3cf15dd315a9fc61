/*
 * Watches four Wi-Fi system info types (enabled flag, IP address, MAC address and SSID) and
 * dispatches a value only when it differs from the last one dispatched. The receiver it creates
 * listens for connectivity-change broadcasts. Each broadcast rereads the WifiManager, and for each
 * type whose flag is set, updateIfChanged compares the new value with the cached one. Stopping the
 * receiver clears the caches, so after a restart the next broadcast dispatches every flagged value
 * that can be read.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.Locale;

class WifiObserver extends ToggledObserver {

	public WifiObserver(AuthCallback authCallback) {
		super(authCallback, new SystemInfoType[]{SystemInfoType.WifiEnabled,SystemInfoType.WifiIpAddress,SystemInfoType.WifiMacAddress,SystemInfoType.WifiSSID});
	}

	@Override
	protected MonitorBase createMonitor() {
		return new WifiReceiver();
	}


	class  WifiReceiver extends ReceiverBase
	{
		/**
		 * Last value dispatched for each type. Null means nothing has been dispatched yet, so the
		 * next reading counts as a change.
		 */
		private BooleanValue wifiEnabledState = null;
		private StringValue ipAddressState = null;
		private StringValue macAddressState = null;
		private StringValue ssidState = null;

		public WifiReceiver() {
			super(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		@Override
		protected void onHandleIntent(Intent intent) {

		}

		@Override
		protected void onReceived(Intent intent) {
			updateWifiState(intent);
		}

		@Override
		protected void onReceiverStopped() {
			wifiEnabledState = null;
			ipAddressState = null;
			macAddressState = null;
			ssidState = null;
		}





		private void updateWifiState(final Intent aIntent)
		{

			final Object systemService = TVApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			if (systemService instanceof WifiManager)
			{
				WifiManager wifiManager = (WifiManager)systemService;

				// Each type is read and dispatched only when its flag is set on the observer.
				if (WifiObserver.this.isFlagSet(SystemInfoType.WifiEnabled))
				{
					final BooleanValue wifiEnabledState = new BooleanValue(wifiManager.isWifiEnabled());
					if (updateIfChanged(SystemInfoType.WifiEnabled, wifiEnabledState))
					{
						WifiObserver.this.dispatch(SystemInfoType.WifiEnabled, wifiEnabledState);
					}
				}

				// Null connection info skips the three connection-dependent types, but the enabled
				// state above has still been reported.
				final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null)
				{
					if (WifiObserver.this.isFlagSet(SystemInfoType.WifiIpAddress))
					{
						String ipAddress = formatIpAddress(wifiInfo);
						if (ipAddress.equals("0.0.0.0"))
							ipAddress = "";
						final StringValue ipAddressState = new StringValue(ipAddress);
						if (updateIfChanged(SystemInfoType.WifiIpAddress, ipAddressState))
						{
							WifiObserver.this.dispatch(SystemInfoType.WifiIpAddress, ipAddressState);
						}
					}
					if (WifiObserver.this.isFlagSet(SystemInfoType.WifiMacAddress))
					{
						final String macAddress = wifiInfo.getMacAddress();
						// A null MAC is skipped, and the cached MAC is left unchanged.
						if (macAddress != null)
						{
							final StringValue macAddressState = new StringValue(macAddress);
							if (updateIfChanged(SystemInfoType.WifiMacAddress, macAddressState))
							{
								WifiObserver.this.dispatch(SystemInfoType.WifiMacAddress, macAddressState);
							}
						}
					}
					if (WifiObserver.this.isFlagSet(SystemInfoType.WifiSSID))
					{
						// A null SSID becomes empty. Otherwise every double quote is stripped, so
						// a quoted name is reported without its quotes.
						String ssid = wifiInfo.getSSID();
						if (ssid == null)
							ssid = "";
						else
							ssid = ssid.replaceAll("\"", "");
						final StringValue ssidState = new StringValue(ssid);
						if (updateIfChanged(SystemInfoType.WifiSSID, ssidState))
						{
							WifiObserver.this.dispatch(SystemInfoType.WifiSSID, ssidState);
						}
					}
				} else
				{
					Logging.warning("ObserverWifi", "WifiInfo is null");
				}
			} else
			{
				Logging.warning("ObserverWifi", "WifiService not a WifiManager");
			}
		}

		@SuppressLint("DefaultLocale")
		private String formatIpAddress(final WifiInfo aWifiInfo)
		{

			if (aWifiInfo == null)
				return "0.0.0.0";

			// The lowest byte is formatted as the first octet, and each later octet is taken from
			// the next higher byte. For example, 0x0100A8C0 formats as 192.168.0.1.
			int ipAddress = aWifiInfo.getIpAddress();
			return String.format(Locale.US,
					"%d.%d.%d.%d",
					(ipAddress & 0xff),
					(ipAddress >> 8 & 0xff),
					(ipAddress >> 16 & 0xff),
					(ipAddress >> 24 & 0xff));

		}

		/**
		 * Updates the state corresponding to type.
		 *
		 * @param type the system info type
		 * @param state the new state
		 * @return true, if the state changed
		 */
		private boolean updateIfChanged(SystemInfoType type,TypedValue state)
		{

			// Stores the new value and returns true when nothing is cached yet or the text or flag
			// differs. An equal value returns false and keeps the cached object.
			switch (type)
			{
				case WifiEnabled:
					BooleanValue booleanValue = (BooleanValue)state;
					if (wifiEnabledState == null || wifiEnabledState.booleanValue() != booleanValue.booleanValue())
					{
						wifiEnabledState = booleanValue;
						return true;
					}
				break;

				case WifiIpAddress:
					StringValue ipAddressState = (StringValue)state;
					if (this.ipAddressState == null || !this.ipAddressState.getText().equals(ipAddressState.getText()))
					{
						this.ipAddressState = ipAddressState;
						return true;
					}
				break;

				case WifiMacAddress:
					StringValue macAddressState = (StringValue)state;
					if (this.macAddressState == null || !this.macAddressState.getText().equals(macAddressState.getText()))
					{
						this.macAddressState = macAddressState;
						return true;
					}
				break;

				case WifiSSID:
					StringValue ssidState = (StringValue)state;
					if (this.ssidState == null || !this.ssidState.getText().equals(ssidState.getText()))
					{
						this.ssidState = ssidState;
						return true;
					}
				break;

				// Any other type is logged and counted as changed, so it is still dispatched. The
				// assert fires only when assertions are enabled.
				default:
					Logging.error("ObserverWifi", "Unknown enum! " + type.getValue());
					assert (false) : "Unknown type " + type;
					return true;
			}
			return false;
		}
	}


}
