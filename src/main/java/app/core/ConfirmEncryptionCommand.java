package app.core;

public class ConfirmEncryptionCommand implements ProtocolCommand {

	@Override
	public Command2 encode() {
		return MessageFactory.createWithBuffer(CommandType.CMD_CONFIRMENCRYPTION, 0);
	}

}
