/*
 * Reconnect-to-session command with an 8-byte little-endian payload: the length, the session id
 * and the session key, then transformed in place by MessageCrypto.rotateLeft.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReconnectSessionCommand implements Command2 {
    public final short length;	
    public final int sessionKey;
    public final short sessionId;
    
    public ReconnectSessionCommand(short sessionId, int sessionKey)
    {
        // Always 8, the size of the payload written by encode: two shorts plus one int.
        this.length = 8;
        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
    }

    @Override
    public IncomingPacket encode() {
        IncomingPacket p = MessageFactory.createWithBuffer(CommandId.CMD_RECONNECT_TO_SESSION, 8);
        ByteBuffer b = ByteBuffer.wrap(p.getData());
        b.order(ByteOrder.LITTLE_ENDIAN);

        b.putShort(length);
        b.putShort(sessionId);
        b.putInt(sessionKey);
        // Applied after all fields are written, so the returned packet holds the transformed
        // bytes, not the plain layout.
        MessageCrypto.rotateLeft(p);
    
        return p;
    }
}
