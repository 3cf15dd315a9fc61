/*
 * Carries command traffic for one session in both directions. Outgoing commands are serialized,
 * optionally encrypted, split into packets no larger than the handler's maximum and handed to a
 * PacketQueue. Incoming packets and acks go into that same queue under a shared lock, and a
 * condition is signalled for waiters after each incoming packet. Received payloads are handled by
 * handleIncoming, which decrypts them, runs protocol-version negotiation while in that state, and
 * then passes the bytes to decodeChannel. decodeChannel inflates compressed channels, buffers
 * bytes per channel and routes each parsed command to the session or its helper.
 */
package app.core;
import app.core.Command2.CommandException;

import com.ixnevan.corelib.logging.Logging;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CmdDataHandler
{
  /**
   * Set by setEncrypted. When true, sendCommand encrypts before sending and marks each packet as
   * encrypted.
   */
  private boolean encrypted = false;
  private final Inflater inflater = new Inflater(false);
  /**
   * Scratch output for the inflater. Compressed data that inflates to more than this size is
   * copied out over several passes.
   */
  private final byte[] buffer = new byte[10000];
  /**
   * Holds one CommandDecoder per channel byte, created on first use, so partial commands on one
   * channel are kept apart from those on other channels.
   */
  private final Map<Byte, CommandDecoder> commandBuffers = new HashMap();
  final ReentrantLock lock = new ReentrantLock();
  /**
   * Signalled by processData after each incoming packet is queued, while the lock is held.
   */
  final Condition dataAvailable = this.lock.newCondition();
  long counter = 0L;
  protected final Thread readerThread = new PacketQueueThread(this);
  final PacketQueue dataProcessor;
  final int mode;
  CommandHandler context;
  final BaseSession transport;

  private CmdDataHandler(CommandHandler commandHandler, BaseSession session, int mode)
  {
    this.context = commandHandler;
    this.dataProcessor = new PacketQueue(commandHandler);
    this.transport = session;
    this.mode = mode;
  }

  /**
   * Chooses the mode by session type: the four remote-support and remote-control property types
   * get mode 0, file transfer gets -1, and any other session yields null, so callers must check
   * for null.
   */
  public static CmdDataHandler create(BaseSession session, CommandHandler commandHandler)
  {
    CmdDataHandler handler = null;
    if (((session instanceof IncomingRemoteSupportProperties)) || ((session instanceof PropertiesInstantSupport)) || ((session instanceof PropertiesRemoteControl)) || ((session instanceof PropertiesIncomingRemoteSupport)))
      handler = new CmdDataHandler(commandHandler, session, 0);
    else if ((session instanceof FiletransferProperties))
      handler = new CmdDataHandler(commandHandler, session, -1);
    return handler;
  }

  public void stop()
  {
    this.readerThread.interrupt();
    this.inflater.end();
  }

  /**
   * Synchronized so that two concurrent callers cannot both see the thread as not alive and both
   * try to start it. A call made while the thread is alive only logs.
   */
  public synchronized void start()
  {
    if (!this.readerThread.isAlive())
      this.readerThread.start();
    else
      Logging.error("CmdHandlerData4", "Abort attempt to start thread again");
  }

  public final void setEncrypted(boolean encrypted)
  {
    this.encrypted = encrypted;
  }

  public final void handlePacket(IncomingPacket packet)
    throws CommandException
  {
    processData(new CommandPacket(packet));
  }

  /**
   * The size limit is checked against the encrypted length, because encryption happens first.
   * Example: with a maximum packet size of 1000, a 2500-byte command goes out as chunks of 1000,
   * 1000 and 500 bytes, each flagged with the current encryption setting.
   */
  public final void sendCommand(Command3 command)
  {
    byte[] data = command.toBytes();
    if (this.encrypted)
      data = this.context.getEncryptionHandler().encrypt(data);
    int length = data.length;
    if (length <= this.context.getMaxPacketSize())
    {
      this.dataProcessor.sendPacket(data, this.encrypted);
    }
    else
    {
      // Split into chunks no larger than the maximum packet size
      int j = 0;
      while (j < length)
      {
        int k = this.context.getMaxPacketSize();
        if (j + k > length)
          k = length - j;
        byte[] chunk = new byte[k];
        System.arraycopy(data, j, chunk, 0, k);
        j += k;
        this.dataProcessor.sendPacket(chunk, this.encrypted);
      }
    }
  }

  /**
   * Adds the packet to the queue and wakes one waiter on dataAvailable. Errors while queuing are
   * logged rather than thrown.
   */
  protected final void processData(CommandPacket packet)
  {
    try
    {
      this.lock.lock();
      this.dataProcessor.addIncomingPacket(packet);
      this.dataAvailable.signal();
      return;
    }
    catch (Exception e)
    {
      Logging.error("CmdHandlerData4", "processData4 " + e.getMessage());
      return;
    }
    finally
    {
      this.lock.unlock();
    }
  }

  /**
   * Acks are applied to the queue under the same lock as incoming packets. A malformed ack is
   * logged and dropped.
   */
  public final void handleAck(IncomingPacket packet)
  {
    this.lock.lock();
    try
    {
      this.dataProcessor.handleAck(new IntPairPacket(packet));
    }
    catch (CommandException e)
    {
      Logging.error("CmdHandlerData4", "received_AckPacket CCommandDataException " + e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      this.lock.unlock();
    }
  }

  public final void requestRetransmit(IncomingPacket packet)
    throws CommandException
  {
    this.dataProcessor.handleRetransmitRequest(new ResendPacketsCommand(packet));
  }

  /**
   * Nonzero packet flags mean the payload is encrypted, so it is decrypted before anything else.
   */
  final void handleIncoming(CommandPacket header)
  {
    byte[] data = header.getPayload();
    if (header.getFlags() != 0)
      data = this.context.getEncryptionHandler().decrypt(data);
    if (this.context.getProtocolState() == CommandHandler.ProtocolState.NEGOTIATE_PROTOCOL)
    {
      // The first 12 bytes carry the protocol version, anything after it is regular data
      byte[] rest = null;
      byte[] versionBytes = data;
      // Example: a 20-byte payload gives 12 version bytes and 8 remaining bytes. A payload of 12
      // bytes or fewer is passed whole as the version, with nothing left over.
      if (data.length > 12)
      {
        versionBytes = new byte[12];
        rest = new byte[-12 + data.length];
        System.arraycopy(data, 0, versionBytes, 0, 12);
        System.arraycopy(data, 12, rest, 0, -12 + data.length);
      }
      // On success, incoming remote-support sessions install a NegotiationHelper session and
      // report a successful negotiation, while other sessions answer with their own version
      // string. Leftover bytes are decoded only after this step, so commands in them reach the
      // session just set.
      if (this.context.negotiateProtocol(versionBytes))
      {
        if (((this.transport instanceof IncomingRemoteSupportProperties)) || ((this.transport instanceof PropertiesIncomingRemoteSupport)))
        {
          this.context.setSession(NegotiationHelper.create(this.context));
          SessionManager.getInstance().handleConnectionEvent(this.context.sessionId, ConnectionEvents.ConnectionEvent.SUCCESS_NEGOTIATE_VERSION);
        }
        else
        {
          sendVersionString();
        }
        if (rest != null)
          decodeChannel(rest, header.getChannel());
      }
      else
      {
        // A rejected version is reported as a negotiation error, and any bytes after the version
        // are discarded.
        SessionManager.getInstance().handleConnectionEvent(this.context.sessionId, ConnectionEvents.ConnectionEvent.ERROR_NEGOTIATE_VERSION);
      }
    }
    else
    {
      decodeChannel(data, header.getChannel());
    }
  }

  /**
   * Sent unencrypted, as the ASCII bytes of the client id string.
   */
  public final void sendVersionString()
  {
    String clientId = this.context.getClientIdString();
    this.dataProcessor.sendPacket(ByteEncoder.encodeAscii(clientId.toString()), false);
  }

  private final void decodeChannel(byte[] data, byte channel)
  {
    CommandDecoder decoder = this.commandBuffers.get(Byte.valueOf(channel));
    if (decoder == null)
    {
      decoder = new CommandDecoder();
      this.commandBuffers.put(Byte.valueOf(channel), decoder);
    }
    // Bit 3 of the channel marks deflate-compressed data
    if ((channel & 0x8) != 0)
    {
      // The inflater is shared by every compressed channel and keeps its stream state between
      // calls. Each call therefore continues the same deflate stream rather than starting a new
      // one.
      this.inflater.setInput(data);
      try
      {
        // Keeps inflating until all input is consumed or the stream cannot continue. Output
        // larger than the 10000-byte buffer takes several passes, each copied out.
        while (!this.inflater.needsInput() && !this.inflater.finished() && !this.inflater.needsDictionary())
        {
          int inflated = this.inflater.inflate(this.buffer);
          if (inflated > 0)
          {
            byte[] chunk = new byte[inflated];
            System.arraycopy(this.buffer, 0, chunk, 0, inflated);
            decoder.addData(ByteBuffer.wrap(chunk));
          }
        }
      }
      catch (DataFormatException e)
      {
        // A corrupt compressed stream stops the whole handler: the reader thread is interrupted,
        // the inflater is ended, and nothing from this packet is parsed.
        Logging.error("CmdHandlerData4", "cmdDataToBCommand(): " + e.getMessage());
        stop();
        return;
      }
    }
    else
    {
      decoder.addData(ByteBuffer.wrap(data));
    }
    // Parses commands from the channel's decoder one after another until parse returns null.
    int i = 1;
    while (i != 0)
    {
      Command3 command = decoder.parse(new Command3.CommandFactoryImpl());
      if (command == null)
      {
        i = 0;
        continue;
      }
      Command3.ByteParam commandClass = command.getByte(Command3.ParamId.CommandClass);
      // Commands without a command-class byte are skipped. TVCommand and undefined classes go to
      // the current session, and RemoteSupport goes to the session helper. When the receiver is
      // null, the command is dropped without a log.
      if (commandClass.length > 0)
      {
        Command3.CommandType commandType = Command3.CommandType.fromValue(commandClass.value);
        if ((commandType == Command3.CommandType.TVCommand) || (commandType == Command3.CommandType.CC_Undefined))
        {
          DecodedCommand decoded = new DecodedCommand(command);
          CommandSink sink = this.context.getSession();
          if ((decoded != null) && (sink != null))
            sink.onEvent(decoded);
        }
        else if (commandType == Command3.CommandType.RemoteSupport)
        {
          RSCommand rsCommand = new RSCommand(command);
          RsCommandListener listener = this.context.getSessionHelper();
          if ((rsCommand != null) && (listener != null))
            listener.handle(rsCommand);
        }
        else
        {
          Logging.error("CmdHandlerData4", "cmdDataToBCommand: unexpected command class: " + commandType);
        }
      }
    }
  }
}
