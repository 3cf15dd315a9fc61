/*
 * Declares what a session offers: sending commands and timeout messages, connection state and
 * disconnect, and access to its remote-control, file-transfer, access-control and
 * commercial-use-warning parts.
 */
package app.core;

public abstract interface Session
{
  public abstract boolean sendCommand(DecodedCommand command, boolean checkRemoteControlActive);

  public abstract boolean sendMessage(SessionTimeoutReason reason);

  public abstract boolean isConnected();

  public abstract void disconnect();

  public abstract RemoteSettings getRemoteControl();

  public abstract SessionInfo getFileTransfer();

  public abstract AccessControl getAccessControl();

  public abstract CommercialUseWarning getCommercialUseWarning();
}
