package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.security.InvalidParameterException;
import java.util.AbstractQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Base class for socket based connections.
 * 
 * Handles all the socket-specific tasks:
 * - setting interest ops through the ConnectionHandler
 * - filling buffers upon readReady
 * - writing queued data into the socket when it is writable
 * - notifying the listener upon shutdown and when a command is received
 */
public abstract class AbstractConnection implements SelectableHandler, Connection2 {

    /**
     * Set by subclasses. shutdown closes it, and updateInterest checks whether it is still open
     * once status has left Ok.
     */
    protected AbstractSelectableChannel channel;

    /**
     * Tag for logging
     */
    protected String tag = "TV_AbstractConnection";

    /**
     * 0x8000 = 32768 bytes. doRead allocates a fresh buffer of this size on every read-ready
     * event, so one event passes at most this many bytes to the parser.
     */
    protected int bufferSize = 0x8000;

    /**
     * Concurrent queue: enqueueSend adds and wakes the selector, while doWrite peeks and removes.
     * The head stays queued until its buffer has no bytes remaining.
     */
    protected final AbstractQueue<SendRequest> sendQueue = new ConcurrentLinkedQueue<SendRequest>();
    /**
     * Holds commands while no listener is set; getPacket polls it and addListener drains it.
     * shutdown adds an UnknownCommandMessage as an end marker, which getPacket turns into null.
     */
    protected final BlockingQueue<IncomingPacket> receiveQueue = new LinkedBlockingQueue<IncomingPacket>();

    /**
     * Current listener for incoming commands.
     * Receives the commands accepted by commandFilter.
     */
    protected ConnectionListener listener;

    private PacketFilter commandFilter;

    /**
     * Buffer used for framing of received data into commands.
     */
    protected PacketParser parser;

    /**
     * Interest ops are only handed to the ConnectionHandler while this is true.
     */
    protected boolean registered;

    /**
     * Current connection status.
     * Once it has left Ok, it is not changed again.
     */
    protected ResultCode status;

    protected long bytesRead;
    protected long bytesWritten;

    /**
     * Request for sending data to a specified address.
     */
    public static class SendRequest {
        public SendRequest(InetSocketAddress _addr, ByteBuffer _buffer) {
            address = _addr;
            buffer = _buffer;
        }

        /**
         * Target address.
         */
        public final InetSocketAddress address;
        /**
         * Data to be sent.
         */
        public final ByteBuffer buffer;
    }

    /**
     * Every connection starts in Ok with zeroed counters; the log tag becomes the concrete
     * subclass name.
     */
    protected AbstractConnection(PacketParser _parser) {
        tag = getClass().getSimpleName();
        parser = _parser;
        registered = false;
        status = ResultCode.Ok;
        bytesRead = 0;
        bytesWritten = 0;
    }

    /**
     * Check read/write interest.
     * Service the key whether it's ready for write, read or connect.
     * 
     * @see SelectableHandler#handleKey(SelectionKey)
     */
    @Override
    public final void handleKey(SelectionKey key) {
        // Order matters: finish connecting, then write. Next, recompute interest so OP_WRITE is
        // dropped once doWrite has emptied the queue, or the channel is closed once a non-Ok
        // status has flushed its data. Reading comes last.
        try {
            if (!key.isValid()) {
                onInvalidKey();
                return;
            }
            if (key.isConnectable()) {
                finishConnect();
            }
            if (key.isWritable()) {
                doWrite();
            }
            updateInterest(false);
            if (key.isReadable()) {
                doRead();
            }
        } catch (CancelledKeyException e) {
            // A key cancelled while it is being serviced is only logged; the remaining steps are
            // skipped.
            Logging.info(tag, "operationsReady(): cancelled - " + e.getMessage());
        }
    }

    @Override
    public final SelectableChannel getChannel() {
        return channel;
    }

