/*
 * When a dialog reports its result, builds a Negative "standardEventDialogNegative" event for the
 * dialog's id, removes that event from the dialog message bus for the held DialogUtils, then
 * dismisses the dialog.
 */
package app.core;

class StandardDialogCallback implements DialogListener {

    final DialogUtils dialogUtils;

    StandardDialogCallback(final DialogUtils dialogUtils) {
        this.dialogUtils = dialogUtils;
    }

    @Override
    public void onResult(final DialogBuilder dialog) {
        final MessageBus dialogManager = DialogManager.getMessageBus();
        final DialogEvent event = new DialogEvent("standardEventDialogNegative", dialog.getDialogId(), DialogEvent.DialogEventType.Negative);
        dialogManager.removeDialogEvent(dialogUtils, event);
        dialog.dismiss();
    }
}
