package com.ixnevan.meetinglib.activity;

/**
 * Puts a freshly built version info screen into the activity.
 */
class VersionInfoScreenRunnable implements Runnable
{
	final MeetingVersionInfoActivity activity;

	VersionInfoScreenRunnable(MeetingVersionInfoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.setPreferenceScreen(activity.buildVersionInfoScreen());
	}
}
