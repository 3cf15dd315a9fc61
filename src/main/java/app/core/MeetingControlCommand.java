/*
 * Wraps an opaque meeting-control payload as a Command2. The packet constructor applies
 * MessageCrypto.rotateRight to the incoming packet and copies its bytes. encode allocates a
 * CMD_MEETING_CONTROL packet of the payload's length, writes the bytes and applies
 * MessageCrypto.rotateLeft. Equality and hash code follow the payload contents.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MeetingControlCommand implements Command2
{
    public final byte[] data;

    public MeetingControlCommand(byte[] data)
    {
        // The array is kept by reference, so later changes made by the caller show through in
        // encode and equals.
        this.data = data;
    }

    public MeetingControlCommand(IncomingPacket incomingPacket) throws Command2.CommandException
    {
        byte[] data;

        // The rotation is applied to the packet before its data is read, so the copy holds the
        // rotated bytes.
        MessageCrypto.rotateRight(incomingPacket);

        data = incomingPacket.getData();

        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        try
        {
            // The copy is sized to the whole buffer, so get reads exactly data.length bytes.
            // CommandException would report that length as both values.
            this.data = new byte[data.length];
            buffer.get(this.data);
        }
        catch (BufferUnderflowException e)
        {
            throw new CommandException(data.length, data.length);
        }
    }

    @Override
    public IncomingPacket encode()
    {
        IncomingPacket packet = MessageFactory.createWithBuffer(Command2.CommandId.CMD_MEETING_CONTROL, data.length);

        ByteBuffer byteBuffer = ByteBuffer.wrap(packet.getData());
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(this.data);

        MessageCrypto.rotateLeft(packet);

        return packet;
    }

    @Override
    public boolean equals(Object o)
    {
        if ((o instanceof MeetingControlCommand))
        {
            MeetingControlCommand command = (MeetingControlCommand)o;
            if (this.data.length == command.data.length)
            {
                for (int i = 0; i < this.data.length; i++)
                {
                    if (this.data[i] != command.data[i])
                    {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        // This class extends only Object, so any other type falls through to identity comparison
        // and gets false here.
        return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode agrees with the element-by-element equals above.
        return Arrays.hashCode(this.data);
    }
}
