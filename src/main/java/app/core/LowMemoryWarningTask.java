/*
 * Shows a cancelable low-memory warning dialog with OK and Cancel buttons on the UI thread. It
 * shows nothing unless the activity's toolbar close button is shown and the activity is not
 * finishing.
 */
package app.core;

import android.view.View;

import com.ixnevan.corelib.logging.Logging;

class LowMemoryWarningTask implements Runnable
{
	final LowMemoryEventHandler owner;

	LowMemoryWarningTask(LowMemoryEventHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		View view = owner.activity.findViewById(AppResources.ViewIds.widget_toolbar_button_close);
		// A missing view, a hidden view or a finishing activity all skip the dialog, and
		// monitoring stays as it was.
		if (view == null || !view.isShown() || owner.activity.isFinishing())
		{
			Logging.error("SessionActivity", "skip show low memory warning - GUI not visible");
			return;
		}

		// Memory monitoring is turned off before the dialog is built and is not turned back on
		// here.
		MemoryMonitor.getInstance().setMonitoring(false);

		MessageBus platform = DialogManager.getMessageBus();
		DialogBuilder dialog = platform.createDialog();
		dialog.setCancelable(true);
		dialog.setTitle(AppResources.StringIds.warningMessage_LowOnCaption);
		dialog.setMessage(AppResources.StringIds.warningMessage_LowOnMemoryInMeetingSession);
		dialog.setPositiveButton(AppResources.StringIds.ok);
		dialog.setNegativeButton(AppResources.StringIds.cancel);
		// The positive button is bound to the lowOnMemoryDialogPositive event on the activity; the
		// negative button gets the bus's standard handling.
		platform.addDialogEvent(owner.activity, new DialogEvent("lowOnMemoryDialogPositive", dialog.getDialogId(), DialogEvent.DialogEventType.Positive));
		platform.addStandardNegativeEvent(dialog.getDialogId());
		dialog.show();
	}
};
