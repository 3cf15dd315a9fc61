package app.core;

/**
 * Shows the file transfer's file-exists dialog when this runnable runs.
 */
class ReleaseRunnable
  implements Runnable
{
  final SessionFiletransfer fileTransfer;

  ReleaseRunnable(SessionFiletransfer paramFiletransfer)
  {
    this.fileTransfer = paramFiletransfer;
  }

  @Override
  public void run()
  {
    fileTransfer.dialogBuilder.show();
  }
}
