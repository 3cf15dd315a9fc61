package app.core;

import com.ixnevan.corelib.logging.Logging;

class ConnectAttemptTask implements Runnable
{
  final CommandHandler owner;
  final SessionManager listener;

  ConnectAttemptTask(CommandHandler commandHandler, SessionManager negotiationHelper)
  {
    owner = commandHandler;
    listener = negotiationHelper;
  }

  @Override
  public void run()
  {
    owner.setSession(NegotiationHelper.create(owner));
    // If encryption fails to start, reports Disconnected, shuts the connection manager down when
    // one is set, and raises ERROR_ENCRYPTION.
    if (!owner.startEncryption())
    {
      Logging.error("CCommandHandler", "abort connection attempt - es failed");
      owner.handleConnectionStatus(Connection2.ResultCode.Disconnected);
      ConnectionManager cm = owner.connectionManager;
      if (cm != null)
      {
        cm.shutdown();
      }
      listener.handleConnectionEvent(listener.getSessionId(), ConnectionEvents.ConnectionEvent.ERROR_ENCRYPTION);
      return;
    }
    owner.setupEncryptionPrimary();
  }
}
