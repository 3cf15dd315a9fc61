/*
 * Read-only option row that shows the client id, formatted by ByteEncoder.formatLong, in the
 * cb_pref_data field; selecting it does nothing.
 */
package app.core;

import android.content.Context;
import android.widget.TextView;

public class DataSizePreference extends BasePreferenceItem
{
	public DataSizePreference(Context context, int headerStringRes)
	{
		super(context, AppResources.Layouts.listitem_options_dataright, headerStringRes);
		final TextView dataTextView = (TextView) getView().findViewById(AppResources.Ids.cb_pref_data);
		final String data = ByteEncoder.formatLong(ClientInfo.getInstance().getClientId());

		// A formatted value of "0" is shown as " - " instead of the digit.
		if (!"0".equals(data))
		{
			dataTextView.setText(data);
		}
		else
		{
			dataTextView.setText(" - ");
		}
	}

	@Override
	public void onSelected() {}
}
