package app.core;

public class EncryptionRequestFailedCommand implements ProtocolCommand {

	@Override
	public Command2 encode() {
		return MessageFactory.createWithBuffer(CommandType.CMD_ENCRYPTIONREQUESTFAILED, 0);
	}

}
