/*
 * Builds a UDP heartbeat command via MessageFactory.create, writing no body.
 */
package app.core;

public class UdpHeartbeatCommand implements Command2 {

	@Override
	public Command2 encode() {
		return MessageFactory.create(CommandId.CMD_UDP_HEARTBEAT);
	}

}
