/*
 * Routes packets and status results from a connection manager's connections. Ok results refresh
 * the manager's last-receive time and dispatch by command type: UDP transport control, carrier
 * switching, flow control, session id and disconnect are handled against the owning
 * ConnectionManager's fields and methods, and everything else goes to the manager's default
 * listener. Failure results trigger a fall back to the router carrier or a reconnect where
 * possible, or are passed on otherwise. A flush-send-buffer command replays its embedded commands
 * back through onPacket with a null source.
 */
package app.core;

import android.os.SystemClock;

import app.core.CarrierSwitchCommand.Carrier;
import app.core.Connection2.ConnectionListener;
import app.core.Connection2.ConnectionMode;
import app.core.Connection2.ResultCode;
import app.core.Command2.ProtocolDataException;
import app.core.Connection.ProtocolVersion;
import app.core.Connection.TransportType;

import com.ixnevan.corelib.logging.Logging;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;

/**
 * Listener for the connections of a ConnectionManager. Handles UDP and carrier switch
 * commands and forwards the other messages to the default listener.
 */
class ConnectionStatusHandler implements ConnectionListener {

    final ConnectionManager ownerRef;

    ConnectionStatusHandler(ConnectionManager connectionManager) {
        ownerRef = connectionManager;
    }

    /**
     * Process packets received from the session.
     */
    @Override
    public final void onPacket(ResultCode _resultCode, final IncomingPacket _packet, Connection2 _source) {
        // Read once per call from the owner's channel field; when null, unhandled packets and
        // results are dropped.
        final ConnectionListener defaultListener = ownerRef.channel;
        
        // handle possible error codes
        if (_resultCode == ResultCode.Ok) {
            // Any Ok packet from any connection counts, including commands replayed from a flush
            // with a null source.
            ownerRef.lastUdpReceiveTime = System.currentTimeMillis();
            Command2.CommandId ct = _packet.getType();
            try {
                switch (ct) {
                    case CMD_SENDMODE_UDP:
                        handleSendModeUdp(_packet);
                        break;
                    case CMD_UDPPING:
                        handleUdpPing(_packet);
                        break;
                    case CMD_UDPFLOWCONTROL:
                        ownerRef.processFlowControl2(_packet);
                        break;
                    case CMD_UDP_HEARTBEAT:
                        handleHeartbeat();
                        break;
                    case CMD_CARRIER_SWITCH:
                        handleCarrierSwitch(_packet);
                        break;
                    case CMD_UDP_FLUSH_SENDBUFFER:
                        handleFlushSendBuffer2(_packet);
                        break;
                    case CMD_KEEPALIVEBEEP: 
                        Logging.info("ConnectionManager", "received CMD_KEEPALIVEBEEP ");
                        break;
                    case CMD_UDP_RESENDPACKETS:
                    // Resend and ack requests concern only the UDP connection and are dropped when
                    // there is none.
                    case CMD_UDP_ACKPACKETS: {
                        UdpConnection con = ownerRef.udpConnection;
                        if(con != null) {
                            con.handleCommand(_packet);
                        }
                        break;
                    }
                    case CMD_DISCONNECT_SWITCHEDTOUDP: {
                        ownerRef.handleDisconnectSwitchToUdp(_packet);

                        // Putting the router connection into ReadOnly makes its AbstractConnection
                        // base ignore further sends while it keeps reading; setMode only changes
                        // the status while it is still Ok.
                        Connection2 con = ownerRef.routerConnection;
                        if(con != null) {
                            con.setMode(ConnectionMode.ReadOnly);
                        }

                        break;
                    }
                    case CMD_SESSIONID:
                        ownerRef.sessionInfo = new SessionIdPacket(_packet);
                        break;
                    case CMD_DISCONNECT: {
                        // After the session ended, a disconnect is acknowledged and ends the
                        // manager only when it arrives on the router connection, and in that case
                        // it never reaches the default listener; before the end it is forwarded
                        // like any other command.
                        if (ownerRef.sessionEnded) {
                            if (_source == ownerRef.routerConnection) {
                                ownerRef.sendPacket(new AckCommand());
                                ownerRef.shutdown();
                            }
                            else {
                                Logging.error("ConnectionManager", "received CMD_DISCONNECT not on router connection!");
                            }
                            break;
                        }
                        else if (defaultListener != null) {
                            defaultListener.onPacket(_resultCode, _packet, _source);
                        }
                        break;
                    }
                    default:
                        if (defaultListener != null) {
                            defaultListener.onPacket(_resultCode, _packet, _source);
                        }
                        break;
                }
            }
            catch (Command2.CommandException pde) {
                // A malformed command of a handled type is logged and dropped, not forwarded.
                Logging.error("ConnectionManager", "UDP processCCommand " + ct + " " + pde.getMessage());
            }
        }
        else {
            // On a failure status the packet may be null, since AbstractConnection.shutdown
            // reports with no packet. A failing current UDP connection asks to switch to the
            // router carrier when UDP is supported; a failing current non-UDP connection, or any
            // inactive one, reconnects once session info has arrived. Every other case falls
            // through to the default listener.
            if (_source == ownerRef.currentConnection()) {
                if (ownerRef.getTransportType() == TransportType.UDP) {
                    if (ownerRef.isUdpFeatureSupported()) {
                        ownerRef.requestCarrierSwitch(Carrier.Router);
                        return;
                    }
                }
                else if (ownerRef.sessionInfo != null) {
                    ownerRef.startReconnect();
                    return;
                }
            }
            else {
                Logging.info("ConnectionManager", "got status code " + _resultCode + " from inactive connection");
                if (ownerRef.sessionInfo != null) {
                    ownerRef.startReconnect();
                    return;
                }
            }

            if (defaultListener != null) {
                defaultListener.onPacket(_resultCode, _packet, _source);
            }
        }
    }

