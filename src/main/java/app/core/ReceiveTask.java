package app.core;

/**
 * Accepts the connection on the owner's taskOwner.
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
    owner.taskOwner.acceptConnection();
  }
}
