package app.core;

/**
 * Contract for the current connection: sending commands and messages, connection state,
 * disconnect, and per-session helper objects.
 */
public abstract interface Session
{
  public abstract boolean sendCommand(DecodedCommand paramDecodedCommand, boolean paramBoolean);

  public abstract boolean sendMessage(SessionTimeoutReason paramSessionTimeoutReason);

  public abstract boolean isConnected();

  public abstract void disconnect();

  public abstract RemoteSettings getRemoteControl();

  public abstract SessionInfo getFileTransfer();

  public abstract AccessControl getAccessControl();

  public abstract CommercialUseWarning getCommercialUseWarning();
}
