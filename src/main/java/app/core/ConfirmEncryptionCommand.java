/*
 * Builds the encryption confirmation command with a zero-length data buffer.
 */
package app.core;

public class ConfirmEncryptionCommand implements Command2 {

	@Override
	public Command2 encode() {
		return MessageFactory.createWithBuffer(CommandId.CMD_CONFIRMENCRYPTION, 0);
	}

}
