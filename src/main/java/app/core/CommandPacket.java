package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One numbered data packet of a session (CMD_DATA4). Wire form, little-endian and rotated like the
 * other commands: packet id (4), id of the last packet received from the partner (4), flags (1,
 * bit 0 = encrypted payload), channel (1, bit 3 = deflate-compressed), then the payload.
 */
public class CommandPacket implements Command2
{
    private static final int HEADER_SIZE = 4 + 4 + 1 + 1;

    /** Packet id, counted up by the sender from 1. */
    public final int packetId;
    /** Id of the last packet the sender has received (its acknowledgement). */
    public final int ackId;
    public final byte flags;
    public final byte channel;
    public final byte[] data;

    public CommandPacket(int packetId, int ackId, byte[] payload, boolean encrypted)
    {
        this.packetId = packetId;
        this.ackId = ackId;
        this.flags = (byte)(encrypted ? 1 : 0);
        this.channel = 0;
        this.data = payload;
    }

    public CommandPacket(IncomingPacket packet) throws CommandException
    {
        MessageCrypto.rotateRight(packet);
        byte[] src = packet.getData();
        if (src == null || src.length < HEADER_SIZE)
        {
            throw new CommandException(src == null ? 0 : src.length, HEADER_SIZE);
        }
        ByteBuffer buffer = ByteBuffer.wrap(src);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            packetId = buffer.getInt();
            ackId = buffer.getInt();
            flags = buffer.get();
            channel = buffer.get();
            data = new byte[buffer.remaining()];
            buffer.get(data);
        }
        catch (BufferUnderflowException e)
        {
            throw new CommandException(src.length, HEADER_SIZE);
        }
    }

    public final byte getFlags()
    {
        return flags;
    }

    public final byte getChannel()
    {
        return channel;
    }

    public final byte[] getPayload()
    {
        return data;
    }

    @Override
    public IncomingPacket encode()
    {
        int length = data == null ? 0 : data.length;
        IncomingPacket packet = MessageFactory.createWithBuffer(Command2.CommandId.CMD_DATA4, HEADER_SIZE + length);
        ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(packetId);
        buffer.putInt(ackId);
        buffer.put(flags);
        buffer.put(channel);
        if (length > 0)
        {
            buffer.put(data);
        }
        MessageCrypto.rotateLeft(packet);
        return packet;
    }
}
