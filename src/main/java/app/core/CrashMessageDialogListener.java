package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.meetinglib.activity.MeetingMainActivity;
import com.ixnevan.teamviewerlib.TVApplication;

/**
 * "Send" on the crash notice: mails the crash logs, then closes the dialog.
 */
public class CrashMessageDialogListener implements DialogListener
{
	final MeetingMainActivity activity;

	public CrashMessageDialogListener(MeetingMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onResult(DialogBuilder dialog)
	{
		Intent intent = MailIntentBuilder.getInstance().createCrashLogIntent(activity);
		if (intent != null)
		{
			try
			{
				activity.startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				TVApplication.showToastResource(AppResources.Strings.sendEmail_ActivityNotFoundException);
			}
		}
		else
		{
			Logging.error("MeetingMainActivity", "no crash log to send");
		}

		DialogManager.getMessageBus().removeDialogEvent(activity, new DialogEvent("crashMessageDialogPositive", dialog.getDialogId(), DialogEvent.DialogEventType.Positive));
		dialog.dismiss();
	}
}
