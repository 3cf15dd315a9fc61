/*
 * Owns the worker thread and the per-protocol senders for one connection. Incoming packets are put
 * on a blocking queue for the worker thread, which is started in the constructor, and idleTimer
 * forwards idle ticks to the connection manager. Outgoing commands go through send, which picks a
 * sender first by command type and then by the handler's meeting flag and protocol state. stop
 * shuts the worker down and closes the senders, then drops the handler and connection-manager
 * references.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.encryption.AesOfbCipher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CmdHandlerThread
{
  final BlockingQueue<IncomingPacket> queue = new LinkedBlockingQueue();
  protected final Thread thread = new CmdHandlerWorker(this);
  final DirectedCommandHandler authHandler;
  final CmdHandlerMeetingAuthentication ioHandler;
  final StreamCommandHandler streamHandler;
  final CmdDataHandler dataHandler;
  ConnectionManager connectionManager;
  /**
   * Cleared by stop. It is volatile so that the change is visible to the worker thread without
   * locking.
   */
  volatile boolean running = false;
  private CommandHandler commandHandler;
  final CmdHandlerMeetingControl sessionHandler;
  /**
   * Idle watch, ticked by the worker on every empty poll: the connection's timeout (UDP resend requests).
   */
  IdleTimer idleTimer = elapsedMs -> { ConnectionManager cm = connectionManager; if (cm != null) cm.onIdle(elapsedMs); };

  interface IdleTimer
  {
    void tick(long elapsedMs);
  }

  /**
   * The worker thread starts at the end of the constructor, after every handler field has been
   * assigned. dataHandler is null for session types that CmdDataHandler.create does not cover,
   * which is why every use of it is null-checked.
   */
  public CmdHandlerThread(BaseSession session, CommandHandler commandHandler, ConnectionManager connectionManager)
  {
    this.commandHandler = commandHandler;
    this.connectionManager = connectionManager;
    this.dataHandler = CmdDataHandler.create(session, commandHandler);
    this.authHandler = new DirectedCommandHandler(commandHandler);
    this.sessionHandler = new CmdHandlerMeetingControl(commandHandler);
    this.streamHandler = new StreamCommandHandler(commandHandler);
    this.ioHandler = new CmdHandlerMeetingAuthentication(commandHandler);
    this.thread.start();
  }

  /**
   * Joining from the worker itself would wait forever, so the join is skipped when stop runs on
   * that thread. When stop is called from another thread, the senders are closed only after the
   * worker has ended.
   */
  public void stop()
  {
    this.running = false;
    this.thread.interrupt();
    if (Thread.currentThread() != this.thread)
      try
      {
        this.thread.join();
      }
      catch (InterruptedException e)
      {
        Logging.error("CmdHandlerThread", "interrupted in close " + e.getMessage());
      }
    if (this.streamHandler != null)
      this.streamHandler.close();
    if (this.dataHandler != null)
      this.dataHandler.stop();
    if (this.authHandler != null)
      this.authHandler.close();
    this.commandHandler = null;
    this.connectionManager = null;
  }

  /**
   * The queue is created without a capacity limit. An interrupt during put drops the packet after
   * printing the stack trace.
   */
  public void enqueue(IncomingPacket packet)
  {
    try
    {
      this.queue.put(packet);
      return;
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Routing order matters. Meeting-authentication and TV commands skip the state checks.
   * Otherwise, a meeting that is not yet authenticated sends chunked through authHandler. An
   * authenticated meeting, or a non-meeting in CLIENT state whose partner can do meetings, uses
   * the stream handler. Everything else falls back to the data handler; for example, a non-meeting
   * in CLIENT state whose partner lacks meeting support goes to dataHandler.
   */
  public final void send(Command3 command)
  {
    if (((command instanceof MeetingAuthenticateCommand)) && (this.ioHandler != null))
    {
      this.ioHandler.sendCommand(command);
      return;
    }
    if (((command instanceof TVCommand)) && (this.sessionHandler != null))
    {
      this.sessionHandler.sendCommand(command);
      return;
    }
    CommandHandler handler = this.commandHandler;
    if (handler == null)
    {
      Logging.info("CmdHandlerThread", "send(): ccommandHandler is null");
      return;
    }
    boolean meeting = handler.isMeeting();
    if ((meeting) && (handler.getProtocolState() != CommandHandler.ProtocolState.MEETING_AUTHENTICATED) && (this.authHandler != null))
    {
      this.authHandler.sendChunked(command);
      return;
    }
    if ((((meeting) && (handler.getProtocolState() == CommandHandler.ProtocolState.MEETING_AUTHENTICATED)) || ((!meeting) && (handler.getProtocolState() == CommandHandler.ProtocolState.CLIENT) && (handler.isPartnerCanMeetings()))) && (this.streamHandler != null))
    {
      this.streamHandler.sendBCommand(command);
      return;
    }
    if (this.dataHandler != null)
    {
      this.dataHandler.sendCommand(command);
      return;
    }
    Logging.error("CmdHandlerThread", "send - lost command: " + command);
  }

  public final void sendSubscribeStream(SessionKey sessionKey, int value, boolean flag)
  {
    if (this.streamHandler != null)
      this.streamHandler.sendSubscribeStream(sessionKey, value, flag);
    else
      Logging.error("CmdHandlerThread", "sendSubscribeStream: command handler is null");
  }

  public final void registerOutgoingStream(OutgoingStreams.OutgoingStreamType streamType)
  {
    if (this.streamHandler != null)
      this.streamHandler.registerOutgoingStream(streamType);
    else
      Logging.error("CmdHandlerThread", "registerOutgoingStream: command handler is null");
  }

  public final void sendVersionString()
  {
    if (this.dataHandler != null)
      this.dataHandler.sendVersionString();
    else
      Logging.error("CmdHandlerThread", "sendVersionString: handler is null");
  }

  public final void startDataHandler()
  {
    if (this.dataHandler != null)
      this.dataHandler.start();
    else
      Logging.error("CmdHandlerThread", "startCmdHandler4Thread: handler is null");
  }

  /**
   * The partner confirmed encryption: data sending starts with the version string.
   */
  public final void setEncryptionConfirmed(boolean confirmed)
  {
    // A false value does nothing: nothing is stopped or reset.
    if (confirmed)
    {
      startDataHandler();
      sendVersionString();
    }
  }

  public final void setDataEncryption(boolean encrypted)
  {
    if (this.dataHandler != null)
      this.dataHandler.setEncrypted(encrypted);
    else
      Logging.error("CmdHandlerThread", "setCmdData4Encryption: handler is null");
  }

  public final void setCipher(AesOfbCipher cipher)
  {
    if (this.streamHandler != null)
      this.streamHandler.setEncryption(cipher);
    else
      Logging.error("CmdHandlerThread", "setEncryption: handler is null");
  }
}
