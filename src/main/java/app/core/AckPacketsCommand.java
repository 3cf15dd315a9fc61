/*
 * Carries a pair of UDP acknowledgement sequence numbers as an 8-byte body of two little-endian
 * ints. The decoding constructor applies MessageCrypto.rotateRight before reading. encode writes
 * the same layout and applies rotateLeft last, so the two are mirror steps.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AckPacketsCommand implements Command2 {
    public SequenceNumber firstAck;
    public SequenceNumber secondAck;

    public AckPacketsCommand(Command2 cmd) throws ProtocolDataException {
        MessageCrypto.rotateRight(cmd);
        byte[] data = cmd.getData();
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            firstAck = new SequenceNumber(bb.getInt() & 0xffffffff);
            secondAck = new SequenceNumber(bb.getInt() & 0xffffffff);
            // Trailing bytes are only detected when assertions are enabled; otherwise they are
            // ignored.
            assert bb.remaining() == 0;
        } catch (BufferUnderflowException e) {
            // A body shorter than 8 bytes underflows on either getInt and is reported with its
            // actual length and the expected 4+4.
            throw new ProtocolDataException(data.length, 4+4);
        }
    }

    public AckPacketsCommand(SequenceNumber firstAck, SequenceNumber secondAck) {
        this.firstAck = firstAck;
        this.secondAck = secondAck;
    }

    @Override
    public final Command2 encode() {
        Command2 cmd = MessageFactory.createWithBuffer(CommandId.CMD_UDP_ACKPACKETS, 4+4);
        ByteBuffer bb = ByteBuffer.wrap(cmd.getData());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(firstAck.getValue());
        bb.putInt(secondAck.getValue());

        MessageCrypto.rotateLeft(cmd);
        return cmd;
    }
}
