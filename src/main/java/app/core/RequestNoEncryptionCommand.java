package app.core;

/**
 * TO be sent, if no encryption is desired
 */
public class RequestNoEncryptionCommand implements Command2 {

	@Override
	public Command2 encode() {
		return MessageFactory.createWithBuffer(CommandId.CMD_REQUESTNOENCRYPTION, 1);
	}

}
