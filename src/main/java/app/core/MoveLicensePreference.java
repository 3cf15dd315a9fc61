/*
 * Text-entry option dialog whose applied value is treated as a license key. The key is sent to
 * MasterConnector.activateLicense with the move flag set, and the result arrives at
 * licenseCallback.
 */
package app.core;

import android.content.Context;

public class MoveLicensePreference extends EditTextOptionsDialog
{
	String licenseKey;

	final MasterConnector.LicenseCallback licenseCallback = new LicenseResultHandler(this);

	public final DialogListener moveLicenseDialogPositive = new MoveLicenseDialogListener(this);

	public MoveLicensePreference(Context context, int titleres, String buttonres)
	{
		super(context, titleres, buttonres, false);
	}

	@Override
	protected void applyValue(final String licenseKey)
	{
		// A new connector is created for each applied value; nothing keeps it after the call
		// returns.
		MasterConnector connector = new MasterConnector();
		boolean moveLicense = true;
		connector.activateLicense(licenseKey, moveLicense, licenseCallback);
	}
}
