package app.core;

import com.ixnevan.corelib.logging.Logging;

/**
 * Reports the end to the session manager first, then unregisters the dialog button, dismisses the
 * dialog and closes the activity.
 */
class SessionEndDialogListener implements DialogListener
{
	final SessionActivity activity;

	SessionEndDialogListener(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onResult(DialogView sender)
	{
		Logging.info("SessionActivity", "connection end triggered by user");
		SessionManager sessionManager = SessionManager.getInstance();
		sessionManager.handleConnectionEvent(sessionManager.getCurrentSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);

		MessageBus pf = ServiceLocator.getPlatform();
		pf.removeListener(activity, new DialogButton("endSessionDialogPositive", sender.getResult(), DialogButton.ButtonType.Positive));
		sender.dismiss();

		activity.finish();
	}
}
