package app.core;

class FileExistsResumeListener
  implements DialogListener
{
  final SessionFiletransfer owner;
  
  FileExistsResumeListener(SessionFiletransfer paramSessionFiletransfer)
  {
    this.owner = paramSessionFiletransfer;
  }
  
  @Override
  public void onResult(DialogBuilder paramDialogBuilder)
  {
    // The result is stored before the notify, so the thread waiting on dialogLock finds 2 when it
    // wakes.
    this.owner.dialogResult = 2;
    
    synchronized (this.owner.dialogLock)
    {
      this.owner.dialogLock.notify();
    }
    
    DialogManager.getMessageBus().removeDialogEvent(this.owner, new DialogEvent("fileExistsResume", paramDialogBuilder.getDialogId(), DialogEvent.DialogEventType.Neutral));
    paramDialogBuilder.dismiss();
  }
}
