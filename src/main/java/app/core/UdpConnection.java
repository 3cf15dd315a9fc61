/*
 * Non-blocking UDP connection that binds a local port, sends commands to a destination address,
 * and receives datagrams, remembering the sender of the last one accepted. It starts with the
 * basic parser and plain serialized packets. Calling setupPlc switches to the second parser,
 * creates a PacketLossControl and installs this object as the command filter. From then on,
 * outgoing packets are passed to that control and incoming ones pass through accept. Resend and
 * acknowledgement commands from the peer are routed through handleCommand to it. Entering Complete
 * mode drops it, and methods that read plc copy it to a local first, so a reset to null between
 * check and use cannot break them.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.List;
import java.util.Random;

public class UdpConnection extends AbstractConnection implements PacketFilter {
    /**
     * Sender of the most recent datagram that readInto accepted.
     */
    private InetSocketAddress receivedAddress;
    /**
     * Target for sendCommand, sendPacket and resendPacket; null until setDestinationAddress is
     * called.
     */
    private InetSocketAddress destinationAddress;
    private int port = -1;
    private short sessionId;
    private PacketLossControl plc;

    public UdpConnection(short sessionId) throws IOException {
        super(new UdpCommandParser());
        tag = "TV_UdpConnection";
        this.sessionId = sessionId;
        // readInto treats a received datagram of bufferSize bytes or more as unusable.
        bufferSize = 1300;

        DatagramChannel channel = DatagramChannel.open();
        channel.configureBlocking(false);
        this.channel = channel;

        Random random = new Random();
        // nextInt(16283) returns 0 to 16282, so the start port lies between 49152 and 65434.
        port = 49152 + random.nextInt(16283);

        // Bind retries stop once the port reaches 100 above the start.
        final int MAX_PORT_PLUS_10 = port + 100;

        boolean couldBind = false;
        while (!couldBind) {
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(port);
                channel.socket().bind(socketAddress);

                couldBind = true;
            } catch (SocketException exception) {
                // Each failed bind moves up 10 ports; e.g. starting at 50000 it tries 50000, 50010
                // and so on up to 50100, and a failure there closes the channel and rethrows.
                if (port < MAX_PORT_PLUS_10) {
                    port += 10;
                } else {
                    channel.close();
                    throw exception;
                }
            }
        }

        // Register channel at selector
        ConnectionHandler.getInstance().setInterestOps(this, SelectionKey.OP_READ);
        // Marked registered only after the read interest is set with the shared ConnectionHandler.
        registered = true;
    }

    public final int getPort() {
        return port;
    }

    public final InetSocketAddress getReceivedAddress() {
        return receivedAddress;
    }

    public final void setDestinationAddress(InetSocketAddress destAddr) {
        destinationAddress = destAddr;
    }

    public final void setSessionVersion(short sessionId) {
        // setupPlc replaces the parser with UdpCommandParserV2, so the cast depends on which one is
        // current.
        if (parser instanceof UdpCommandParserV2) {
            ((UdpCommandParserV2) parser).updateSourceVerifier(sessionId);
        } else {
            ((UdpCommandParser) parser).updateSourceVerifier(sessionId);
        }
    }

    /**
     * With packet loss control active, the command is wrapped in a CommandPacket2 and handed to it
     * before queueing; otherwise it goes out as a plain SerializedPacket. Both forms carry the
     * sessionId.
     */
    public final void sendPacketTo(Command2 command, InetSocketAddress address) {
        PacketLossControl plcLocal = plc;
        if (plcLocal != null) {
            CommandPacket2 packet = new CommandPacket2(command, sessionId);
            plcLocal.processPacket(packet);
            enqueueSend(address, packet.toBuffer());
        } else {
            enqueueSend(address, new SerializedPacket(command, sessionId).toBuffer());
        }
    }

    @Override
    public final void sendCommand(Command2 command) {
        sendPacketTo(command, destinationAddress);
    }
    
    @Override
    public final void sendPacket(IncomingPacket command) {
        sendPlcPacketTo(command, destinationAddress);
    }

    /**
     * Requires setupPlc to have run, since plc is used here without a null check.
     */
    public final void sendPlcPacketTo(Command2 command, InetSocketAddress address) {
        CommandPacket2 packet = new CommandPacket2(command, sessionId);
        plc.processPacket(packet);
        enqueueSend(address, packet.toBuffer());
    }

    /**
     * Closes the channel, logging any I/O error instead of throwing, then clears the interest ops
     * and wakes the handler.
     */
    @Override
    public void closeConnection(boolean graceful) {
        final DatagramChannel channel = (DatagramChannel) this.channel;
        Logging.info(tag, "UDP closeImmediately(): isOpen=" + channel.isOpen());

        try {
            channel.close();
        } catch (IOException e) {
            Logging.error(tag, "closeImmediately(): close " + e.getMessage());
        }

        ConnectionHandler.getInstance().setInterestOpsAndWake(this, 0, true);
    }

    /**
     * Parser, plc and filter are replaced together, so incoming data is decoded in the second
     * format from here on.
     */
    public final void setupPlc() {
        Logging.info(tag, "UDP setup plc");
        parser = new UdpCommandParserV2();
        plc = new PacketLossControl(sessionId, this);
        setCommandFilter(this);
    }

    /**
     * Sends an already built packet again, unchanged, to the current destination address.
     */
    final void resendPacket(CommandPacket2 packet) {
        enqueueSend(destinationAddress, packet.toBuffer());
    }

    /**
     * Returns false when packet loss control is not set up.
     */
    public final boolean sendResendRequests() {
        PacketLossControl plcLocal = plc;
        if (plcLocal != null) {
            return plcLocal.sendResendRequests();
        }
        return false;
    }

    /**
     * Returns the bytes sent, or -1 after logging an I/O error; a non-blocking send can also
     * return 0 when the socket has no room.
     */
    @Override
    protected final int writeRequest(SendRequest request) {
        final DatagramChannel channel = (DatagramChannel) this.channel;

        try {
            return channel.send(request.buffer, request.address);
        } catch (IOException e) {
            Logging.error(tag, "channelWrite exception " + e.getMessage());
            return -1;
        }
    }

    @Override
    protected final int readInto(ByteBuffer buffer) {
        final DatagramChannel channel = (DatagramChannel) this.channel;

        try {
            InetSocketAddress socketAddress = (InetSocketAddress) channel.receive(buffer);
            // The buffer position after receive is taken as the byte count.
            int changed = buffer.position();
            // A datagram reaching bufferSize yields 0 and leaves receivedAddress unchanged, so it
            // is ignored.
            if (changed < bufferSize) {
                receivedAddress = socketAddress;
                return changed;
            } else {
                return 0;
            }
        } catch (IOException e) {
            Logging.error(tag, "channelRead exception " + e.getMessage());
            return -1;
        }
    }

    @Override
    protected void finishConnect() {
        assert (false) : "never called for UDP";
        Logging.error(tag, "operationConnect on UDP");
    }

    /**
     * An invalid selection key ends the connection by moving to Complete, which also drops plc.
     */
    @Override
    protected void onInvalidKey() {
        setMode(Connection2.ConnectionMode.Complete);
    }

    /**
     * Only resend and acknowledgement commands are acted on; all other types are ignored here.
     */
    public final void handleCommand(IncomingPacket command) {
        switch (command.getType()) {
            case CMD_UDP_RESENDPACKETS:
                handleResendPackets(command);
                break;
            case CMD_UDP_ACKPACKETS:
                handleAckPackets(command);
                break;
            default:
                break;
        }
    }

    /**
     * Parse failures are logged and the request dropped; without plc the request does nothing.
     */
    private void handleResendPackets(IncomingPacket command) {
        try {
            UdpResendPacket packet = new UdpResendPacket(command);
            PacketLossControl plcLocal = plc;
            if (plcLocal != null) {
                plcLocal.resendLostPackets(packet.first, packet.second);
            }
        } catch (Command2.CommandException exception) {
            Logging.error(tag, "handleResendPackets " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    private void handleAckPackets(Command2 command) {
        try {
            AckPacketsCommand ack = new AckPacketsCommand(command);
            PacketLossControl plcLocal = plc;
            if (plcLocal != null) {
                plcLocal.markReceived(ack.firstAck, ack.secondAck);
            }
        } catch (Command2.ProtocolDataException exception) {
            Logging.error(tag, "handleAckPackets " + exception.getMessage());
            exception.printStackTrace();
        }
    }
    /**
     * Without packet loss control every packet is accepted; otherwise the result of its
     * processPacket decides.
     */
    @Override
    public boolean accept(IncomingPacket packet) {
        PacketLossControl plcLocal = plc;
        return (plcLocal != null) ? plcLocal.processPacket(packet) : true;
    }

    /**
     * Returns SequenceNumber.NULL_VALUE when plc is absent.
     */
    public SequenceNumber getHighestReceived() {
        PacketLossControl plcLocal = plc;
        if (plcLocal != null) {
            return plcLocal.getHighestReceived();
        }
        return SequenceNumber.NULL_VALUE;
    }

    /**
     * Returns null, after logging, when plc is absent, so callers must check the result.
     */
    public final List<Command2> getFlushSendCacheCommands() {
        List<Command2> commandList = null;
        PacketLossControl plcLocal = plc;
        if (plcLocal != null) {
            commandList = plcLocal.getSentPackets();
        } else {
            Logging.error(tag, "getFlushSendCacheCommands(): plc is null");
        }
        return commandList;
    }

    /**
     * The base mode is set first; entering Complete then discards plc, after which sends fall back
     * to plain packets and accept passes everything.
     */
    @Override
    public void setMode(Connection2.ConnectionMode mode) {
        super.setMode(mode);
        if (mode == Connection2.ConnectionMode.Complete) {
            plc = null;
        }
    }

}
