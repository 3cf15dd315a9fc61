package app.core;

import android.os.Build;

/**
 * Factory for creation of device helper classes. Samsung devices get their
 * own {@link DeviceHelper} implementation.
 */
class DeviceHelperFactory
{

	/**
	 * Create a new {@link DeviceHelper} instance for the running device.
	 * 
	 * @return the helper, never null.
	 */
	public static DeviceHelper create()
	{
		DeviceHelper deviceHelper;

		// Exact, case-sensitive match; a null or any other manufacturer gets the default helper.
		if ("samsung".equals(Build.MANUFACTURER))
		{
			deviceHelper = new SamsungDeviceHelper();
		}
		else
		{
			deviceHelper = new DefaultDeviceHelper();
		}

		return deviceHelper;
	}
}
