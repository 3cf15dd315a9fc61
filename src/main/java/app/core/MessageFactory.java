/*
 * Static factories that build an IncomingPacket for a command ID. They can also attach a
 * render-state header, a payload, or a zero-filled buffer of a given size.
 */
package app.core;

public class MessageFactory
{
  public static final IncomingPacket create(Command2.CommandId connectionTag)
  {
    return new IncomingPacket(connectionTag);
  }

  public static final IncomingPacket createWithHeader(Command2.CommandId connectionTag, RenderState header)
  {
    IncomingPacket local = new IncomingPacket(connectionTag);

    local.setHeader(header);

    return local;
  }

  public static final IncomingPacket createWithPayload(Command2.CommandId connectionTag, RenderState header, byte[] data)
  {
    IncomingPacket local = new IncomingPacket(connectionTag);

    local.setHeader(header);

    local.setData(data);

    return local;
  }

  /**
   * A size of 0 or less leaves the data unset rather than attaching an empty array.
   */
  public static final IncomingPacket createWithBuffer(Command2.CommandId connectionTag, int size)
  {
    IncomingPacket local = new IncomingPacket(connectionTag);

    if(size > 0)
    {
      local.setData(new byte[size]);
    }

    return local;
  }
}
