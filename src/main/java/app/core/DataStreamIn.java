package app.core;

import com.ixnevan.corelib.logging.Logging;

public class DataStreamIn extends DataStream {

    private final PacketHandler packetHandler;
    public final CommandDecoder messageQueue = new CommandDecoder();
    public final StreamPacketCache futurePackets = new StreamPacketCache();
    public final TransportListener decoder;
    public int lastPacketId = 0;
    public boolean subscribed = false;

    public DataStreamIn(PacketHandler packetHandler, OutgoingStreams.CompressionLevel compr) {
        super();
        this.packetHandler = packetHandler;
        if (compr == OutgoingStreams.CompressionLevel.Compression_None) {
            decoder = new StreamBufferInput(messageQueue);
        } else {
            decoder = new CompressedStreamBufferInput(messageQueue);
        }
    }

    public final void receivePacket(StreamPacket packet) {
        // flags 1 and 4 restart the stream
        if (((packet.flags & 1) == 1) || ((packet.flags & 4) == 4)) {
            messageQueue.reset();
            decoder.onOpen();
            futurePackets.discardBelow(packet.packetId);

        } else if (packet.packetId != (lastPacketId + 1)){
            if (packet.packetId > (lastPacketId + 1)) {
                Logging.info("DataStreamIn", "future packet: " + packet.packetId + " for stream: " + packet.streamId);
                futurePackets.add(packet);
                while (futurePackets.getLowestId() == (lastPacketId + 1)) {
                    StreamPacket p = futurePackets.peekOldest();
                    decoder.onData(p.payload);
                    lastPacketId = p.packetId;
                    futurePackets.removeOldest();
                }
                return;
            } else {
                Logging.warning("DataStreamIn", "dropping packet from stream: " + packet.packetId + " stream: " + packet.streamId);
                return;
            }
        }

        if (packet.packetId != (lastPacketId + 1) && (
            (packet.flags & 1) != 1
            )) {
          Logging.warning(
              "DataStreamIn", "missing packet - stream:" + packet.streamId + "packet id: " + packet.packetId);
        }
        lastPacketId = packet.packetId;
        decoder.onData(packet.payload);
        // the packets that came early follow the one they waited for
        while (futurePackets.getLowestId() == (lastPacketId + 1)) {
            StreamPacket p = futurePackets.peekOldest();
            decoder.onData(p.payload);
            lastPacketId = p.packetId;
            futurePackets.removeOldest();
        }

        if ((packet.flags & 2) != 0) {
            decoder.onClose();
        }

        // process any complete commands from queue of decoded data
        while (true) {
            Command3 command = messageQueue.parse(new Command3.CommandFactoryImpl());
            if (command != null) {
                command.setBytes(Command3.ParamId.SenderParticipantID, this.mode.toBytes());
                command.setInt(Command3.ParamId.StreamID, this.count);
                packetHandler.handle(command);
            } else {
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "Stream id: " + this.count + " packetID id: " + lastPacketId + " subscribed: " + subscribed;
    }

}
