/*
 * Builds a stream header from a packet: data-stream packets are decoded from their little-endian
 * payload, while other packets take their status from a TimedRange header or fall back to
 * defaults.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataStreamHeader
{
  public final short flags;
  public final SequenceNumber status;
  public final int length;

  public DataStreamHeader(IncomingPacket cmd) throws Command2.CommandException
  {
    if (cmd.getType() == Command2.CommandId.CMD_DATA_STREAM)
    {
      byte[] array = cmd.getData();
      ByteBuffer buffer = ByteBuffer.wrap(array);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      try
      {
        // first field is skipped
        buffer.getShort();

        flags = buffer.getShort();
        status = new SequenceNumber(buffer.getInt() & 0xFFFFFFFF);
        length = buffer.getInt();
      }
      catch (BufferUnderflowException e)
      {
        // The 12 matches the bytes read: 2 skipped, 2 flags, 4 status, 4 length.
        throw new Command2.CommandException(array.length, 12);
      }
    }
    else
    {
      RenderState header = cmd.getHeader();
      if (header != null && (header instanceof TimedRange))
      {
        TimedRange timedRange = (TimedRange) header;
        // Length -1 sets timed-range headers apart from the 0 used below.
        length = -1;
        status = timedRange.getStart();
      }
      else
      {
        length = 0;
        status = SequenceNumber.NULL_VALUE;
      }
      flags = 0;
    }
  }
}
