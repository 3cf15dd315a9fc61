package app.core;

/**
 * Defers releasing the file transfer's controller until this runnable runs.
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
    fileTransfer.controller.release();
  }
}
