package app.core;

import android.app.Activity;
import android.view.View;

/**
 * Close button of the help screen: finishes the activity.
 */
public class HelpCloseClickListener implements View.OnClickListener
{
	final Activity activity;

	public HelpCloseClickListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
