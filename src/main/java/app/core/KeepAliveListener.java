/*
 * Handles packets that arrive on the keep-alive connection. A failed result restarts the
 * keep-alive. Successful packets are sorted by command type: some are ignored, identify triggers a
 * router ping, and buddy and connect-request packets are parsed and handed to the
 * KeepAliveManager.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class KeepAliveListener
  implements Connection2.ConnectionListener
{
  final KeepAliveManager owner;
  
  KeepAliveListener(KeepAliveManager paramKeepAliveManager)
  {
    this.owner = paramKeepAliveManager;
  }
  
  @Override
  public void onPacket(Connection2.ResultCode result, IncomingPacket packet, Connection2 connection)
  {
    // All handling runs under the manager's monitor, so it is serialized with other code that
    // synchronizes on the manager.
    synchronized (this.owner)
    {
      // Any result other than Ok restarts the keep-alive, and the packet is not read.
      if (result != Connection2.ResultCode.Ok)
      {
        this.owner.restartKeepAlive();
        return;
      }
      Command2.CommandId localCommandId = packet.getType();
      try
      {
        switch (localCommandId)
        {
        // These types are consumed without logging.
        case CMD_KEEPALIVEBEEP: 
        case CMD_DISCONNECT: 
        case CMD_SESSIONID: 
          return;
        case CMD_IDENTIFY: 
          Logging.info("KeepAlive", "received CMD_IDENTIFY id=" + new IdentifyPacket(packet).field1);
          this.owner.sendRouterPing();
          return;
        case CMD_BUDDY: 
        case CMD_BUDDY_ENCRYPTED: 
          this.owner.handleReceivedPacket(new BuddyCommand(packet));
          return;
        case CMD_REQUESTCONNECT: 
          this.owner.handleIncomingRequest(new RequestConnectPacket(packet));
          return;
        }
      }
      catch (Command2.CommandException localCommandException)
      {
        Logging.error("KeepAlive", "processCCommand " + localCommandId + " " + localCommandException.getMessage());
        return;
      }
      // Reached only for types that have no case in the switch.
      Logging.warning("KeepAlive", "received unexpected command type " + localCommandId);
    }
  }
}
