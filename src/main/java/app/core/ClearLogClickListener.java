/*
 * On click, builds a cancelable dialog asking to clear the event log with OK and Cancel buttons.
 * It registers a positive-button event named clearLogDialogPositive for the fragment and the
 * standard negative event for the same dialog id, then shows the dialog.
 */
package app.core;

import android.view.View;

class ClearLogClickListener implements View.OnClickListener
{
	final ShowEventLogFragment fragment;

	ClearLogClickListener(ShowEventLogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		final MessageBus platform = DialogManager.getMessageBus();
		DialogBuilder builder = platform.createDialog();

		builder.setCancelable(true);
		builder.setTitle(AppResources.Strings.options_EventClearLog);
		builder.setMessage(AppResources.Strings.options_EventClearLogText);
		builder.setPositiveButton(AppResources.Strings.ok);
		builder.setNegativeButton(AppResources.Strings.cancel);

		// Registered before show() and keyed by the builder's dialog id, which
		// ClearLogDialogPositiveListener uses again to remove this event.
		platform.addDialogEvent(this.fragment, new DialogEvent("clearLogDialogPositive", builder.getDialogId(),
				DialogEvent.DialogEventType.Positive));
		platform.addStandardNegativeEvent(builder.getDialogId());

		builder.show();
	}
}
