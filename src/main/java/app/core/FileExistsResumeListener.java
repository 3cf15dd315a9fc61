/*
 * Handles the neutral button of the fileExistsResume dialog. It records result 2 on the
 * SessionFiletransfer, wakes one thread waiting on its dialogLock, unregisters the event and
 * dismisses the dialog.
 */
package app.core;

class FileExistsResumeListener
  implements DialogListener
{
  final SessionFiletransfer owner;
  
  FileExistsResumeListener(SessionFiletransfer owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onResult(DialogBuilder dialog)
  {
    // Set before notify, so the woken thread reads 2 as the result.
    this.owner.dialogResult = 2;
    
    synchronized (this.owner.dialogLock)
    {
      this.owner.dialogLock.notify();
    }
    
    DialogManager.getMessageBus().removeDialogEvent(this.owner, new DialogEvent("fileExistsResume", dialog.getDialogId(), DialogEvent.DialogEventType.Neutral));
    dialog.dismiss();
  }
}
