package app.core;

public class KeepAliveBeepCommand implements ProtocolCommand {

	@Override
	public Command2 encode() {
		return MessageFactory.create(CommandType.CMD_KEEPALIVEBEEP);
	}

}
