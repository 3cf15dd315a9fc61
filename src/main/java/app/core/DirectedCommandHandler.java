/*
 * Sends commands over a connection, split into packets no larger than the connection's maximum
 * size, and handles incoming directed packets. While the connection is negotiating, incoming
 * payloads go to protocol negotiation. After that they are inflated if flagged, fed to a per-flags
 * decoder, and the parsed commands are passed to the connection's session. The decoders and the
 * single Inflater are kept across calls, so their state carries from packet to packet, and close
 * releases them.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// The same instance should only be used by one thread.
// This class is not thread safe.
public class DirectedCommandHandler {
    /**
     * One decoder per flags byte, created on first use, so data arriving under different flags is
     * buffered and parsed separately.
     */
    private final Map<Byte, CommandDecoder> decoders = new HashMap<Byte, CommandDecoder>();
    private final Inflater inflater = new Inflater(false);
    /**
     * Scratch buffer for inflate output, and its 10000-byte size bounds each batch handed to a
     * decoder.
     */
    private final byte[] inflateBuffer = new byte[10000];
    private final CommandHandler connection;

    public DirectedCommandHandler(CommandHandler connection) {
        this.connection = connection;
    }

    /**
     * Sends a command, split into several packets if it exceeds the maximum packet size.
     */
    public void sendChunked(Command3 command) {
        byte[] buffer = command.toBytes();
        final int buf_len = buffer.length;
        final int packetSize = connection.getMaxPacketSize();
        DirectedDataPacket p;
        // With a maximum of 1000 bytes, a 2500-byte command goes out as three packets of 1000,
        // 1000 and 500 bytes, all with the same header values. A command of exactly 1000 bytes
        // takes the single-packet branch.
        if (buf_len <= packetSize) { // case 1: command fits into a single packet
            p = new DirectedDataPacket((short) 0, (byte) 0, ProtocolTypes.TransferPriority.GWP_StandardRaw.getValue(), -1L, buffer);
            connection.sendToConnection(p);
        } else { // case 2: command is split into several packets
            int startOffset = 0;

            while (startOffset < buf_len) {
                int block_size = packetSize;
                // The last chunk is shortened to the bytes that remain, so the copy never reads
                // past the end of the buffer.
                if (startOffset + block_size > buf_len) {
                    block_size = buf_len - startOffset;
                }

                byte[] chunkWrapper = new byte[block_size];
                System.arraycopy(buffer, startOffset, chunkWrapper, 0, block_size);
                startOffset += block_size;

                p = new DirectedDataPacket((short) 0, (byte) 0, ProtocolTypes.TransferPriority.GWP_StandardRaw.getValue(), -1L, chunkWrapper);

                connection.sendToConnection(p);
            }
        }
    }

    /**
     * Handles an incoming directed packet: negotiates the protocol version or dispatches the payload.
     */
    public void handleIncoming(IncomingPacket data) {
        DirectedDataPacket p;

        try {
            p = new DirectedDataPacket(data);

            // On success a session is created and the client id is sent back as ASCII before the
            // session manager hears of the result. On failure, only the error event is raised.
            if (connection.getProtocolState() == CommandHandler.ProtocolState.NEGOTIATE_PROTOCOL) {
                SessionManager sessionManager = SessionManager.getInstance();
                if (connection.negotiateProtocol(p.payload)) {
                    connection.setSession(NegotiationHelper.create(connection));
                    String clientId = connection.getClientIdString();
                    DirectedDataPacket outPak = new DirectedDataPacket((short) 0, (byte) 0, (byte) 0, -1L, ByteEncoder.encodeAscii(clientId.toString()));
                    connection.sendToConnection(outPak);
                    sessionManager.handleConnectionEvent(connection.sessionId, ConnectionEvents.ConnectionEvent.SUCCESS_NEGOTIATE_VERSION);
                } else {
                    sessionManager.handleConnectionEvent(connection.sessionId, ConnectionEvents.ConnectionEvent.ERROR_NEGOTIATE_VERSION);
                }
            } else {
                dispatchCommand(p.payload, p.flags);
            }
        } catch (Command2.CommandException e) {
            Logging.error("CmdHandlerDataDirected", "error parsing directed command:" + e.getMessage());
        }
    }

    private final void dispatchCommand(byte[] commandBytes, byte flags) {
        // flag 8 marks compressed payload
        boolean isUsingCompression = (flags & 8) != 0;

        // The whole flags byte, compression bit included, is the map key, so compressed and
        // uncompressed data with otherwise equal flags use different decoders.
        CommandDecoder decoder = decoders.get(flags);
        if (decoder == null) {
            decoder = new CommandDecoder();
            decoders.put(flags, decoder);
        }

        if (isUsingCompression) {
            inflater.setInput(commandBytes);
            try {
                // Inflates until all given input is consumed or the stream cannot continue, passing
                // on at most 10000 bytes at a time.
                while (!inflater.needsInput() && !inflater.finished() && !inflater.needsDictionary()) {
                    int numBytesDecompressed = inflater.inflate(inflateBuffer);
                    if (numBytesDecompressed > 0) {
                        // Each batch gets its own array because inflateBuffer is overwritten on
                        // the next pass of the loop.
                        byte[] batch = new byte[numBytesDecompressed];
                        System.arraycopy(inflateBuffer, 0, batch, 0, numBytesDecompressed);
                        decoder.addData(ByteBuffer.wrap(batch));
                    }
                }
            } catch (DataFormatException e) {
                // Corrupt compressed data closes the connection and skips command parsing for this
                // packet.
                Logging.error("CmdHandlerDataDirected", "cmdDataToBCommand(): " + e.getMessage());
                connection.close();
                return;
            }
        } else {
            decoder.addData(ByteBuffer.wrap(commandBytes));
        }

        // Parses commands one by one until the decoder yields none or the connection has no
        // session.
        while (true) {
            DecodedCommand cmd = (DecodedCommand) decoder.parse(new DecodedCommand.TVCommandFactory());
            CommandSink session = connection.getSession();
            if (cmd == null || session == null) {
                break;
            }
            session.onEvent(cmd);
        }
    }

    public void close() {
        // After close, dispatching compressed data fails because an ended Inflater cannot be
        // reused.
        inflater.end();
        decoders.clear();
    }
}
