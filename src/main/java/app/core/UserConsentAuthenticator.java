/*
 * Lets the local user allow or deny an incoming support connection through a non-cancellable
 * dialog. With a partner of version 5 or later it first sends the pre-authentication info and
 * shows the dialog from onLicenseAccepted; otherwise the constructor shows it at once. The
 * dialog's buttons are bound by field name to the two listener fields, which end in
 * acceptConnection or rejectConnection. Each of those sends its answer and then reports AuthOk or
 * AuthDenied to the client. reset dismisses the dialog and drops both listeners.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

class UserConsentAuthenticator extends LicenseLoginHandler {

    private DialogBuilder dialog = null;
    private final IncomingRemoteSupportProperties properties;

    UserConsentAuthenticator(CommandHandler pClient, IncomingRemoteSupportProperties sessionprops) {
        super(pClient, sessionprops);

        properties = sessionprops;

        if (client.isRemoteVersionAtLeastFive()) {
            sendInfoBeforeAuthentication();
        } else {
            showDialog();
        }
    }

    /**
     * No wait dialog in front of the consent dialog: the person could not answer it.
     */
    @Override
    protected void onAwait(SessionCleaner instance) {
        // For older partners the constructor has already built the dialog before create calls
        // startAuthentication, so the wait dialog is skipped.
        if (dialog == null)
            super.onAwait(instance);
    }

    @Override
    protected void onLicenseAccepted() {
        showDialog();
    }

    /**
     * Authenticate commands are ignored; only the user's answer decides the outcome.
     */
    @Override
    protected void onAuthenticate(DecodedCommand cmd) {
    }

    @Override
    public void reset() {
        super.reset();

        // The field is cleared before dismiss, so any call back into reset during dismiss finds no
        // dialog.
        final DialogBuilder dlg = dialog;
        dialog = null;
        if (dlg != null) {
            dlg.dismiss();
        }

        // Drops both listeners, each of which holds a reference to this authenticator.
        m_OverrideUserAuthDialogPositive = null;
        m_OverrideUserAuthDialogNegative = null;
    }

    private void showDialog() {
        // a wait dialog shown before the partner's info (version 5 or later) gives way to it
        SessionCleaner.getInstance().dismiss();
        buildDialog();
    }

    private void buildDialog() {
        BaseSession sessionProperties = SessionManager.getInstance().getSessionProperties();
        MessageBus manager = DialogManager.getMessageBus();
        dialog = manager.createDialog();
        dialog.setCancelable(false);

        final int TittleID = AppResources.Strings.qs_incomingRemoteSupportConnectionTitle;
        final int TextID = AppResources.Strings.qs_incomingRemoteSupportConnectionMessage;
        dialog.setTitle(TittleID);
        dialog.setMessage(TVApplication.formatString(TextID, new Object[]{sessionProperties.getDisplayName()}));

        dialog.setPositiveButton(AppResources.Strings.qs_allow);
        dialog.setNegativeButton(AppResources.Strings.qs_deny);

        // the listener fields are looked up by name
        manager.addDialogEvent(this, new DialogEvent("m_OverrideUserAuthDialogPositive", dialog.getDialogId(), DialogEvent.DialogEventType.Positive));
        manager.addDialogEvent(this, new DialogEvent("m_OverrideUserAuthDialogNegative", dialog.getDialogId(), DialogEvent.DialogEventType.Negative));

        dialog.show();
    }

    /**
     * These field names must match the strings passed to addDialogEvent in buildDialog.
     */
    public DialogListener m_OverrideUserAuthDialogNegative = new RejectClickListener(this);
	public DialogListener m_OverrideUserAuthDialogPositive = new ThreadPoolDispatcher(this);
	
	final void acceptConnection() {
		// 1 is the allow answer sent to the partner; rejectConnection sends 0.
		sendAuthenticated(1);
		Logging.info("Login", "user accepted connection");
        client.setAuthenticated(AuthResult.AuthOk);
    }
	
	final void rejectConnection() {
		sendAuthenticated(0);
		Logging.error("Login", "user rejected connection");
        client.setAuthenticated(AuthResult.AuthDenied);
    }
}
