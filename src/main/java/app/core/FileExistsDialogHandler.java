/*
 * Handles the positive answer of the file-exists dialog. It sets the owner's dialogResult to 1
 * before waking a thread waiting on dialogLock, so the waiter sees the result, then unregisters
 * the fileExistsOverride event and dismisses the dialog.
 */
package app.core;

class FileExistsDialogHandler implements DialogListener {

    FileExistsDialogHandler(SessionFiletransfer host) {
        owner = host;
    }

    @Override
    public void onResult(DialogBuilder dialog) {
        owner.dialogResult = 1;
        synchronized (owner.dialogLock) {
            owner.dialogLock.notify();
        }

        MessageBus platformManager = DialogManager.getMessageBus();
        DialogEvent dialogEvent = new DialogEvent("fileExistsOverride", dialog.getDialogId(), DialogEvent.DialogEventType.Positive);
        platformManager.removeDialogEvent(owner, dialogEvent);

        dialog.dismiss();
    }

    final SessionFiletransfer owner;
}
