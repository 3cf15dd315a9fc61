/*
 * Frames an encoded command as a little-endian buffer: an 8-byte header ending in the command's
 * type byte and a 16-bit payload length, followed by the payload.
 */
package app.core;
import app.core.Command2.CommandId;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//
// returns a serialized command packet.
//
public class SerializedPacket {
    private IncomingPacket body;
    private short sequence;

    public final CommandId getType() {
        return body.getType();
    }

    public final ByteBuffer toBuffer() {
        byte[] rawData = body.getData();
        int size = 0;
        if (rawData != null) {
            size = rawData.length;
        }
        // The 8 extra bytes are the header: 2 for the sequence, 1 zero byte, 2 for the constant, 1
        // for the type and 2 for the length; e.g. a 10-byte payload gives an 18-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(size + 8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort(sequence);
        buffer.put((byte) 0);
        buffer.putShort((short) 9239);

        buffer.put(getType().getCodeByte());
        buffer.putShort((short) size);
        if (size > 0) {
            buffer.put(rawData);
        }
        ((Buffer) buffer).flip();
        return buffer;
    }

    public SerializedPacket(Command2 command, short sequence) {
        body = (IncomingPacket) command.encode();
        this.sequence = sequence;
    }

    public static final short addShorts(int arg0, int arg1) {
        // Adds with 16-bit wraparound, e.g. 65535 + 1 gives 0.
        return (short) ((arg0 + arg1) & 0xffff);
    }
}
