/*
 * Base for option rows. It inflates the given layout once, puts the header text into the
 * cb_pref_header view and keeps the view and the context for subclasses. Items report themselves
 * available unless a subclass overrides that.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

abstract class BasePreferenceItem implements OptionItem
{
	private final Context context;
	private final View view;

	protected BasePreferenceItem(Context context, int layoutId, int headerStringRes)
	{
		// Resolves the string resource and delegates, so both constructors set the header the same
		// way.
		this(context, layoutId, context.getResources().getString(headerStringRes));
	}

	protected BasePreferenceItem(Context context, int layoutId, String header)
	{
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the layout's root layout parameters are not applied here.
		final View pref_view = inflater.inflate(layoutId, null);

		final TextView option_header = (TextView) pref_view.findViewById(AppResources.Ids.cb_pref_header);
		// A null or empty header is shown as a single space instead of being left blank.
		if (ByteEncoder.isNullOrEmpty(header))
		{
			option_header.setText(" ");
		}
		else
		{
			option_header.setText(header);
		}
		this.context = context;
		view = pref_view;
	}

	protected final Context getContext()
	{
		return context;
	}

	@Override
	public final View getView()
	{
		return view;
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

}
