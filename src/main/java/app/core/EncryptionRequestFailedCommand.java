/*
 * Builds the encryption-request-failed command with a zero-length data buffer.
 */
package app.core;

public class EncryptionRequestFailedCommand implements Command2 {

	@Override
	public Command2 encode() {
		return MessageFactory.createWithBuffer(CommandId.CMD_ENCRYPTIONREQUESTFAILED, 0);
	}

}
