/*
 * Click handler that reloads the event log fragment's web view; reloadWebView only logs an error
 * if the view has already been released.
 */
package app.core;

import android.view.View;

class ReloadClickListener implements View.OnClickListener
{
	final ShowEventLogFragment fragment;

	ReloadClickListener(ShowEventLogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.reloadWebView();
	}
}
