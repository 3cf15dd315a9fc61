package app.core;

public class UdpHeartbeatCommand implements Command2 {

	@Override
	public Command2 encode() {
		return MessageFactory.create(CommandType.CMD_UDP_HEARTBEAT);
	}

}
