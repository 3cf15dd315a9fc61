/*
 * Answers the file-exists dialog. It sets the session's dialogResult to 0, wakes one thread
 * waiting on the session's dialogLock, unregisters the "fileExistsSkip" Negative event for this
 * dialog, and dismisses the dialog.
 */
package app.core;

class FileExistsListener implements DialogListener
{
    final SessionFiletransfer session;

    FileExistsListener(SessionFiletransfer session)
    {
        this.session = session;
    }

    @Override
    public void onResult(DialogBuilder dialogBuilder)
    {
        // The result is stored before notify, so the woken thread reads 0.
        session.dialogResult = 0;

        synchronized (session.dialogLock)
        {
            session.dialogLock.notify();
        }
        DialogManager.getMessageBus().removeDialogEvent(session, new DialogEvent("fileExistsSkip", dialogBuilder.getDialogId(), DialogEvent.DialogEventType.Negative));
        dialogBuilder.dismiss();
    }
}