    /******* udp communication *******/

    /**
     * CMD_SENDMODE_UDP: nothing to do.
     */
    private void handleSendModeUdp(IncomingPacket _cmd) {
      
    }

    /**
     * Unpacks a flush command whose payload starts with m_p7 four-byte sequence numbers followed
     * by that many encoded commands, and re-dispatches each command newer than the highest
     * sequence seen on the UDP connection. For example m_p7 = 3 means bytes 0 to 11 are sequence
     * numbers and commands start at byte 12.
     */
    private void handleFlushSendBuffer2(IncomingPacket packet) {
        UdpConnection con2 = ownerRef.udpConnection;
        if (con2 == null) {
            Logging.error("ConnectionManager", "handleFlushSendBuffder(): udpConnection is null");
            return;
        }

        // Compared by identity with SequenceNumber.NULL_VALUE.
        SequenceNumber sendTimestamp = con2.getHighestReceived();
        // if nothing was sent until now take the fallback timestamp
        if (sendTimestamp == SequenceNumber.NULL_VALUE) {
            // udpSequence is used when the UDP connection has received nothing yet.
            sendTimestamp = ownerRef.udpSequence;
        }
        try {
            UdpFlushSendBufferCommand udpCmd = new UdpFlushSendBufferCommand(packet);
            // The payload must be longer than the index part, so at least one command byte follows
            // it; with m_p7 = 3 a 12-byte payload is rejected.
            if (udpCmd.m_vPayload.length <= (udpCmd.m_p7 * 4)) {
                Logging.error("ConnectionManager", "handleFlushSendBuffer(): cmd is invalid");
                return;
            }
            // Both views share the payload array without copying: one over the sequence numbers,
            // one over the commands after them.
            ByteBuffer internalByteBuffer = ByteBuffer.wrap(udpCmd.m_vPayload, 0, (udpCmd.m_p7 * 4));
            ByteBuffer payload = ByteBuffer.wrap(udpCmd.m_vPayload, (udpCmd.m_p7 * 4), udpCmd.m_vPayload.length - (udpCmd.m_p7 * 4));
            internalByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            payload.order(ByteOrder.LITTLE_ENDIAN);
            IncomingPacket ccmd = null;
            PacketParser buf = new CCommandParser();
            buf.addData(payload);
            for (int i = 0; i < udpCmd.m_p7; i++) {
                try {
                    ccmd = buf.readMessage();
                }
                catch (InvalidParameterException e) {
                    Logging.error("ConnectionManager", "handleFlushSendBuffer(): parse error: " + e.getMessage());
                    // After a parse error the parser is reset and the loop ends below, so later
                    // commands in the same flush are not replayed.
                    buf.reset();
                    ccmd = null;
                }

                // The sequence number is read even when parsing failed, keeping the i-th number
                // paired with the i-th command.
                SequenceNumber packetTime = new SequenceNumber(internalByteBuffer.getInt());

                if (ccmd == null) {
                    Logging.error("ConnectionManager", "handleFlushSendBuffer(): ccmd is null. i=" + i + " n=" + udpCmd.m_p7);
                    break;
                }

                // Only strictly newer commands are replayed; a command whose number equals the
                // highest received is skipped.
                if (packetTime.compareValue(sendTimestamp) > 0) {
                    // Replayed with a null source, so a CMD_DISCONNECT in the buffer takes the
                    // not-on-router branch once the session has ended.
                    this.onPacket(ResultCode.Ok, ccmd, null);
                }
            }
        }
        catch (Command2.CommandException e) {
            Logging.error("ConnectionManager", "UDP handleFlushSendBuffer(): " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void handleCarrierSwitch(IncomingPacket _packet) {
        CarrierSwitchCommand cmd;
        try {
            // Parsing runs MessageCrypto.rotateRight on the packet before reading carrier and
            // state; an Invalid state is only logged.
            cmd = new CarrierSwitchCommand(_packet);
            switch (cmd.state) {
                case Request:
                    this.handleCarrierSwitchRequest(cmd.carrier);
                    break;
                case Finished:
                    this.handleCarrierSwitchFinished(cmd.carrier);
                    break;
                case Aborted:
                    this.handleCarrierSwitchAborted(cmd.carrier);
                    break;
                default:
                    Logging.info("ConnectionManager", "UDP invalid state '" + cmd.state + "' in CMD_CARRIER_SWITCH");
                    break;
            }
        } catch (Command2.CommandException e) {
            Logging.error("ConnectionManager", "UDP cannot parse CMD_CARRIER_SWITCH command");
        }
    }

    private void handleCarrierSwitchRequest(Carrier p_carrier) {
        Logging.info("ConnectionManager", "UDP processCarrierSwitchRequest(" + p_carrier + ")");
        // The timeout is started for every request; the already-UDP, router and unsupported
        // branches cancel it at once, so it keeps running only while UDP negotiation is in
        // progress.
        ownerRef.startCarrierSwitchTimeout(p_carrier);
        switch (p_carrier) {
            case UDP:
                if (ownerRef.getTransportType() == TransportType.UDP) {
                    // We are already using the UDP transport!
                    // It means that this is a retransmitted carrier switch request
                    // => Send again a carrier switch finished command
                    ownerRef.sendCarrierSwitch2(new CarrierSwitchCommand(p_carrier, CarrierSwitchCommand.State.Finished));
                    ownerRef.cancelCarrierSwitch();
                    break;
                }
                ownerRef.startUdpNegotiation(Connection.ProtocolVersion.V2);
                break;
            case Router:
                // Router maps to the TCP transport type; the switch runs only when not already on
                // it, but Finished is sent either way.
                if (ownerRef.getTransportType() != TransportType.TCP) {
                    ownerRef.switchToRouter2();
                }
                ownerRef.sendCarrierSwitch2(new CarrierSwitchCommand(p_carrier, CarrierSwitchCommand.State.Finished));
                ownerRef.cancelCarrierSwitch();
                break;
            default:
                Logging.warning("ConnectionManager", "processCarrierSwitchRequest(): unsupported carrier: " + p_carrier);
                // Only Invalid reaches this branch, since Carrier has three constants.
                ownerRef.sendCarrierSwitch2(new CarrierSwitchCommand(p_carrier, CarrierSwitchCommand.State.Aborted));
                ownerRef.cancelCarrierSwitch();
                break;
        }
    }

    private void handleCarrierSwitchFinished(Carrier p_carrier) {
        Logging.info("ConnectionManager", "UDP processCarrierSwitchFinished(" + p_carrier + ")");
        // The switch timeout is cancelled first; an Invalid carrier then does nothing else.
        ownerRef.cancelCarrierSwitch();
        switch (p_carrier) {
            case UDP:
                if (ownerRef.getTransportType() != TransportType.UDP) {
                    ownerRef.switchToUdp2();
                }
                break;
            case Router:
                if (ownerRef.getTransportType() != TransportType.TCP) {
                    ownerRef.switchToRouter2();
                }
                break;
            default:
                break;
        }
    }

    private void handleCarrierSwitchAborted(Carrier p_carrier) {
        Logging.warning("ConnectionManager", "UDP processCarrierSwitchAborted(" + p_carrier + ")");
        ownerRef.cancelCarrierSwitch();
    }

    // remember the time of the last UDP heartbeat
    private void handleHeartbeat() {
        // Uses the uptime clock, a different time base from the wall-clock lastUdpReceiveTime set
        // in onPacket.
        ownerRef.udpStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Handles a UDP ping if UDP is allowed.
     * 
     * @throws ProtocolDataException if the ping cannot be parsed
     */
    private void handleUdpPing(IncomingPacket _command) throws Command2.CommandException {
        Logging.info("ConnectionManager", "UDP handleUDPPing()");
        // When UDP is not allowed the ping is ignored and the punch timer keeps running.
        if (!ownerRef.udpAllowed) {
            Logging.info("ConnectionManager", "UDP handleUDPPing(): UDP is not allowed");
            return;
        }
        // The punch timer is cancelled before parsing, so a ping that fails to parse still stops
        // it; the parse exception goes up to onPacket, which logs it.
        ownerRef.punchTimer.cancel();
        UdpPingPacket ping = new UdpPingPacket(_command);
        ownerRef.receivedUdpPing(ping);
    }

}
