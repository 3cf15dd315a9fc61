/*
 * Carries session mode settings as a 30-byte little-endian body. The fields are session id,
 * partner id, an unused int, flags, a reserved byte, a mode byte, an unused int, timeout and a
 * final int. Decoding rotates the body right and reads the fields in that order; encoding writes
 * them in the same order and rotates left.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SessionModeCommand implements Command2 {

    public final int sessionId;
    public final int partnerId;
    public final int unused1;
    public final int flags;
    public final byte reserved;
    public final byte mode;
    public final int unused2;
    public final int timeout;
    public final int unused3;

    public SessionModeCommand(Command2 cmd) throws ProtocolDataException {
        MessageCrypto.rotateRight(cmd);
        byte[] data = cmd.getData();
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            sessionId = bb.getInt();
            partnerId = bb.getInt();
            unused1 = bb.getInt();
            flags = bb.getInt();
            reserved = bb.get();
            mode = bb.get();
            unused2 = bb.getInt();
            timeout = bb.getInt();
            // Trailing bytes are not checked here, even with assertions enabled.
            unused3 = bb.getInt();
        } catch (BufferUnderflowException e) {
            throw new ProtocolDataException(data.length, 4+4+4+4+1+1+4*3);
        }
    }

    /**
     * unused1, unused2 and reserved are set to 0, while unused3 comes from the caller. mode is
     * narrowed to a byte, so 300 becomes 44.
     */
    public SessionModeCommand(int sessionId, int partnerId, int flags, int mode_, int timeout, int unused3) {
        this.sessionId = sessionId;
        this.partnerId = partnerId;
        this.flags = flags;
        this.reserved = 0;
        this.mode = (byte)mode_;
        this.timeout = timeout;
        this.unused1 = 0;
        this.unused2 = 0;
        this.unused3 = unused3;
    }

    @Override
    public Command2 encode() {
        Command2 cmd = MessageFactory.createWithBuffer(CommandId.CMD_SESSIONMODE, 4+4+4+4 + 1+1 + 4+4+4);
        ByteBuffer bb = ByteBuffer.wrap(cmd.getData());
        bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.putInt(sessionId);
        bb.putInt(partnerId);
        bb.putInt(unused1);
        bb.putInt(flags);
        bb.put(reserved);
        bb.put(mode);
        bb.putInt(unused2);
        bb.putInt(timeout);
        bb.putInt(unused3);

        MessageCrypto.rotateLeft(cmd);
        return cmd;
    }
}
