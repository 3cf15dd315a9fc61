package app.core;

/**
 * Runs one readMessage on the owner's taskOwner.
 */
class ReceiveTask implements Runnable
{
  final ThreadPoolDispatcher owner;

  ReceiveTask(ThreadPoolDispatcher conn)
  {
    owner = conn;
  }

  @Override
  public void run()
  {
    owner.taskOwner.readMessage();
  }
}
