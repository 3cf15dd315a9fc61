package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps an encoded packet with a sequence number and the header fields, and serializes it into a
 * little-endian buffer for sending.
 */
public class CommandPacket2 {

    private final short sequence;
    public final IncomingPacket packet;

    public SequenceNumber headerFlags = SequenceNumber.NULL_VALUE;
    public SequenceNumber timestamp = SequenceNumber.NULL_VALUE;
    public SequenceNumber extraFlags = SequenceNumber.NULL_VALUE;
    public byte subType = 0;


    public CommandPacket2(Command2 command, short sequence)
    {
        // Encodes the command first; stream packets then get a header that carries their extra
        // byte, which also becomes subType.
        this.packet = (IncomingPacket) command.encode();

        if(command instanceof StreamPacket)
        {
            StreamPacket streamCmd = (StreamPacket)command;

            packet.setHeader(new TimedRange(packet.getType(), streamCmd.extra));
            subType = streamCmd.extra;
        } else if (command instanceof  MeetingControlCommand)
        {
            // Meeting control commands get a header built with the fixed byte 8.
            packet.setHeader(new TimedRange(packet.getType(), (byte)8));
        }

        this.sequence = sequence;
    }

    /**
     * Wraps an already encoded packet as it is, without changing its header or subType.
     */
    public CommandPacket2(IncomingPacket message, short sequence)
    {
        this.packet = message;
        this.sequence = sequence;
    }

    public final Command2.CommandId getCommandId()
    {
        return packet.getType();
    }

    /**
     * Lays out an 11-byte own header (two ints, a short and a byte), a 5-byte payload header, then
     * the payload. Meeting control packets get 9 more bytes of inner header. For example, a
     * 20-byte payload gives 36 bytes in total, or 45 for meeting control, whose outer length field
     * is then 29 and inner length field 20.
     */
    public final ByteBuffer toBuffer() {
        byte[] buf = packet.getData();
        int bufLen;
        // A packet with no data is sent with only its headers and a length field of 0.
        if (buf != null) {
            bufLen = buf.length;
        } else {
            bufLen = 0;
        }

        boolean isMeetingControl = isMeetingControl(packet.getType());


        int headerLength = 16;

        if (isMeetingControl)
            headerLength +=9;

        ByteBuffer byteBuffer = ByteBuffer.allocate(headerLength + bufLen);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        //the own header
        byteBuffer.putInt(headerFlags.getValue());
        byteBuffer.putInt(timestamp.getValue());
        byteBuffer.putShort (sequence);
        byteBuffer.put(subType);


        //the payload header
        byteBuffer.putShort((short)0x2417);
        // Meeting control packets go out under CMD_UDP_PROTECTED_CCOMMAND, and their real command
        // code moves into the inner header.
        byteBuffer.put(isMeetingControl? Command2.CommandId.CMD_UDP_PROTECTED_CCOMMAND.getCodeByte() : getCommandId().getCodeByte());
        byteBuffer.putShort((short)(bufLen + (isMeetingControl ? 9 : 0)));

        //inner header for meeting control
        if (packet.getType() == Command2.CommandId.CMD_MEETING_CONTROL) {


            byteBuffer.putInt(extraFlags.getValue());
            byteBuffer.putShort((short)0x2417);
            byteBuffer.put(getCommandId().getCodeByte());
            byteBuffer.putShort((short)(bufLen));
        }
        else if (packet.getType() == Command2.CommandId.CMD_DISCONNECT ) {
        }
        if (bufLen > 0) {
            byteBuffer.put(buf);
        }
        ((Buffer) byteBuffer).flip();
        return byteBuffer;
    }

    final boolean isMeetingControl(Command2.CommandId command)
    {
        return command == Command2.CommandId.CMD_MEETING_CONTROL;
    }
}