    /**
     * Updates the interest operations, waking the selector if requested.
     * Closes the connection once it is no longer usable.
     */
    protected final void updateInterest(boolean needsWake) {
        // OP_WRITE is requested only while data is queued. A socket is almost always writable, so
        // keeping it set would make the selector return continuously.
        if (status == ResultCode.Ok) {
            if (registered) {
                int ops = sendQueue.isEmpty() ? SelectionKey.OP_READ : SelectionKey.OP_READ | SelectionKey.OP_WRITE;
                ConnectionHandler.getInstance().setInterestOpsAndWake(this, ops, needsWake);
            }
        }
        else if (status != ResultCode.ReadOnly) {
            if (sendQueue.isEmpty() || !channel.isOpen()) {
                closeConnection(true);
            }
        }
    }

    /**
     * Puts data into sendQueue and updates interest ops.
     */
    protected final void enqueueSend(InetSocketAddress _address, ByteBuffer _buffer) {
        // In ReadOnly the data is dropped without notice.
        if (status != ResultCode.ReadOnly) {
            sendQueue.add(new SendRequest(_address, _buffer));
            updateInterest(true);
        }
    }

    /**
     * Returns null on timeout, on interrupt (the interrupt flag is restored) and for the shutdown
     * end marker.
     */
    @Override
    public final IncomingPacket getPacket(long timeout) {
        IncomingPacket ccommand = null;
        try {
            ccommand = receiveQueue.poll(timeout, TimeUnit.MILLISECONDS);
            if (ccommand instanceof UnknownCommandMessage) {
                ccommand = null;
                Logging.warning(tag, "receiveWait: InterruptBlockCommand");
            }
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            Logging.warning(tag, "receiveWait: " + ex.getMessage());
        }
        return ccommand;
    }

