/*
 * Positive-button callback of the end-session dialog. It reports ACTION_SESSION_ENDED for the
 * current session to SessionManager, unregisters the dialog's endSessionDialogPositive event,
 * dismisses the dialog and finishes the activity, in that order.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class SessionEndDialogListener implements DialogListener
{
	final SessionActivity activity;

	SessionEndDialogListener(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onResult(DialogBuilder sender)
	{
		Logging.info("SessionActivity", "connection end triggered by user");
		SessionManager sessionManager = SessionManager.getInstance();
		sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);

		MessageBus pf = DialogManager.getMessageBus();
		pf.removeDialogEvent(activity, new DialogEvent("endSessionDialogPositive", sender.getDialogId(), DialogEvent.DialogEventType.Positive));
		sender.dismiss();

		activity.finish();
	}
}
