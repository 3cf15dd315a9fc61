package app.core;

class StandardDialogCallback implements DialogListener {

    final DialogUtils dialogUtils;

    StandardDialogCallback(final DialogUtils dialogUtils) {
        this.dialogUtils = dialogUtils;
    }

    @Override
    public void onResult(final DialogBuilder dialog) {
        final DialogManager dialogManager = DialogManager.getInstance();
        final DialogEvent event = new DialogEvent("standardEventDialogNegative", dialog.getResult(), DialogEvent.DialogEventType.Negative);
        dialogManager.postEvent(dialogUtils, event);
        dialog.dismiss();
    }
}
