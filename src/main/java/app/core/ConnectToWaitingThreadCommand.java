/*
 * Encodes a connect request for the waiting-thread command id. It writes the request id, session
 * id, key payload, connection type and options inherited from RequestConnectPacket, then rotates
 * the body with MessageCrypto.rotateLeft.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ConnectToWaitingThreadCommand extends RequestConnectPacket {

	public ConnectToWaitingThreadCommand(int requestId, int sessionId, byte[] key, ConnectionType type, int options) {
		super(requestId, sessionId, key, type, options);
	}

	@Override
	public IncomingPacket encode() {
        // The body is fixed at 48 bytes, so fields that need more space make the puts throw
        // BufferOverflowException.
        IncomingPacket cmd = MessageFactory.createWithBuffer(CommandId.CMD_CONNECTTOWAITINGTHREAD, 48);
        ByteBuffer bb = ByteBuffer.wrap(cmd.getData());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(requestId);
        bb.putInt(sessionId);
        bb.put(payload);
        bb.put(connectionType.getValue());
        bb.putInt(options);
        MessageCrypto.rotateLeft(cmd);
        return cmd;
	}
}
