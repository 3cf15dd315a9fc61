/*
 * Positive-button handler of the low-memory dialog. It removes its event registration, dismisses
 * the dialog and then leaves the session.
 */
package app.core;

class LowMemoryDialogListener implements DialogListener {
    final SessionActivity host;

    LowMemoryDialogListener(SessionActivity host) {
        this.host = host;
    }

    @Override
    public void onResult(DialogBuilder dialog) {
        MessageBus platform = DialogManager.getMessageBus();
        platform.removeDialogEvent(host, new DialogEvent("lowOnMemoryDialogPositive", dialog.getDialogId(), DialogEvent.DialogEventType.Positive));
        dialog.dismiss();
        host.leaveSession();
    }
}
