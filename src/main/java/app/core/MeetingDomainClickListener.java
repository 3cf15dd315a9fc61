/*
 * Opens the meeting domain address, read from a string resource, with an ACTION_VIEW intent when
 * the attached view is clicked. If no activity on the device can handle that intent, a long toast
 * is shown instead.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ixnevan.meetinglib.activity.MeetingMainActivity;

public class MeetingDomainClickListener implements View.OnClickListener {
    final MeetingMainActivity activity;

    public MeetingDomainClickListener(MeetingMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v){
        Uri uri = Uri.parse(activity.getResources().getString(AppResources.StringIds.meeting_domain_teamviewer));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }catch (ActivityNotFoundException e){
            Toast.makeText(this.activity, AppResources.StringIds.ActivityNotFoundException, Toast.LENGTH_LONG).show();
        }

    }

}
