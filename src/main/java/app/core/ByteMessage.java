/*
 * Wraps a raw byte payload as a CMD_MEETING_AUTHENTICATION command. The packet constructor applies
 * MessageCrypto.rotateRight to the incoming packet and then copies all of its data bytes. encode
 * works the other way round: it writes the bytes into a new packet sized to the payload and
 * applies rotateLeft last.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteMessage
  implements Command2
{
  public final byte[] data;
  
  public ByteMessage(byte[] paramArrayOfByte)
  {
    this.data = paramArrayOfByte;
  }
  
  public ByteMessage(IncomingPacket paramIncomingPacket)
    throws Command2.CommandException
  {
    // The rotation runs before getData, so the copied bytes are the rotated ones.
    MessageCrypto.rotateRight(paramIncomingPacket);
    byte[] arrayOfByte = paramIncomingPacket.getData();
    ByteBuffer localByteBuffer = ByteBuffer.wrap(arrayOfByte);
    localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    try
    {
      // The array is sized to the full packet data, so every byte from offset 0 is taken as the
      // payload.
      this.data = new byte[arrayOfByte.length];
      localByteBuffer.get(this.data);
      return;
    }
    catch (BufferUnderflowException localBufferUnderflowException)
    {
      throw new Command2.CommandException(arrayOfByte.length, 0);
    }
  }
  
  @Override
  public IncomingPacket encode()
  {
    // The packet buffer is exactly data.length bytes long, so put fills it completely.
    IncomingPacket localIncomingPacket = MessageFactory.createWithBuffer(Command2.CommandId.CMD_MEETING_AUTHENTICATION, this.data.length);
    ByteBuffer localByteBuffer = ByteBuffer.wrap(localIncomingPacket.getData());
    localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    localByteBuffer.put(this.data);
    // Rotation comes after the bytes are written; this is the reverse of the order in the
    // constructor.
    MessageCrypto.rotateLeft(localIncomingPacket);
    return localIncomingPacket;
  }
}
