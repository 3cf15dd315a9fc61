package app.core;

import android.view.View;
import android.widget.TextView;

/**
 * Opens the action bar's drop-down list under the title.
 */
class ListClickListener implements View.OnClickListener
{
	final CompatActionBarHelper helper;
	final TextView title;

	ListClickListener(CompatActionBarHelper helper, TextView title)
	{
		this.helper = helper;
		this.title = title;
	}

	@Override
	public void onClick(View v)
	{
		if (helper.dropDownHelper != null)
		{
			helper.dropDownHelper.show(title);
		}
	}
}
