/*
 * Wraps a call to MeetingMainActivity.startMeetingConnection with a fixed activity and text, so it
 * can be posted as a Runnable.
 */
package app.core;

import com.ixnevan.meetinglib.activity.MeetingMainActivity;

public class MeetingActivityRunnable implements Runnable
{
    final MeetingMainActivity activity;
    final String text;

    public MeetingActivityRunnable(MeetingMainActivity activity, String text)
    {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run()
    {
        // Uses the activity and text captured at construction.
        MeetingMainActivity.startMeetingConnection(this.activity, this.text);
    }
}
