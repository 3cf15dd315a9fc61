/*
 * Drives the keep-alive link through four states: Offline, ChangeToOnline, Online and
 * ChangeToOffline. goOnline starts a worker thread, which calls startKeepAliveConnection to open a
 * TCP connection and arm a 10-second timeout. A router pong with at most 3 hops moves the state to
 * Online, starts a 55-second beep timer and flushes commands that were queued while no connection
 * existed. Outgoing buddy commands are encrypted with RSA or with the buddy cipher plus a CRC32
 * prefix, and incoming packets are decrypted, parsed and routed to SessionState. Most state
 * changes happen inside methods synchronized on this object, and the timer tasks lock the same
 * monitor.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.CRC32;

public class KeepAliveManager
{
    /**
     * Read and written under the object monitor by applyState, setState and
     * startKeepAliveConnection. Only setState assigns it.
     */
    KeepAliveState state;
    /**
     * applyState locks this and signals condition after every call, waking one thread waiting on
     * it, if any.
     */
    final ReentrantLock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();
    private app.core.KeepAliveManager.KeepAliveTimeoutTask timeoutTask;
    private app.core.KeepAliveManager.RouterPingTask routerPingTask;
    private Connection2 connection;
    /**
     * Holds commands sent while connection is null. They are drained in FIFO order once a router
     * pong confirms the link.
     */
    private ConcurrentLinkedQueue<Command2> pendingCommands;
    private Runnable runner;
    private Connection2.ConnectionListener connectionListener;
    private final SessionState dispatcher;
    private final AesCbcCipher buddyCipher;
    private final CommandDecoder commandParser;

    public KeepAliveManager()
    {
        this.pendingCommands = new ConcurrentLinkedQueue<>();
        this.state = KeepAliveManager.KeepAliveState.Offline;
        this.runner = new KeepAliveTask(this);
        this.connectionListener = new KeepAliveListener(this);
        this.dispatcher = new SessionState(this);
        Logging.info("App startup", "Init encryption");
        // The buddy cipher is created once here, with argument 128, and is used by encryptCommand,
        // decryptCommand and getBuddySessionKey.
        this.buddyCipher = AesCbcCipher.newCipher(128);
        Logging.info("App startup", "Init command parser");
        this.commandParser = new CommandDecoder();
    }

    public final void goOnline()
    {
        this.applyState(KeepAliveManager.KeepAliveState.Online);
    }

    public final void goOffline()
    {
        this.applyState(KeepAliveManager.KeepAliveState.Offline);
    }

    /**
     * Sends an EndRoutingSession report for a finished session. The shared
     * SessionPropertiesDefaults.instance is refused and only logged.
     */
    public void logoffSession(boolean isError, long startTime, Connection.TransportType transportType, BaseSession session)
    {
        if (session == SessionPropertiesDefaults.instance)
        {
            Logging.error("KeepAlive", "logoffSession(): invalid session properties!");
        }
        else
        {
            // Whole seconds since startTime, truncated: a session started 90,500 ms ago reports
            // 90.
            int duration = (int) ((System.currentTimeMillis() - startTime) / 1000L);
            BuddyCommand2 command = new BuddyCommand2(MeetingParams.EndRoutingSession);
            command.setInt(MeetingParams.ActionResultParam.ActionID, session.retryCount);
            command.setNullTerminatedString(MeetingParams.ActionResultParam.Error, isError ? "Error" : "");
            command.setNullTerminatedString(MeetingParams.ActionResultParam.Result, "1:DC");
            command.setInt(MeetingParams.ActionResultParam.Duration, duration);
            // Both connection-type fields carry the same text: "UDP" for UDP and "Tcp_Out" for any
            // other transport.
            command.setNullTerminatedString(MeetingParams.ActionResultParam.ConnType1, transportType == Connection.TransportType.UDP ? "UDP" : "Tcp_Out");
            command.setNullTerminatedString(MeetingParams.ActionResultParam.ConnType2, transportType == Connection.TransportType.UDP ? "UDP" : "Tcp_Out");
            this.sendCommand(command);
        }
    }

    /**
     * Does nothing when the state is unchanged. ChangeToOffline has no switch case, so it updates
     * only the field and the dispatcher, not ConnectionState.
     */
    private void setState(KeepAliveState newState)
    {
        if (newState != this.state)
        {
            switch (newState)
            {
                case ChangeToOnline:
                    ConnectionState.getInstance().setConnectionState(ConnectionState.ConnectionStateType.connectingToKeepAlive, 0);
                    break;

                case Online:
                    ConnectionState.getInstance().setConnectionState(ConnectionState.ConnectionStateType.connectedToKeepAlive, 0);
                    // Only the transition into Online fires the connected event.
                    EventBus.getInstance().fire(EventBus.EventType.EVENT_KEEP_ALIVE_CONNECTED);
                    break;

                case Offline:
                    ConnectionState.getInstance().setConnectionState(ConnectionState.ConnectionStateType.KeepAliveOffline, 0);
            }

            this.state = newState;
            this.dispatcher.onConnectionEvent(newState);
        }

    }

    public final SessionState getSessionState()
    {
        return this.dispatcher;
    }

    /**
     * Never returns null. If the cipher is missing or yields no key, an empty array comes back
     * after an error is logged.
     */
    public final byte[] getBuddySessionKey()
    {
        byte[] key = null;
        if (this.buddyCipher != null)
        {
            key = this.buddyCipher.getKeyBytes();
        }
        else
        {
            Logging.error("KeepAlive", "getBuddySessionKey(): m_BuddyEncryption is NULL");
        }

        if (key == null)
        {
            Logging.error("KeepAlive", "getBuddySessionKey(): m_BuddyEncryption returned NULL");
            key = new byte[0];
        }

        return key;
    }

    /**
     * Encryption is attempted only when command.isCancelled() returns true. Login and add-buddy
     * commands use RSA, and all others use the buddy cipher.
     */
    public synchronized void sendCommand(BuddyCommand2 command)
    {
        byte[] data = command.toBytes();

        if(command.isCancelled())
        {
            boolean useRSA = command.initCommandType() == MeetingParams.AccountLogin ||
                             command.initCommandType() == MeetingParams.AccountAddBuddy;

            byte[] encryptedData = this.encryptCommand(data, useRSA);

            if (encryptedData != null)
            {
                // The flag true marks the payload as encrypted, so the receiving side knows to
                // decrypt it. If encryption returns null, execution falls through and the
                // plaintext is sent with the flag false.
                this.sendOrQueue(new BuddyCommand(encryptedData, true));
                return;
            }
        }

        this.sendOrQueue(new BuddyCommand(data, false));
    }

    /**
     * Online and ChangeToOnline both count as an online request, and any other state counts as
     * offline. A request that matches the current direction changes nothing, so repeated goOnline
     * calls do not start a second worker thread.
     */
    private synchronized void applyState(KeepAliveState newState)
    {
        if (newState != KeepAliveManager.KeepAliveState.Online && newState != KeepAliveManager.KeepAliveState.ChangeToOnline)
        {
            if (this.state == KeepAliveManager.KeepAliveState.Online || this.state == KeepAliveManager.KeepAliveState.ChangeToOnline)
            {
                Logging.info("KeepAlive", "going offline");
                this.setState(KeepAliveManager.KeepAliveState.ChangeToOffline);
                // closeConnections ends in Offline, so ChangeToOffline is set only briefly,
                // between these two calls.
                this.closeConnections();
            }
        }
        else if (this.state == KeepAliveManager.KeepAliveState.Offline || this.state == KeepAliveManager.KeepAliveState.ChangeToOffline)
        {
            Logging.info("KeepAlive", "going online");
            // The state must be ChangeToOnline before the thread starts, because
            // startKeepAliveConnection refuses any other state.
            this.setState(KeepAliveManager.KeepAliveState.ChangeToOnline);
            (new Thread(this.runner)).start();
        }

        try
        {
            // The lock must be held for signal to be legal. unlock in finally releases it even
            // when the signal path logs an error.
            this.lock.lock();
            this.condition.signal();
        }
        catch (IllegalMonitorStateException e)
        {
            Logging.error("KeepAlive", "offline() " + e.getMessage());
        }
        finally
        {
            this.lock.unlock();
        }

    }

    /**
     * Cancels both timers before dropping the connection, so a pending timeout or beep cannot act
     * on a closed link. The old connection is switched to Complete mode, not reused.
     */
    private synchronized void closeConnections()
    {
        Logging.info("KeepAlive", "close");
        if (this.timeoutTask != null)
        {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }

        if (this.routerPingTask != null)
        {
            this.routerPingTask.cancel();
            this.routerPingTask = null;
        }

        if (this.connection != null)
        {
            this.connection.setMode(Connection2.ConnectionMode.Complete);
            this.connection = null;
        }

        this.setState(KeepAliveManager.KeepAliveState.Offline);
    }

    /**
     * Returns false without side effects unless the state is ChangeToOnline. It also returns false
     * when the TCP connection cannot be created.
     */
    synchronized boolean startKeepAliveConnection(MasterConnector.LoginResult result)
    {
        if (this.state != KeepAliveManager.KeepAliveState.ChangeToOnline)
        {
            Logging.warning("KeepAlive", "doKeepalive OnLineState not as expected");
            return false;
        }
        else
        {
            String host = result.userId;

            // strip a trailing ":port"
            int colonIndex;
            // indexOf must be greater than 0, so a colon at the very start is left in place. A
            // value like name:port becomes name.
            if ((colonIndex = host.indexOf(58)) > 0)
            {
                host = host.substring(0, colonIndex);
            }

            try
            {
                this.connection = new TcpConnection(host, new SequenceTracker());
            }
            catch (IOException e)
            {
                Logging.error("KeepAlive", "doKeepalive(): new TcpConnection " + e.getMessage());
                return false;
            }

            Logging.info("KeepAlive", "Keepalive connection initiated " + host);
            this.timeoutTask = new KeepAliveManager.KeepAliveTimeoutTask();
            // Unless a router pong cancels it within 10 seconds, KeepAliveTimeoutTask restarts the
            // link.
            ByteEncoder.timer.schedule(this.timeoutTask, 10000L);
            // The listener is attached before the identify and keep-alive packets go out, so
            // replies to them reach this manager.
            this.connection.addListener(this.connectionListener);
            IdentifyPacket identifyPacket = new IdentifyPacket(41);
            this.connection.sendCommand(identifyPacket);
            KeepAlive2Command keepAliveCommand = new KeepAlive2Command(result.tcpFlags);
            this.connection.sendCommand(keepAliveCommand);
            return true;
        }
    }

    /** Scheduled-meeting data arrived; the keep-alive link keeps no meeting state, so it only logs. */
    void notifyMeetingData()
    {
        Logging.info("KeepAlive", "meeting data received");
    }

    /**
     * Captures the state before closing, because closeConnections forces it to Offline. Replaying
     * that state reconnects only if the link was Online or ChangeToOnline; if it was already
     * offline, it stays offline.
     */
    final synchronized void restartKeepAlive()
    {
        KeepAliveManager.KeepAliveState previousState = this.state;
        Logging.info("KeepAlive", "restartKeepAlive() " + previousState);
        this.closeConnections();
        this.applyState(previousState);
    }

    /**
     * A request is served only if the package name is null or starts with the expected prefix, no
     * session is running or connecting, the request ID equals this client's ID, and the first
     * payload byte is non-zero.
     */
    void handleIncomingRequest(RequestConnectPacket request)
    {
        String packageName = TVApplication.getInstance().getPackageName();
        if (packageName != null && !packageName.startsWith("com.ixnevan.quicksupport"))
        {
            Logging.error("KeepAlive", "Incoming connections not supported");
        }
        else
        {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager.isConnecting() || sessionManager.isSessionRunning())
            {
                Logging.info("KeepAlive", "A session is already running or connecting");
                return;
            }

            int requestId = request.requestId;
            int sessionId = request.sessionId;
            byte[] data = request.payload;
            RequestConnectPacket.ConnectionType connectionType = request.connectionType;
            int options = request.options;
            if (requestId == ClientInfo.getInstance().getClientId() && data[0] != 0)
            {
                Logging.info("KeepAlive", "create ldirs");
                DataMessage message = new DataMessage(requestId, sessionId, data, connectionType, options);
                SessionManager.getInstance().createSession(message);
            }
            else
            {
                Logging.info("KeepAlive", "received CMD_REQUESTCONNECT with unsupported connection mode");
            }
        }

    }

    /**
     * Once a connection object exists, commands go to it directly even before the router pong.
     * Only a null connection causes queuing.
     */
    private synchronized void sendOrQueue(Command2 command)
    {
        if (this.connection != null)
        {
            this.connection.sendCommand(command);
        }
        else
        {
            this.pendingCommands.add(command);
        }

    }

    /**
     * Undecryptable packets are dropped silently here, because decryptCommand has already logged
     * the reason.
     */
    void handleReceivedPacket(BuddyCommand packet)
    {
        if (packet.encrypted)
        {
            byte[] decrypted = this.decryptCommand(packet);
            if (decrypted == null)
            {
                return;
            }

            this.commandParser.addData(ByteBuffer.wrap(decrypted));
        }
        else
        {
            this.commandParser.addData(ByteBuffer.wrap(packet.payload));
        }

        // release is called only after a command was parsed. When parse yields null, the parser
        // keeps what it has buffered so far.
        BuddyCommand2 command = (BuddyCommand2) this.commandParser.parse(BuddyCommand2.FACTORY);
        if (command != null)
        {
            MeetingParams commandType = command.initCommandType();
            // Router pongs are handled here and never reach the session dispatcher.
            if (commandType == MeetingParams.PingRouter)
            {
                this.handleRouterPong(command);
            }
            else
            {
                this.dispatcher.dispatchCommand(command);
            }

            this.commandParser.release();
        }

    }

    protected void sendRouterPing()
    {
        int clientId = ClientInfo.getInstance().getClientId();
        // A ping carries type 1 and a hop list that starts with this client's ID. handleRouterPong
        // accepts only type 2 replies.
        BuddyCommand2 command = new BuddyCommand2(MeetingParams.PingRouter);
        command.setInt(MeetingParams.RoutingHeaderParam.Type, 1);
        command.setInt(MeetingParams.RoutingHeaderParam.SenderID, clientId);
        ArrayList<Integer> hops = new ArrayList<>();
        hops.add(clientId);
        command.setVector(MeetingParams.RoutingHeaderParam.Hops, hops, Command3.intSerializer);
        this.sendCommand(command);
    }

    private synchronized void handleRouterPong(BuddyCommand2 command)
    {
        int type = command.getInt(MeetingParams.RoutingHeaderParam.Type).value;
        if (type == 2)
        {
            ArrayList hops = command.getVector(MeetingParams.RoutingHeaderParam.Hops, Command3.intSerializer);
            Logging.info("KeepAlive", "received router pong hops=" + hops);
            // A reply with more than 3 hops restarts the link: 3 hops is accepted, 4 hops triggers
            // a reconnect.
            if (hops.size() > 3)
            {
                this.restartKeepAlive();
                return;
            }

            this.setState(KeepAliveManager.KeepAliveState.Online);
            if (this.timeoutTask != null)
            {
                this.timeoutTask.cancel();
                this.timeoutTask = null;
            }

            this.routerPingTask = new KeepAliveManager.RouterPingTask();
            // The first beep goes out 55 seconds after the pong, then one every 55 seconds until
            // closeConnections cancels the task.
            ByteEncoder.timer.schedule(this.routerPingTask, 55000L, 55000L);
            this.flushPendingCommands();
        }
        else
        {
            Logging.info("KeepAlive", "received PingRouter unexpected type=" + type);
        }

    }

    /**
     * Returns null if the buddy cipher returns null. sendCommand then falls back to sending the
     * data unencrypted.
     */
    private final byte[] encryptCommand(byte[] data, boolean useRSA)
    {
        byte[] result = null;
        if (useRSA)
        {
            result = RsaKey.getInstance().encrypt(data);
        }
        else
        {
            // 4-byte little-endian CRC32 followed by the encrypted payload
            CRC32 crc = new CRC32();
            crc.update(data);
            long checksum = crc.getValue();
            byte[] encrypted = this.buddyCipher.encrypt(data, 0, data.length);
            if (encrypted != null)
            {
                ByteBuffer buffer = ByteBuffer.allocate(encrypted.length + 4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // The CRC covers the plaintext, not the ciphertext, and is stored as 4
                // little-endian bytes, so the output is encrypted.length + 4 bytes long.
                buffer.putInt((int) (4294967295L & checksum));
                buffer.put(encrypted);
                result = buffer.array();
            }
        }

        return result;
    }

    private byte[] decryptCommand(BuddyCommand packet)
    {
        byte[] data = packet.payload;
        int length = data.length;
        // The payload length selects the scheme. A multiple of 128 goes to the private key. 16·n +
        // 4 means a CRC prefix plus cipher blocks: 36 bytes is 4 bytes of CRC and 32 of
        // ciphertext. Any other length is rejected.
        if (length % 128 == 0)
        {
            return ClientInfo.getInstance().getPk().decrypt(data);
        }
        else if (length % 16 != 4)
        {
            Logging.error("KeepAlive", "decryptCmdBuddy invalid length " + length);
            return null;
        }
        else
        {
            // The stored checksum is widened as unsigned, so it can be compared with
            // CRC32.getValue, which is never negative.
            long checksum = (long) ByteEncoder.readIntLE(data, 0) & 4294967295L;
            byte[] decrypted = this.buddyCipher.decrypt(data, 4, length - 4);
            if (decrypted == null)
            {
                return null;
            }
            else
            {
                CRC32 crc = new CRC32();
                crc.update(decrypted);
                if (crc.getValue() == checksum)
                {
                    return decrypted;
                }
                else
                {
                    Logging.error("KeepAlive", "decryptCmdBuddy wrong checksum");
                    return null;
                }
            }
        }
    }

    /**
     * Called only after the pong sets Online. If the connection has vanished, the queue is left
     * intact for a later flush.
     */
    private synchronized void flushPendingCommands()
    {
        if (this.connection == null)
        {
            Logging.error("KeepAlive", "connection is null");
        }
        else
        {
            while (!this.pendingCommands.isEmpty())
            {
                Command2 command;
                if ((command = this.pendingCommands.poll()) != null)
                {
                    this.connection.sendCommand(command);
                }
            }

        }
    }

    public static enum KeepAliveState
    {
        Offline,
        ChangeToOnline,
        Online,
        ChangeToOffline;
    }

    /**
     * Static, so it looks the manager up through the application component. It locks the same
     * monitor as the synchronized methods, so connection cannot be swapped mid-send.
     */
    public static class RouterPingTask extends TimerTask
    {
        @Override
        public void run()
        {
            KeepAliveManager manager;
            if ((manager = TVApplication.getInstance().getAppComponent()) != null)
            {
                synchronized (manager)
                {
                    KeepAliveBeepCommand beep = new KeepAliveBeepCommand();
                    if (manager.connection != null)
                    {
                        manager.connection.sendCommand(beep);
                    }
                    else
                    {
                        Logging.error("KeepAlive", "KeepAlive is null");
                    }

                }
            }
        }
    }

    /**
     * Runs on the shared timer thread. It is cancelled by a valid router pong or by
     * closeConnections; otherwise it fires once and forces a reconnect.
     */
    class KeepAliveTimeoutTask extends TimerTask
    {
        private KeepAliveTimeoutTask()
        {
        }

        @Override
        public void run()
        {
            synchronized(KeepAliveManager.this)
            {
                    Logging.error("KeepAlive", "KeepAlive not ready after 10 seconds!");
                    KeepAliveManager.this.restartKeepAlive();
            }
        }
    }

}
