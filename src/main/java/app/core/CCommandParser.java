/*
 * Splits an incoming byte stream into packets in three stages: a two-byte magic code, then a
 * header whose length and layout the magic selects, then an optional payload. The stage and the
 * values read so far persist across readMessage calls, so a call that lacks bytes returns null and
 * the next call resumes at the same stage. reset() goes back to the magic stage after each packet.
 * Magic 12305 selects a 22-byte header and runs the ready callback, 9239 selects a 3-byte header,
 * and any other value throws.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.security.InvalidParameterException;

public class CCommandParser extends PacketParser
{

  protected short magic;
  protected int dataLength;
  protected int headerLength;
  /**
   * Starts as EmptyHeader.INSTANCE; only the 22-byte format replaces it with the four ints read
   * from the header.
   */
  protected RenderState header;
  protected Command2.CommandId commandId;
  private Runnable readyCallback = null;
  protected CCommandParser.ParserState state;

  public CCommandParser()
  {
    this.reset();
  }

  public final void setCallback(Runnable callback)
  {
    readyCallback = callback;
  }

  @Override
  public final void reset()
  {
    magic = 0;
    commandId = Command2.CommandId.UnkwownCommandType;
    dataLength = 0;
    headerLength = 0;
    header = EmptyHeader.INSTANCE;
    state = CCommandParser.ParserState.ReadMagicCode;
  }

  @Override
  public final IncomingPacket readMessage()
  {
    byte[] data;
    IncomingPacket packet;
    readLoop:
    while (true)
    {
      switch (state)
      {
        case ReadMagicCode:
          if (hasBytes(2))
          {
            magic = (short)(readUnsignedShort() & 0xFFFF);
            // Sets headerLength, which the header stage waits for; on an unknown code it throws
            // before the state changes.
            processMagic();
            state = CCommandParser.ParserState.ReadHeader;
            break;
          }
          return null;

        case ReadHeader:
          break;

        case ReadData:
          break readLoop;
        default:
          continue;
      }

      // Waits until the whole header is buffered, so parseHeader never reads a partial header.
      if (!hasBytes(headerLength))
      {
        return null;
      }

      parseHeader();
      // A packet with zero data length is built from the header alone and returned without
      // entering the data stage.
      if (dataLength == 0)
      {
        packet = MessageFactory.createWithHeader(commandId, header);
        reset();
        return packet;
      }

      state = CCommandParser.ParserState.ReadData;
      break;
    }

    // Reached only in the data stage; returns null until all dataLength bytes are available.
    if (hasBytes(dataLength))
    {
      data = readBytes(dataLength);
      packet = MessageFactory.createWithPayload(commandId, header, data);
      reset();
      return packet;
    }
    return null;
  }

  private void processMagic()
  {
    if (magic == 12305)
    {
      Runnable r = readyCallback;
      if (r != null)
      {
        r.run();
      }
      // 22 = 2-byte command + 4-byte length + four 4-byte ints (session, source, destination,
      // sequence).
      headerLength = 22;
    }
    else if (magic == 9239)
    {
      // 3 = one command byte + 2-byte length.
      headerLength = 3;
    }
    else
    {
      throw new InvalidParameterException("invalid magic code " + magic);
    }
  }

  protected final void parseHeader()
  {
    if (magic == 12305)
    {
      parseV2Header();
    }
    else if (magic == 9239)
    {
      parseLegacyHeader();
    }
    else
    {
      throw new InvalidParameterException("invalid magic code " + magic);
    }

  }

  private void parseLegacyHeader()
  {
    byte cmd = readByte();
    commandId = Command2.CommandId.fromByte(cmd);
    // Unknown ids are only logged; the length is still read, so the payload is consumed and the
    // stream stays aligned.
    if (commandId == Command2.CommandId.UnkwownCommandType)
    {
      Logging.error("CCommandParser", "Unknown CCommand " + cmd);
    }
    dataLength = readUnsignedShort();
  }

  private void parseV2Header()
  {
    short cmd = (short)(readUnsignedShort() & 0xFFFF);
    commandId = Command2.CommandId.fromShort(cmd);
    if (commandId == Command2.CommandId.UnkwownCommandType)
    {
      Logging.error("CCommandParser", "Unknown CCommand " + cmd);
    }
    dataLength = readInt();
    // readInt is signed, so a length with the top bit set arrives negative and is rejected here.
    if (dataLength < 0)
    {
      throw new InvalidParameterException("invalid data length " + dataLength);
    }
    int sessionid = readInt();
    int src = readInt();
    int dst = readInt();
    int seq = readInt();
    header = new IntQuad(sessionid, src, dst, seq);
  }

  enum ParserState
  {
    ReadMagicCode, ReadHeader, ReadData
  }
}
