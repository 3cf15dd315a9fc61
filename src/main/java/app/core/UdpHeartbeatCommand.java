package app.core;

public class UdpHeartbeatCommand implements ProtocolCommand {

	@Override
	public Command2 encode() {
		return MessageFactory.create(CommandType.CMD_UDP_HEARTBEAT);
	}

}
