/*
 * On click, replaces the host's current fragment with a new event log screen. The version info
 * fragment's activity must be an ActionBarBaseActivity for the cast to succeed.
 */
package app.core;

import android.view.View;

class ShowFragmentClickListener implements View.OnClickListener
{
	final VersionInfoFragment fragment;

	ShowFragmentClickListener(VersionInfoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		ActionBarBaseActivity activity = (ActionBarBaseActivity) fragment.getActivity();
		activity.replaceFragment(new ShowEventLogFragment());
	}
}
