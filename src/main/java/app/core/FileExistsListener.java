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
        // The result is written before notify under dialogLock, so the waiting thread sees 0 when
        // it wakes.
        session.dialogResult = 0;

        synchronized (session.dialogLock)
        {
            session.dialogLock.notify();
        }
        DialogManager.getPlatform().addListener(session, new DialogEvent("fileExistsSkip", dialogBuilder.getResult(), DialogEvent.DialogEventType.Negative));
        dialogBuilder.dismiss();
    }
}
