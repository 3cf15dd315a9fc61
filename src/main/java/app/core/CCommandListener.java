/*
 * Receives C-command packets from a connection and dispatches each one by its command id. A packet
 * whose result is not Ok only updates the owner's connection status. Identify, session mode and
 * encryption requests go to the owning CommandHandler. The encryption failure, disconnect and
 * no-partner commands report Disconnected, shut the connection manager down and raise a
 * SessionManager event. End-session first sends a disconnect packet back, then passes the end
 * reason on. Meeting and data commands are forwarded unchanged to the outgoing handler when one
 * exists, and parse failures surface as CommandException and are only logged.
 */
package app.core;

import app.core.Command2.CommandException;
import app.core.Command2.CommandId;
import app.core.AppResources.Strings;
import app.core.Connection2.ConnectionListener;
import app.core.Connection2.ResultCode;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

/**
 * Listener for CCommands 
 *
 */
class CCommandListener implements ConnectionListener {
    /**
     * Handler whose state this listener reads and updates, such as the remote protocol version,
     * the outgoing handler and the connection manager; it is fixed at construction.
     */
    final CommandHandler owner;

    CCommandListener(CommandHandler handler) {
        this.owner = handler;
    }

    /**
     * Handle received CCommand 
     */
    @Override
    public final void onPacket(ResultCode result, IncomingPacket packet, Connection2 connection) {
        
        // Check if packet failed

        if (result != ResultCode.Ok) {
            // A failed receive carries no usable packet, so only the status is passed on and no
            // command is parsed.
            owner.handleConnectionStatus(result);
            return;
        }

        // Handle packet

        CommandId commandId = packet.getType();
        // A CommandException thrown by a packet constructor ends that case early and is only
        // logged, so the later steps of that case, such as the session event, do not run.
        try {
            switch (commandId) {
            case CMD_IDENTIFY : {
                IdentifyPacket pk = new IdentifyPacket(packet);

                Logging.info("CCommandHandler", "received CMD_IDENTIFY id= " + pk.field1);

                SessionManager vp = SessionManager.getInstance();

                // The version is stored before the check, so it stays recorded even when the
                // identify is rejected; for example a field5 of 34 takes the error branch, while
                // 35 or more goes to processIdentify.
                owner.remoteProtocolVersion = pk.field5;
                if (pk.field5 < 35) {
                    Logging.warning("CCommandHandler", "partner dyngate minor version too low");
                    vp.handleConnectionEvent(vp.getSessionId(), ConnectionEvents.ConnectionEvent.ERROR_PROCESS_IDENTIFY);
                    TVApplication.showToastMessage(TVApplication.formatString(Strings.connectFailedVersion,
                                                                               6));
                } else {
                    owner.processIdentify(pk);
                }
                break;
            }
            case CMD_CONFIRMENCRYPTION: {
                Logging.info("CCommandHandler", "encryption ok");

                // The outgoing handler can be absent, in which case the confirmation has no
                // effect.
                if ( owner.outgoingHandler != null ) {
                    owner.outgoingHandler.setEncryptionConfirmed(true);
                }

                break;
            }
            case CMD_ENCRYPTIONREQUESTFAILED: {
                Logging.error("CCommandHandler", "encryption failed rf");

                // The status is reported first, then the manager is shut down, and the session
                // event is raised last; the no-encryption case below runs the same steps.
                owner.handleConnectionStatus(ResultCode.Disconnected);
                // The manager is read into a local once, so the null check and the shutdown call
                // use the same reference.
                ConnectionManager manager = owner.connectionManager;
                if (manager != null)
                    manager.shutdown();

                SessionManager vp = SessionManager.getInstance();
                vp.handleConnectionEvent(vp.getSessionId(), ConnectionEvents.ConnectionEvent.ERROR_ENCRYPTION);

                break;
            }
            case CMD_REQUESTNOENCRYPTION: {
                Logging.error("CCommandHandler", "encryption failed ne");

                owner.handleConnectionStatus(ResultCode.Disconnected);
                ConnectionManager manager = owner.connectionManager;
                if (manager != null)
                    manager.shutdown();

                SessionManager vp = SessionManager.getInstance();
                vp.handleConnectionEvent(vp.getSessionId(), ConnectionEvents.ConnectionEvent.ERROR_ENCRYPTION);

                break;
            }
            case CMD_DISCONNECT: {
                Logging.info("CCommandHandler", "received CMD_DISCONNECT");

                owner.handleConnectionStatus(ResultCode.Disconnected);
                ConnectionManager manager = owner.connectionManager;
                if (manager != null)
                    manager.shutdown();

                SessionManager vp = SessionManager.getInstance();
                // This raises ACTION_RECEIVED_DISCONNECT rather than an error event, the same
                // event the no-partner case raises.
                vp.handleConnectionEvent(vp.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_RECEIVED_DISCONNECT);
                break;
            }
            case CMD_ENDSESSION: {

                EndSessionCommand pk = new EndSessionCommand(packet);

                Logging.info("CCommandHandler", "received CMD_ENDSESSION reason=" + pk.reason);

                ConnectionManager manager = owner.connectionManager;
                if (manager != null){
                	// Unlike the other ending cases, this one reports no Disconnected status; the
                	// disconnect packet is queued before shutdown so it is handed to the manager
                	// while it is still running.
                	DisconnectPacketBuilder builder = new DisconnectPacketBuilder();
                	manager.queuePacket(builder);
                    manager.shutdown();
                }


                // fire ending reason:
                RouterResultMessage msg = new RouterResultMessage();
                // The reason's code is carried in the message so session listeners learn why the
                // session ended.
                msg.value = pk.reason.getCode();

                SessionManager vp = SessionManager.getInstance();
                // processConnectionEvent is used here because it accepts the message, unlike the
                // handleConnectionEvent calls in the other cases.
                vp.processConnectionEvent(vp.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_RECEIVED_ENDSESSION, msg);
                break;
            }
            case CMD_SESSIONMODE: {
                owner.processSessionMode(packet);
                break;
            }
            case CMD_REQUESTENCRYPTION: {

                RequestEncryptionCommand pk = new RequestEncryptionCommand(packet);

                owner.processRequestEncryption(pk);
                break;
            }
            case CMD_NOPARTNERCONNECT : {

                Logging.error("CCommandHandler", "partner not connected to router");

                owner.handleConnectionStatus(ResultCode.Disconnected);
                ConnectionManager manager = owner.connectionManager;

                if (manager != null)
                    manager.shutdown();

                SessionManager vp = SessionManager.getInstance();
                vp.handleConnectionEvent(vp.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_RECEIVED_DISCONNECT);
                break;
            }

            // Meeting and data commands are not interpreted here; the whole packet is enqueued on
            // the outgoing handler, or dropped if there is none.
            case CMD_MEETING_CONTROL : {

                // meeting command
                // forward command:

                if ( owner.outgoingHandler != null )
                    owner.outgoingHandler.enqueue(packet);

                break;
            }

            case CMD_MEETING_AUTHENTICATION : {

                // meeting auth command
                // forward command:

                if ( owner.outgoingHandler != null )
                    owner.outgoingHandler.enqueue(packet);

                break;
            }

            case CMD_DATA_STREAM : {

                // forward command:

                if ( owner.outgoingHandler != null )
                    owner.outgoingHandler.enqueue(packet);

                break;
            }
            case CMD_DATA_DIRECTED : {
                // forward command:
                if ( owner.outgoingHandler != null )
                    owner.outgoingHandler.enqueue(packet);
                break;
            }
            case CMD_DATA3_ACKPACKET : {
                // forward command:
                if ( owner.outgoingHandler != null )
                    owner.outgoingHandler.enqueue(packet);
                break;
            }
            case CMD_DATA3_RESENDPACKETS : {
                // forward command:
                if ( owner.outgoingHandler != null )
                    owner.outgoingHandler.enqueue(packet);
                break;
            }
            case CMD_DATA4 : {
                // forward command:
                if ( owner.outgoingHandler != null )
                    owner.outgoingHandler.enqueue(packet);
                break;
            }
            // Acknowledgements and bandwidth tests are accepted with no action, so they never
            // reach the warning in default.
            case CMD_ACK : {
                // ignored
                break;
            }
            case CMD_BANDWIDTH_TEST : {
                // ignored
                break;
            }
            default :
                // Unknown ids are logged and otherwise ignored, and the connection is left as it
                // is.
                Logging.warning("CCommandHandler", "unexpected CCommand " + commandId);
                break;
            }
        } catch (CommandException ex) {
            Logging.error("CCommandHandler", "processCCommand " + commandId + " " + ex.getMessage());
        }
   }
}
