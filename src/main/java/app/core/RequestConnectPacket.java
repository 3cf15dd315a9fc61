package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Layout, little-endian: requestId 4, sessionId 4, payload 35, type 1, options 4. That gives
 * 4+4+35+1+4 = 48 bytes.
 */
public class RequestConnectPacket implements Command2 {

    public final int requestId;
    public final int sessionId;
    public final byte[] payload;
    public final ConnectionType connectionType;
    public final int options;

    public RequestConnectPacket(final IncomingPacket packet) throws Command2.CommandException {
        MessageCrypto.rotateRight(packet);
        final byte[] data = packet.getData();
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            this.requestId = buffer.getInt();
            this.sessionId = buffer.getInt();
            this.payload = new byte[35];
            buffer.get(this.payload);
            // An unknown type byte makes fromValue throw IllegalArgumentException. That is not
            // turned into a CommandException.
            this.connectionType = ConnectionType.fromValue(buffer.get());
            this.options = buffer.getInt();
        } catch (BufferUnderflowException ex) {
            // Any body shorter than 48 bytes ends here.
            throw new Command2.CommandException(data.length, 48);
        }
    }

    /**
     * Uses this client's id as requestId and a zero-filled 35-byte payload.
     */
    public RequestConnectPacket(final int sessionId, final int options) {
        this.requestId = ClientInfo.getInstance().getClientId();
        this.sessionId = sessionId;
        this.payload = new byte[35];
        this.connectionType = ConnectionType.TEAMVIEWER_CLASSIC;
        this.options = options;
    }

    public RequestConnectPacket(final int sessionId, final int options, final ConnectionType connectionType) {
        this.requestId = ClientInfo.getInstance().getClientId();
        this.sessionId = sessionId;
        this.payload = new byte[35];
        this.connectionType = connectionType;
        this.options = options;
    }

    /**
     * payload must be exactly 35 bytes. A shorter one shifts the type and options in encode(), and
     * a longer one overflows the 48-byte buffer.
     */
    public RequestConnectPacket(final int requestId, final int sessionId, final byte[] payload, final ConnectionType connectionType, final int options) {
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.payload = payload;
        this.connectionType = connectionType;
        this.options = options;
    }

    @Override
    public IncomingPacket encode() {
        final IncomingPacket packet = MessageFactory.createWithBuffer(Command2.CommandId.CMD_REQUESTCONNECT, 48);
        final ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(this.requestId);
        buffer.putInt(this.sessionId);
        buffer.put(payload);
        buffer.put(this.connectionType.getValue());
        buffer.putInt(this.options);
        MessageCrypto.rotateLeft(packet);
        return packet;
    }

    public enum ConnectionType {
        TEAMVIEWER_CLASSIC(0),
        VPN(1),
        MEETING_PARTICIPANT(2),
        MEETING_PRESENTER(3),
        INVITED_SUPPORTER(4),
        INSTANT_SUPPORT(5);

        final byte value;

        private ConnectionType(final int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Linear search over all constants. Any byte outside 0..5 throws.
         */
        public static ConnectionType fromValue(final byte value) {
            for (Iterator<ConnectionType> typeIterator = Arrays.asList(values()).iterator(); typeIterator.hasNext();) {
                final ConnectionType connectionType = typeIterator.next();
                if (connectionType.getValue() == value)
                    return connectionType;
            }
            throw new IllegalArgumentException();
        }
    }

}
