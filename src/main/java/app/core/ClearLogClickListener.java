package app.core;

import android.view.View;

/**
 * Opens a cancellable confirmation dialog with OK and Cancel buttons before the event log is
 * cleared.
 */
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
		final MessageBus platform = DialogManager.getPlatform();
		DialogBuilder builder = platform.getResult();

		builder.setCancelable(true);
		builder.setProgress(AppResources.Strings.options_EventClearLog);
		builder.setButtonCount(AppResources.Strings.options_EventClearLogText);
		builder.setPositiveButton(AppResources.Strings.ok);
		builder.setIconRes(AppResources.Strings.cancel);

		// The dialog is handed to the platform before show() so its result can be routed.
		platform.removeListener(this.fragment, new DialogEvent("clearLogDialogPositive", builder.getResult(),
				DialogEvent.DialogEventType.Positive));
		platform.request(builder.getResult());

		builder.show();
	}
}
