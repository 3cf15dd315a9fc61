package app.core;

class StandardDialogCallback implements DialogListener {

    final DialogUtils dialogUtils;

    StandardDialogCallback(final DialogUtils dialogUtils) {
        this.dialogUtils = dialogUtils;
    }

    @Override
    public void onResult(final DialogBuilder dialog) {
        final MessageBus dialogManager = DialogManager.getPlatform();
        final DialogEvent event = new DialogEvent("standardEventDialogNegative", dialog.getResult(), DialogEvent.DialogEventType.Negative);
        dialogManager.addListener(dialogUtils, event);
        dialog.dismiss();
    }
}
