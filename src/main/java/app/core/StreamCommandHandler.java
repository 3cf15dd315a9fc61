/*
 * Multiplexes commands over numbered data streams on top of a CommandHandler connection.
 * sendBCommand resolves the target stream through the StreamManager. While the stream id is still
 * unknown it parks the command in the stream's info and sends a registration if needed; otherwise
 * it enqueues the command in the DataStreamOut, splits it into packets, encrypts them and sends
 * them. Incoming packets enter through onDirectedCommand, are decrypted, and go to subscribed
 * DataStreamIn objects or wait in pendingCommands until subscribeStream releases them. handle
 * turns stream command data into typed commands for the session listeners, and close detaches from
 * the CommandHandler and drops all state.
 */
package app.core;
import app.core.Command2.CommandException;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.encryption.AesOfbCipher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StreamCommandHandler implements PacketHandler {
    /**
     * Incoming streams keyed by stream id, which is the stream's count field; access is guarded by
     * synchronizing on the map itself.
     */
    private final Map<Integer, DataStreamIn> subscribedStreams = new HashMap<Integer, DataStreamIn>();
    /**
     * Outgoing streams keyed by stream id, which is the stream's count field; guarded by the map's
     * own monitor.
     */
    private final Map<Integer, DataStreamOut> outgoingStreams = new HashMap<Integer, DataStreamOut>();
    /**
     * Received packets whose stream is unknown or not yet subscribed; subscribeStream delivers or
     * discards them.
     */
    private final ConcurrentLinkedQueue<StreamPacket> pendingCommands = new ConcurrentLinkedQueue<StreamPacket>();

    private CommandHandler commandHandler;
    private AesOfbCipher cipher;
    private StreamManager streamManager;

    /**
     * Creating the StreamManager and installing it as the aux session ties this handler to the
     * CommandHandler until close.
     */
    public StreamCommandHandler(CommandHandler auxCommandHandler) {
        commandHandler = auxCommandHandler;
        streamManager = new StreamManager(this);
        commandHandler.setAuxSession(streamManager);
    }

    public void setEncryption(AesOfbCipher enc) {
        // A null cipher is refused and the previous one is kept; with assertions enabled, the
        // assert throws instead of returning.
        if (enc == null) {
            Logging.error("CmdHandlerStream", "setEncryption(): enc==null");
            assert enc != null : "Encryption is null";
            return;
        }

        cipher = enc;
    }

    public void close() {
        // A local copy keeps the null check and the calls on the same reference.
        CommandHandler commandHandler = this.commandHandler;
        if (commandHandler != null) {
            // The cast selects the AuxCommandHandler overload of setAuxSession for the null
            // argument.
            commandHandler.setAuxSession((AuxCommandHandler) null);
            this.commandHandler = null;
        }

        synchronized (subscribedStreams) {
            subscribedStreams.clear();
        }

        synchronized (outgoingStreams) {
            outgoingStreams.clear();
        }

        // Leftover parked packets are only logged and thrown away, never delivered.
        int size = pendingCommands.size();
        if (size > 0) {
            Logging.error("CmdHandlerStream", "close: pending commands left");
            pendingCommands.clear();
        }

        if (streamManager != null) {
            streamManager.reset();
            streamManager = null;
        }

        // setEncryption must be called again before any packet passes through encryptPacket.
        cipher = null;
    }

    /// Send command over the stream given by its known stream or inter process source.
    /// Commands for streams whose ID is not known yet are queued in the stream info.
    public final void sendBCommand(Command3 cmd) {
        StreamInfo streamInfo = null;
        Command3.IntParam ksParam = cmd.getInt(Command3.ParamId.KnownStream);
        // Snapshots of the fields let a concurrent close set them to null without affecting this
        // call.
        StreamManager streamManager = this.streamManager;
        CommandHandler commandHandler = this.commandHandler;
        if (streamManager == null || commandHandler == null) {
            Logging.warning("CmdHandlerStream", "sendBCommand(): StreamManager or CCommandHandler is null");
            return;
        }

        // A KnownStream parameter with nonzero length names a known stream type; without it only
        // inter-process RSCommands are handled.
        if (ksParam.length > 0) { // known stream
            OutgoingStreams.KnownStreamType knownStreamType = OutgoingStreams.KnownStreamType.fromIndex(ksParam.value);
            TVCommand privateRegistration = null;
            // Private streams are keyed by the target participant and created on demand; every
            // other known type uses a default stream.
            if (knownStreamType == OutgoingStreams.KnownStreamType.PrivateStream) {
                Command3.LongParam targetParam = cmd.getLong(Command3.ParamId.TargetParticipantID);
                if (targetParam.length > 0) {
                    SessionKey sessionKey = new SessionKey(targetParam.value);
                    streamInfo = streamManager.getPrivateStream(sessionKey);

                    if (streamInfo == null) {
                        // Registering creates the stream info and returns the start command, which
                        // is sent only after the command has been queued below.
                        TVCommand cStartPrivateStream = streamManager.registerPrivateOutgoingStream(sessionKey);
                        if (cStartPrivateStream != null) {
                            long destPartnerID = 0;
                            targetParam = cmd.getLong(Command3.ParamId.TargetParticipantID);
                            if (targetParam.length > 0) {
                                destPartnerID = targetParam.value;
                            } else {
                                Logging.error("CmdHandlerStream", "register private stream: target undefined");
                            }

                            cStartPrivateStream.setLong(MeetingCommand.StreamHeaderField.Destination, destPartnerID);

                            privateRegistration = cStartPrivateStream;
                            streamInfo = streamManager.getPrivateStream(sessionKey);
                        } else {
                            Logging.error("CmdHandlerStream", "creating register stream command failed");
                        }
                    }
                }
            } else {
                streamInfo = streamManager.getDefaultStream(knownStreamType);
            }

            if (streamInfo == null) {
                Logging.error("CmdHandlerStream", "sendBCommand: ks stream not found: " + knownStreamType);
            } else {
                // Order matters: the command goes into extraParams before the registration is
                // sent, so an answer processed at once still finds it there.
                if (streamInfo.streamId == 0) { //streamId not known yet
                    // queued before the stream is registered: the answer may come at once
                    synchronized (streamInfo.extraParams) {
                        streamInfo.extraParams.add(cmd);
                    }
                    if (privateRegistration != null)
                        commandHandler.sendCommand(privateRegistration);
                    // commandNumber 0 means no registration has gone out yet; private streams were
                    // registered above, so only default streams are registered here.
                    if (streamInfo.commandNumber == 0) { //register command not sent yet
                        if (knownStreamType != OutgoingStreams.KnownStreamType.PrivateStream) {
                            Command3 sr = streamManager.registerDefaultOutgoingStream(knownStreamType);
                            if (sr != null)
                                commandHandler.sendCommand(sr);
                        }
                    }
                } else {
                    DataStreamOut outstream = null;
                    // The lookup holds the map lock, but sending holds the stream's lock, so
                    // concurrent senders on one stream do not interleave enqueue, split and send.
                    synchronized (outgoingStreams) {
                        outstream = outgoingStreams.get(streamInfo.streamId);
                    }
                    if (outstream == null) {
                        Logging.error("CmdHandlerStream", "sendBCommand: si stream not found:" + streamInfo.streamId);
                    } else {
                        synchronized (outstream) {
                            outstream.enqueue(cmd);

                            // Packets are cut to the connection's maximum size and each one is
                            // encrypted before it is sent.
                            List<StreamPacket> packets = outstream.splitIntoPackets(commandHandler.getMaxPacketSize());
                            for (StreamPacket p : packets) {
                                encryptPacket(p);
                                commandHandler.sendToConnection(p);
                            }
                        }
                    }
                }
            }

        } else {
            // A command without KnownStream that is not an RSCommand is dropped without a log.
            if (cmd instanceof RSCommand) { // inter process stream
                Command3.IntParam ipParam = cmd.getInt(Command3.ParamId.InterProcessSource);
                streamInfo = streamManager.getOutgoingStream(OutgoingStreams.OutgoingStreamType.fromIndex(ipParam.value));
                if (streamInfo.streamId == 0) {
                    synchronized (streamInfo.extraParams) {
                        streamInfo.extraParams.add(cmd);
                    }
                } else {
                    // Only the inter-process path writes the stream id into the command itself.
                    cmd.setInt(Command3.ParamId.StreamID, streamInfo.streamId);

                    DataStreamOut outstream = null;
                    synchronized (outgoingStreams) {
                        outstream = outgoingStreams.get(streamInfo.streamId);
                    }
                    if (outstream == null) {
                        Logging.error("CmdHandlerStream", "sendBCommand: rs stream not found:" + streamInfo.streamId);
                    } else {
                        synchronized (outstream) {
                            outstream.enqueue(cmd);

                            List<StreamPacket> packets = outstream.splitIntoPackets(commandHandler.getMaxPacketSize());
                            for (StreamPacket p : packets) {
                                encryptPacket(p);
                                commandHandler.sendToConnection(p);
                            }
                        }
                    }
                }
            }
        }
    }

    /// The IV is built from stream id and packet id; the same call decrypts received packets.
    private final synchronized void encryptPacket(StreamPacket pkt) {
        // The IV holds the stream id in the upper 32 bits and the packet id in the lower: stream
        // 3, packet 5 gives 0x0000000300000005. The method is synchronized because the one shared
        // cipher is reset per packet, so resetIv and process from two threads must not interleave.
        long iv = (((long) pkt.streamId) << 32) | pkt.packetId;
        cipher.resetIv(iv, pkt.payload.length);
        pkt.payload = cipher.process(pkt.payload);
    }

    //----------------------------------------------------------------------------------------
    // stream dispatch management

    /// True if the id belongs to a subscribed or an outgoing stream.
    public final boolean hasStream(int streamId) {
        boolean hasStream = false;

        synchronized (subscribedStreams) {
            DataStreamIn inStream = subscribedStreams.get(streamId);
            if (inStream != null) {
                hasStream = true;
            }
        }
        if (!hasStream) {
            synchronized (outgoingStreams) {
                DataStreamOut outStream = outgoingStreams.get(streamId);
                if (outStream != null) {
                    hasStream = true;
                }
            }
        }

        return hasStream;
    }

    public final boolean addSubscribedStream(DataStreamIn stream) {
        boolean added = false;

        synchronized (subscribedStreams) {
            // stream.count serves as the key; a second stream with the same id is rejected and
            // false is returned.
            DataStreamIn inStream = subscribedStreams.get(stream.count);
            if (inStream == null) {
                subscribedStreams.put(stream.count, stream);
                added = true;
            }
        }
        return added;
    }

    /// Register outgoing stream unless its id is already registered.
    public final boolean addOutgoingStream(DataStreamOut stream) {
        boolean added = false;

        synchronized (outgoingStreams) {
            DataStreamOut outStream = outgoingStreams.get(stream.count);
            if (outStream == null) {
                outgoingStreams.put(stream.count, stream);
                added = true;
            }
        }

        return added;
    }

    public final boolean removeOutgoingStream(int streamId) {
        boolean removed = false;

        synchronized (outgoingStreams) {
            DataStreamOut outStream = outgoingStreams.get(streamId);
            if (outStream != null) {
                outgoingStreams.remove(streamId);
                removed = true;
            }
        }

        return removed;
    }

    public final OutgoingStreams.OutgoingStreamType getOutgoingStreamKind(int streamId) {
        OutgoingStreams.OutgoingStreamType streamKind = null;

        synchronized (outgoingStreams) {
            DataStreamOut outStream = outgoingStreams.get(streamId);
            if (outStream != null) {
                streamKind = outStream.streamType;
            }
        }

        return streamKind;
    }

    public final OutgoingStreams.OutgoingStreamType getSubscribedStreamKind(int streamId) {
        OutgoingStreams.OutgoingStreamType streamKind = null;

        synchronized (subscribedStreams) {
            DataStreamIn inStream = subscribedStreams.get(streamId);
            if (inStream != null) {
                streamKind = inStream.streamType;
            }
        }

        return streamKind;
    }

    /**
     * Sets the subscription flag and wakes waiting threads. Subscribing delivers parked packets
     * for this id, and unsubscribing discards them; returns false only when the id is unknown.
     */
    public final boolean subscribeStream(int streamId, boolean isSubscribed) {
        boolean subscribed = false;

        synchronized (subscribedStreams) {
            DataStreamIn inStream = subscribedStreams.get(streamId);
            if (inStream != null) {
                synchronized (inStream) {
                    inStream.subscribed = isSubscribed;
                    // notifyAll wakes any thread waiting on this stream's monitor for the flag to
                    // change.
                    inStream.notifyAll();
                    Logging.info("CmdHandlerStream", "subscribeStream: " + inStream.count + " " + isSubscribed + " type: " + inStream.streamType);
                }
                subscribed = true;

                // dispatch incoming packets
                if (isSubscribed) {
                    // The queue is FIFO, so parked packets reach the stream in arrival order.
                    Iterator<StreamPacket> iter = pendingCommands.iterator();
                    while (iter.hasNext()) {
                        StreamPacket cmd = iter.next();
                        if (cmd.streamId == streamId) {
                            Logging.info("CmdHandlerStream", "subscribeIncomingStream: stream cached:" + inStream.lastPacketId + " stream id: " + inStream.count);
                            inStream.receivePacket(cmd);
                            iter.remove();
                        }
                    }
                } else {
                    subscribedStreams.remove(inStream);

                    // delete pending commands related to this stream
                    Iterator<StreamPacket> iter = pendingCommands.iterator();
                    while (iter.hasNext()) {
                        StreamPacket cmd = iter.next();
                        if (cmd.streamId == streamId) {
                            Logging.warning("CmdHandlerStream", "subscribeIncomingStream: clear unsubscribed stream packet:" + inStream.lastPacketId + " stream id: " + inStream.count);
                            iter.remove();
                        }
                    }
                }
            } else {
                Logging.error("CmdHandlerStream", "subscribeIncomingStream: stream in known streams not found: " + streamId);
            }
        }

        return subscribed;
    }

    // stream commands management
    /** Decrypts a received stream packet and passes it to `dispatchIncoming`. */
    public final void onDirectedCommand(IncomingPacket packet) {
        try {
            // Parsing may throw CommandException, in which case the packet is logged and dropped.
            StreamPacket pkt = new StreamPacket(packet);
            // Decryption happens before dispatch, so packets parked in pendingCommands are already
            // plain.
            encryptPacket(pkt);
            dispatchIncoming(pkt);
        } catch (CommandException ex) {
            Logging.error("CmdHandlerStream", "!!! error parsing directed command:" + ex.getMessage());
        }
    }

    /** Dispatch StreamPacket into its subscribed stream.
     *
     * Packets of unknown streams, or of unsubscribed streams that have no packet yet, are kept in the pendingCommands queue.
     */
    private final void dispatchIncoming(StreamPacket packet) {
        synchronized (subscribedStreams) {
            DataStreamIn inStream = subscribedStreams.get(packet.streamId);
            if (inStream != null) {
                synchronized (inStream) {
                    if (inStream.subscribed) {
                        inStream.receivePacket(packet);
                    } else {
                        // An unsubscribed stream parks packets only while lastPacketId is 0; once
                        // it has had a packet, later packets for it are dropped.
                        if (inStream.lastPacketId == 0) {
                            pendingCommands.add(packet);
                        }
                    }
                }
            } else {
                // Unknown stream: the packet waits until a later subscribeStream call for its id.
                pendingCommands.add(packet);
            }
        }
    }

    /// Converts command data received over a stream into a command object and passes it to the matching listener.
    @Override
    public final void handle(Command3 encryptedCommand) {
        CommandHandler commandHandler = this.commandHandler;
        if (commandHandler == null || encryptedCommand == null)
            return;
        Command3.CommandType type = encryptedCommand.getCommandType();
        // TVCommand and undefined types go to the session's sink as DecodedCommand, RemoteSupport
        // goes to the session helper as RSCommand, and any other type is only logged.
        if (type == Command3.CommandType.TVCommand || type == Command3.CommandType.CC_Undefined) {
            DecodedCommand decodedCommand = new DecodedCommand(encryptedCommand);
            CommandSink commandSink = commandHandler.getSession();
            if (decodedCommand != null && commandSink != null) {
                commandSink.onEvent(decodedCommand);
            }
        } else if (type == Command3.CommandType.RemoteSupport) {
            RSCommand copiedRSCommand = new RSCommand(encryptedCommand);
            RsCommandListener rsCommandListener = commandHandler.getSessionHelper();
            if (copiedRSCommand != null && rsCommandListener != null) {
                rsCommandListener.handle(copiedRSCommand);
            }
        } else {
            Logging.error("CmdHandlerStream", "cmdDataToBCommand: unexpected command class: " + type);
        }
    }

    public final void sendSubscribeStream(SessionKey destParticipant, int streamId, boolean enable) {
        // Builds a MeetingSubscribeStream command that carries the stream id, the enable flag and
        // the no-error code.
        TVCommand subScribeCmd = new TVCommand(MeetingCommand.MeetingSubscribeStream);

        subScribeCmd.setInt(MeetingCommand.StreamHeaderField.StreamIdentifier, streamId);
        subScribeCmd.setBool(MeetingCommand.StreamSubscribeOption.MeetingStreamSubscribe_Enable, enable);
        subScribeCmd.setInt(MeetingCommand.StreamHeaderField.Error, StreamCodes.MeetingError.MeetingError_None.getCode());

        if (commandHandler != null) {
            commandHandler.sendCommand(subScribeCmd);
        } else {
            Logging.error("CmdHandlerStream", "!!! sendSubscribeStream - CommandHandler is null");
        }
    }

    /**
     * Asks the StreamManager for a registration command for this type and sends it; after close it
     * only logs.
     */
    public final void registerOutgoingStream(OutgoingStreams.OutgoingStreamType streamType) {
        if (commandHandler == null) {
            Logging.error("CmdHandlerStream", "!!! registerOutgoingStream - CommandHandler is null");
            return;
        }

        if (streamManager == null) {
            Logging.error("CmdHandlerStream", "!!! registerOutgoingStream - StreamManager is null");
            return;
        }

        Command3 r = streamManager.registerOutgoingStream(streamType);
        commandHandler.sendCommand(r);
    }
}
