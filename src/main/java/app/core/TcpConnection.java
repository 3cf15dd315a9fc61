/*
 * Opens a non-blocking TCP channel to port 5938, waits up to 20 seconds for the connect to finish,
 * then registers for reads with ConnectionHandler. Outgoing packets are serialized into the
 * inherited send queue under a lock. After doWrite switches the connection to V2 mode, each sent
 * packet is also handed to the SequenceTracker, incoming packets pass through it via accept, and
 * AckTask checks every five seconds whether to send an AckCommand. The parser runs readyRunnable
 * on magic 12305 until V2 mode or a close clears it. flushTo moves pending data to a replacement
 * connection.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.TimerTask;

public class TcpConnection extends AbstractConnection implements PacketFilter
{
  private final SequenceTracker ccmdSink;
  private boolean ccmdV2Active = false;
  private TimerHelper ackTimer = new TimerHelper(new AckTask());
  /**
   * Serializes sendPacket callers, so the order in the tracker matches the order in the send
   * queue.
   */
  private Object lock = new Object();
  /**
   * Cancelled in finishConnect once the channel reports connected.
   */
  protected final TimerTask connectTimeoutTask = new ConnectTimeoutTask(this);
  private final Runnable readyRunnable = new CallbackRunnable(this);

  public TcpConnection(String serverName, SequenceTracker sender) throws IOException
  {
    // The parser is created here and later cast back to CCommandParser to set or clear its
    // callback.
    super(new CCommandParser());

    tag = "TV_TcpConnection";
    ccmdSink = sender;
    ((CCommandParser)parser).setCallback(readyRunnable);

    SocketChannel sc = SocketChannel.open();
    this.channel = sc;
    // Non-blocking mode makes connect return at once, which is why the loop below polls
    // finishConnect.
    sc.configureBlocking(false);
    // Disables Nagle's algorithm so small command packets go out without waiting to be batched.
    sc.socket().setTcpNoDelay(true);

    InetSocketAddress address = new InetSocketAddress(serverName, 5938);
    try
    {
      sc.connect(address);
    }
    catch (UnresolvedAddressException e)
    {
      // An unresolvable host closes the channel and becomes an IOException, so callers handle only
      // one exception type.
      registered = false;
      Logging.error(tag, "TcpConnection: " + e.getMessage());
      sc.close();
      throw new IOException("UnresolvedAddressException");
    }

    Logging.info(tag, "connect to " + serverName + ": 5938 connected=" + sc.isConnected());

    long start = System.currentTimeMillis();
    while (!sc.isConnected())
    {
      // Polls every 100 ms; after 20000 ms the status becomes ConnectTimeout, the channel is
      // closed and the constructor throws, so no half-open object is returned.
      if (System.currentTimeMillis() > start + 20000)
      {
        Logging.error(tag, "TcpConnection(" + serverName + ") connect timeout!");
        setStatus(Connection2.ResultCode.ConnectTimeout);
        sc.close();
        throw new IOException("connect timeout!");
      }

      try
      {
        Thread.sleep(100);
        // finishConnect throws if the connect fails; the channel is closed before the exception is
        // rethrown.
        sc.finishConnect();
      }
      catch (IOException e)
      {
        sc.close();
        throw e;
      }
      catch (InterruptedException e)
      {
        Logging.error(tag, "InterruptedException: " + e.getMessage());
        e.printStackTrace();
      }
    }

    if (sc.isConnected())
    {
      registered = true;
      // Once connected, only read interest is needed.
      ConnectionHandler.getInstance().setInterestOps(this, SelectionKey.OP_READ);
    }
    else
    {
      ConnectionHandler.getInstance().setInterestOps(this, SelectionKey.OP_CONNECT);
    }
  }

  @Override
  public final void sendCommand(Command2 command)
  {
    sendPacket((IncomingPacket) command.encode());
  }

  @Override
  public final void sendPacket(IncomingPacket packet)
  {
    synchronized (lock)
    {
      // In V2 mode the packet also goes to the tracker, whose pending packets flushTo later
      // replays.
      if (ccmdV2Active)
      {
        ccmdSink.send(packet);
      }
      enqueueSend(null, packet.toByteBuffer());
    }
    if (getState() == Connection2.ResultCode.ReadOnly)
    {
      Logging.error(tag, "attempting to send on read only socket");
    }
  }

  /* hands the queued outgoing data over to the given connection */
  public void flushTo(TcpConnection conn)
  {
    // In V2 mode the tracker's pending packets are queued on conn and this connection stays open;
    // otherwise the raw send queue moves over, is cleared, and this connection closes gracefully.
    if (ccmdV2Active)
    {
      for (IncomingPacket packet : ccmdSink.getPendingPackets())
      {
        conn.enqueueSend(null, packet.toByteBuffer());
      }
    }
    else
    {
      for (SendRequest req : sendQueue)
      {
        conn.enqueueSend(req.address, req.buffer);
      }
      sendQueue.clear();
      closeConnection(true);
    }
  }

  @Override
  public void closeConnection(boolean graceful)
  {
    ((CCommandParser)parser).setCallback(null);
    // Stops the periodic acks before the socket goes away.
    ackTimer.cancel();

    Socket socket = ((SocketChannel)channel).socket();
    if (!socket.isClosed())
    {
      boolean socketConnected = socket.isConnected();
      // A graceful close only half-closes: output is shut down and the method returns, leaving the
      // socket open to read what the peer still sends; if shutdownOutput fails, it falls through
      // to a full close.
      if (graceful && socketConnected)
      {
        try
        {
          socket.shutdownOutput();
          return;
        }
        catch (IOException e)
        {
          Logging.warning(tag, "closeImmediately(): shutdownOutput " + e.getMessage());
        }
      }

      try
      {
        socket.close();
      }
      catch (IOException e)
      {
        Logging.error(tag, "closeImmediately(): close " + e.getMessage());
      }
    }
  }

  @Override
  protected void finishConnect()
  {
    SocketChannel sc = (SocketChannel)channel;
    // Completes a pending connect; a failure shuts the connection down with Error.
    if (sc.isConnectionPending())
    {
      try
      {
        sc.finishConnect();
        sc.isConnected();
      }
      catch (IOException e)
      {
        Logging.error(tag, "operationConnect(): finishConnect " + e.getMessage());
        shutdown(Connection2.ResultCode.Error);
        return;
      }
    }
    if (sc.isConnected())
    {
      connectTimeoutTask.cancel();
      registered = true;
      try
      {
        // TCP_NODELAY is set again here; a failure is only logged.
        sc.socket().setTcpNoDelay(true);
      }
      catch (SocketException e)
      {
        Logging.error(tag, "operationConnect(): setTcpNoDelay(true) " + e.getMessage());
      }
    }
  }

  @Override
  protected final void onInvalidKey()
  {
    Logging.info(tag, "operationsReady(): invalid");
    // An invalid selection key closes the socket at once, skipping the graceful half-close.
    closeConnection(false);
  }

  @Override
  protected final int writeRequest(SendRequest req)
  {
    SocketChannel sc = (SocketChannel)channel;
    int written;
    try
    {
      written = sc.write(req.buffer);
    }
    catch (IOException e)
    {
      Logging.error(tag, "channelWrite(): write " + e.getMessage());
      // Errors return -1 instead of throwing, the same value SocketChannel.read returns at end of
      // stream.
      written = -1;
    }
    return written;
  }

  @Override
  protected final int readInto(ByteBuffer buffer)
  {
    SocketChannel sc = (SocketChannel)channel;
    int read;
    try
    {
      read = sc.read(buffer);
    }
    catch (IOException e)
    {
      Logging.error(tag, "channelRead(): read " + e.getMessage());
      read = -1;
    }
    return read;
  }

  @Override
  public final boolean accept(IncomingPacket packet)
  {
    return ccmdSink.handleIncoming(packet);
  }

  final void doWrite()
  {
    // The switch is one-way and a second call only logs. After it, incoming packets go through
    // accept, acks are checked every 5000 ms, and the ready callback is cleared so it cannot fire
    // again.
    if (!ccmdV2Active)
    {
      ccmdV2Active = true;
      this.setCommandFilter(this);
      ackTimer.scheduleRepeating(5000);
      ((CCommandParser)parser).setCallback(null);
    }
    else
    {
      Logging.error(tag, "switchToCCmdV2() called while CCmdV2 active");
    }
  }

  class AckTask implements Runnable
  {
    private AckTask()
    {
    }

    @Override
    public void run()
    {
      if (ccmdV2Active)
      {
        // An ack goes out only when the remote sequence is ahead: local 7 and remote 9 send one,
        // equal values send nothing.
        if (ccmdSink.getLocalSeq() < ccmdSink.getRemoteSeq())
        {
          sendCommand(new AckCommand());
        }
      }
      else
      {
        Logging.error(tag, "CCmdV2AckTask triggered while CCmdV2 not active");
      }
    }
  }
}
