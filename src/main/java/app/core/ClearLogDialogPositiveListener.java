/*
 * On confirmation, rotates the log and reloads the fragment's web view so it shows the fresh file.
 * It then removes the positive event that ClearLogClickListener registered and dismisses the
 * dialog.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class ClearLogDialogPositiveListener implements DialogListener
{
	final ShowEventLogFragment fragment;

	ClearLogDialogPositiveListener(ShowEventLogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResult(final DialogBuilder result)
	{
		Logging.rotate();

		fragment.reloadWebView();

		DialogManager.getMessageBus().removeDialogEvent(this.fragment, new DialogEvent("clearLogDialogPositive", result.getDialogId(), DialogEvent.DialogEventType.Positive));
		result.dismiss();
	}
}
