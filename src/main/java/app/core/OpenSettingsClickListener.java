/*
 * Click listener that opens MeetingOptionsActivity from the given MeetingMainActivity.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.ixnevan.meetinglib.activity.MeetingMainActivity;
import com.ixnevan.meetinglib.activity.MeetingOptionsActivity;

public class OpenSettingsClickListener
implements View.OnClickListener
{
    final MeetingMainActivity activity;
    public OpenSettingsClickListener(MeetingMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Uses the stored activity as the context, so each click starts the options screen from
        // the main activity.
        Intent localIntent = new Intent(activity, MeetingOptionsActivity.class);
        activity.startActivity(localIntent);
    }
}
