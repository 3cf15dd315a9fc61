package com.ixnevan.meetinglib.activity;

import android.view.View;

/**
 * Close button of the legal info screen: finishes the activity.
 */
class LegalInfoCloseListener implements View.OnClickListener
{
	final MeetingShowLegalInfoActivity activity;

	LegalInfoCloseListener(MeetingShowLegalInfoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
