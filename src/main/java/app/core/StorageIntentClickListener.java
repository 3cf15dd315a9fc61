/*
 * Handles a click that sends the event log by email: the host fragment prepares the mail, then
 * MailIntentBuilder builds the intent. Without an intent, a no-storage error dialog is shown and
 * its positive-button event is registered with the host; otherwise the host launches the intent.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.ixnevan.teamviewerlib.TVApplication;

class StorageIntentClickListener implements View.OnClickListener
{
	final ShowEventLogFragment host;
	
	StorageIntentClickListener(ShowEventLogFragment context) 
	{
		host = context;
	}
	
	@Override
	public void onClick(View v)
	{
		host.prepareEmail();
		Intent intent = MailIntentBuilder.getInstance().createEventLogIntent();
		if (intent == null)
		{
			DialogFragmentImpl dlg = new DialogFragmentImpl();
			dlg.setTitle(AppResources.StringIds.errorMessage_NoStorageAvailableTitle);
			dlg.setMessage(AppResources.StringIds.errorMessage_NoStorageAvailableText);
			dlg.setPositiveButton(AppResources.StringIds.yes);
			
			DialogEvent event = new DialogEvent("infoPositive", dlg.getDialogId(), DialogEvent.DialogEventType.Positive);
			host.addDialogEvent(event);
			dlg.show();
		}
		else
		{
			try
			{
				host.launchIntent(intent);
			}
			catch (ActivityNotFoundException e)
			{
				// No app can take the intent, so a toast is shown instead.
				TVApplication.showToastResource(AppResources.StringIds.sendEmail_ActivityNotFoundException);
			}
		}
	}
}