    /**
     * Set given listener as the current listener of incoming data.
     * Commands queued so far are passed on to it.
     * 
     * @param _listener listener for incoming messages
     */
    @Override
    public final void addListener(ConnectionListener _listener) {
        // Passing null only clears the listener, so later commands queue up again. doRead and
        // shutdown read the listener under the same lock.
        synchronized (this) {
            listener = _listener;
            boolean interrupted = false;
            while (listener != null && receiveQueue.isEmpty() == false) {
                IncomingPacket packet = null;
                try {
                    packet = receiveQueue.take();
                }
                catch (InterruptedException ex) {
                    interrupted = true;
                }
                if (packet != null) {
                    listener.onPacket(ResultCode.Ok, packet, this);
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Complete drops listener and filter and sets ClosedByUser; updateInterest then closes once
     * pending data is written. Any other mode sets ReadOnly, which stops sending while reading
     * goes on. Both take effect only while status is still Ok.
     */
    @Override
    public void setMode(ConnectionMode _mode) {
        if (_mode == ConnectionMode.Complete) {
            addListener(null);
            setStatus(ResultCode.ClosedByUser);
            commandFilter = null;
        }
        else {
            setStatus(ResultCode.ReadOnly);
        }

        updateInterest(true);
    }

    @Override
    public final ResultCode getState() {
        return status;
    }

    /**
     * Status leaves Ok at most once; later calls are ignored, so the first reason is kept.
     */
    protected final void setStatus(ResultCode _newStatus) {
        if (status == ResultCode.Ok) {
            status = _newStatus;
        }
    }

    /**
     * Writes at most one request per writable event. A partial write leaves the request at the
     * head with its buffer position advanced, and the rest goes out on the next event. A negative
     * count shuts down with Error.
     */
    private final void doWrite() {
        if (!sendQueue.isEmpty()) {
            SendRequest sr = sendQueue.peek();
            // Covers the queue being emptied between the isEmpty check and the peek.
            if (sr == null) {
                Logging.warning(tag, "operationWrite: sendQueue is empty");
                return;
            }

            int n = writeRequest(sr);
            if (n < 0) {
                Logging.error(tag, "write error");
                shutdown(ResultCode.Error);
                return;
            }

            bytesWritten += n;
            if (!sr.buffer.hasRemaining()) {
                sendQueue.remove();
            }
        }
    }

    /**
     * A read of zero bytes does nothing; a negative count means the channel failed or reached its
     * end.
     */
    private final void doRead() {
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        int n = readInto(buffer);
        if (n > 0) {
            bytesRead += n;

            ((Buffer) buffer).flip();
            // The flip before this call limits the buffer to the n bytes just read. For example,
            // 100 bytes read into 32768 gives position 0, limit 100.
            parser.addData(buffer);
            IncomingPacket ccmd = null;
            // Drains every complete message now in the parser; a trailing partial message stays
            // buffered for the next read.
            while (true) {
                try {
                    ccmd = parser.readMessage();
                }
                catch (InvalidParameterException e) {
                    // A framing error resets the parser, discarding all data buffered so far.
                    Logging.error(tag, "read: " + e.getMessage());
                    parser.reset();
                    ccmd = null;
                }
                if (ccmd == null) {
                    break;
                }

                boolean doFurtherProcessing = true;
                if (commandFilter != null) {
                    doFurtherProcessing = commandFilter.accept(ccmd);
                }

                // Commands rejected by the filter and commands of UnkwownCommandType are dropped
                // here.
                if (doFurtherProcessing && ccmd.getType() != Command2.CommandId.UnkwownCommandType) {
                    ConnectionListener l;
                    synchronized (this) {
                        l = listener;
                    }
                    if (l == null) {
                        receiveQueue.add(ccmd);
                    }
                    else {
                        l.onPacket(ResultCode.Ok, ccmd, this);
                    }
                }
            }
        }
        else if (n < 0) {
            // A failure after a user close is expected, so it is not logged, but shutdown still
            // runs.
            if (status != ResultCode.ClosedByUser) {
                Logging.error(tag, "operationRead(): read error");
            }
            shutdown(ResultCode.Error);
        }
    }

    @Override
    public final void handlePacket(IncomingPacket ccommand) {
        ConnectionListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) {
            l.onPacket(ResultCode.Ok, ccommand, this);
        }
    }

    /**
     * Should send the given command to the destination address.
     * Child classes override this.
     */
    @Override
    public void sendPacket(IncomingPacket _data) {
        Logging.error(tag, "send CCommand called");
    }

    /**
     * Set filter for received commands.
     * If a commandFilter is set and the incoming command is not accepted by the filter, it will be ignored.
     */
    protected void setCommandFilter(PacketFilter _filter) {
        commandFilter = _filter;
    }

    /**
     * Notify of connection shutdown and give the current connection state.
     * Drops the listener and closes the channel.
     * 
     * @param newStatus code indicating the connection state
     */
    protected final void shutdown(ResultCode newStatus) {
        // Because setStatus keeps the first non-Ok value, the listener is told the original reason
        // even if shutdown is called again.
        setStatus(newStatus);

        ConnectionListener l = null;
        synchronized (this) {
            l = listener;
            listener = null;
        }
        if (l == null) {
            // With no listener, the end marker makes a waiting getPacket return null at once.
            receiveQueue.add(new UnknownCommandMessage());
        }
        else {
            // The listener is cleared before this call, so it receives the null-packet
            // notification only once.
            l.onPacket(status, null, this);
        }

        // close channel
        try {
            channel.close();
        }
        catch (IOException e) {
            Logging.error(tag, "ioError(): close() " + e.getMessage());
        }

    }

    /**
     * Called in {@link #doRead} to receive data on the given socket and fill buffer.
     */
    protected abstract int readInto(ByteBuffer buffer);


    /**
     * Called in {@link #doWrite} to service a write operation on the given socket with the given sendRequest.
     * 
     * @param req - sendRequest which was created upon a sending of a CCommand
     * @return number of bytes that were really sent across the connection
     */
    protected abstract int writeRequest(SendRequest req);

    /**
     * Called when the connection is invalid.
     */
    protected abstract void onInvalidKey();

    /**
     * Called when connect operation on socket finished.
     */
    protected abstract void finishConnect();
}
