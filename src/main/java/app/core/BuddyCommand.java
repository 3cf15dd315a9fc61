/*
 * Wraps an opaque buddy payload and picks the plain or encrypted command id from one flag. encode
 * prepends a 24-byte header: a zero byte, 3 skipped bytes, the client id and 16 skipped bytes. The
 * body is rotated only for the encrypted type, and decoding reverses the rotation only in that
 * case.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BuddyCommand implements Command2 {

	private final int clientId;
	public final byte[] payload;
    public final boolean encrypted;

    /**
	 * Create a Buddy Command from a {@link Command2}
	 */
	public BuddyCommand(Command2 cmd) {
		this.clientId = 0;
        this.encrypted = cmd.getType() == CommandId.CMD_BUDDY_ENCRYPTED;
        if(encrypted) {
            MessageCrypto.rotateRight(cmd);
        }
        // The payload here is the whole body, header included, and clientId is left 0 rather than
        // read from it.
        this.payload = cmd.getData();
	}

    public BuddyCommand(byte[] payload, boolean encrypt) {
        this.clientId = ClientInfo.getInstance().getClientId();
        this.payload = payload;
        this.encrypted = encrypt;
    }

	@Override
	public final Command2 encode() {
		// The size is the 24 header bytes plus the payload, so a 10-byte payload gives a 34-byte
		// body.
		Command2 cmd = MessageFactory.createWithBuffer(encrypted ? CommandId.CMD_BUDDY_ENCRYPTED : CommandId.CMD_BUDDY, 24 + payload.length);
        ByteBuffer bb = ByteBuffer.wrap(cmd.getData());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte)0);
        ((Buffer) bb).position(bb.position() + 3); //RESERVED
        bb.putInt(clientId);
        ((Buffer) bb).position(bb.position() + 16); //RESERVED

        bb.put(payload);

        if(encrypted) {
            MessageCrypto.rotateLeft(cmd);
        }
            
        return cmd;
	}
}
