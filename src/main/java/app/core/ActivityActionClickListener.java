/*
 * Click handler that makes the owning session activity leave the session whenever its view is
 * tapped.
 */
package app.core;

import android.view.View;

class ActivityActionClickListener
		implements
			View.OnClickListener
{
	final SessionActivity activity;

	ActivityActionClickListener(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onClick(View v)
	{
		activity.leaveSession();
	}
}
