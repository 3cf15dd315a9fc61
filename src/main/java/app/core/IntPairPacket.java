/*
 * Carries two ints as an 8-byte little-endian payload. One constructor reads them from a received
 * command after MessageCrypto.rotateRight. encode writes them into a new CMD_DATA3_ACKPACKET
 * command and then applies MessageCrypto.rotateLeft.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntPairPacket implements Command2
{
    public final int first;
    public final int second;

    public IntPairPacket(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    public IntPairPacket(Command2 cmd) throws ProtocolDataException
    {
        MessageCrypto.rotateRight(cmd);
        byte[] data = cmd.getData();

        ByteBuffer in = ByteBuffer.wrap(data);
        in.order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            this.first = in.getInt();
            this.second = in.getInt();
        }
        catch (BufferUnderflowException e)
        {
            // A payload shorter than 8 bytes is reported with its actual length against the 8
            // required; bytes past the first 8 are ignored.
            throw new ProtocolDataException(data.length, 8);
        }
    }

    @Override
    public Command2 encode()
    {
        Command2 cmd = MessageFactory.createWithBuffer(CommandId.CMD_DATA3_ACKPACKET, 8);
        ByteBuffer bb = ByteBuffer.wrap(cmd.getData());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(first);
        bb.putInt(second);
        MessageCrypto.rotateLeft(cmd);
        return cmd;
    }
}
