package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wire form is four little-endian ints, 16 bytes, in field order.
 */
public class ResendPacketsCommand implements Command2 {

    public final int startSequence;
    public final int endSequence;
    public final int extra;
    public final int count;

    public ResendPacketsCommand(final int startSequence, final int endSequence, final int extra, final int count) {
        this.startSequence = startSequence;
        this.endSequence = endSequence;
        this.extra = extra;
        this.count = count;
    }

    public ResendPacketsCommand(final IncomingPacket packet) throws Command2.CommandException {
        // Mirrors encode(), which applies rotateLeft after writing. It runs before any field is
        // read.
        MessageCrypto.rotateRight(packet);
        final byte[] data = packet.getData();
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            this.startSequence = buffer.getInt();
            this.endSequence = buffer.getInt();
            this.extra = buffer.getInt();
            this.count = buffer.getInt();
        } catch (BufferUnderflowException ex) {
            // Fewer than 16 bytes is reported as (actual length, 16). Bytes past 16 are ignored.
            throw new Command2.CommandException(data.length, 16);
        }
    }

    @Override
    public IncomingPacket encode() {
        final IncomingPacket packet = MessageFactory.createWithBuffer(Command2.CommandId.CMD_DATA3_RESENDPACKETS, 16);
        final ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(this.startSequence);
        buffer.putInt(this.endSequence);
        buffer.putInt(this.extra);
        buffer.putInt(this.count);
        // Applied after all four ints are written, so the whole 16-byte body is transformed.
        MessageCrypto.rotateLeft(packet);
        return packet;
    }

}
