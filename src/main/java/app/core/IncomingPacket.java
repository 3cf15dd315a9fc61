/*
 * Holds a command packet with a type, an optional payload and a RenderState header, and the
 * header's class picks the wire layout. An IntQuad header gives the V2 layout, and any other
 * header, EmptyHeader.INSTANCE by default, gives V1. getSize and toByteBuffer use the same
 * header-size rule, so getSize equals the size of the buffer that toByteBuffer produces. encode
 * returns the packet itself.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A command packet with an optional header and data.
 */
public class IncomingPacket implements Command2
{
  private RenderState header = EmptyHeader.INSTANCE;
  private byte[] data = null;
  private final Command2.CommandId type;

  protected IncomingPacket(Command2.CommandId cmdType)
  {
    type = cmdType;
  }

  @Override
  public final String toString()
  {
    StringBuilder b = new StringBuilder();
    b.append("CCommand ");
    b.append(isV2() ? "V2" : "V1");
    b.append(" ");
    b.append(type);
    b.append(" len=");
    b.append(data == null ? 0 : data.length);
    return b.toString();
  }

  @Override
  public IncomingPacket encode()
  {
    return this;
  }

  public final Command2.CommandId getType()
  {
    return type;
  }

  public final void setData(byte[] bytesRead)
  {
    data = bytesRead;
  }

  public final byte[] getData()
  {
    return data;
  }

  public final int getSize()
  {
    // V2 is 2+2+4 bytes plus four 4-byte ints, which makes 24. V1 is 2+1+2, which makes 5. A V1
    // packet with 10 data bytes has a size of 15.
    int headersize = isV2() ? 6 * 4 : 5; // ver + id + len + 4 header ints OR ver + id + len
    return headersize + ((data != null) ? data.length : 0);
  }

  public final ByteBuffer toByteBuffer()
  {
    boolean v2 = isV2();
    int headersize = v2 ? 6 * 4 : 5; // ver + id + len + 4 header ints OR ver + id + len
    int datasize = (data != null) ? data.length : 0;
    int size = headersize + datasize;
    ByteBuffer buffer = ByteBuffer.allocate(size);
    // Every multi-byte field is written little-endian.
    buffer.order(ByteOrder.LITTLE_ENDIAN);

    if (v2)
    {
      buffer.putShort((short) 0x3011);
      // The code byte is widened to a short with sign extension, so a code above 127 gets 0xFF as
      // its high byte.
      buffer.putShort((short) type.getCodeByte());
      buffer.putInt(datasize);
      // v2 is true only when the header is an IntQuad, so this cast holds.
      IntQuad hv2 = (IntQuad) header;
      buffer.putInt(hv2.getFirst());
      buffer.putInt(hv2.getSecond());
      buffer.putInt(hv2.getThird());
      buffer.putInt(hv2.getFourth());
    }
    else
    {
      buffer.putShort((short) 0x2417);
      buffer.put(type.getCodeByte());
      // The V1 length field keeps only the low 16 bits of datasize. For example, 70000 is written
      // as 4464.
      buffer.putShort((short) datasize);
    }
    if (data != null && data.length > 0)
    {
      buffer.put(data);
    }
    ((Buffer) buffer).flip();
    return buffer;
  }

  public final void setHeader(RenderState h)
  {
    header = h;
  }

  public final RenderState getHeader()
  {
    return header;
  }

  private boolean isV2()
  {
    return header instanceof IntQuad;
  }
}
