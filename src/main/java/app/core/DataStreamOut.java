package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.LinkedList;
import java.util.List;

public class DataStreamOut extends DataStream {

    private int packetCounter = 0;
    private final List<Command3> pendingMessages = new LinkedList<>();

    public final synchronized void enqueue(Command3 command) {
        pendingMessages.add(command);
    }

    public synchronized final List<StreamPacket> splitIntoPackets(int packetsize) {
        List<StreamPacket> packets = new LinkedList<>();

        while (!this.pendingMessages.isEmpty()) {
            Command3 command = this.pendingMessages.remove(0);
            byte[] commandData = command.toBytes();
            int length = commandData.length;
            byte flags = (byte) (8 | (active ? 4 : 0));
            short extraFlags = 0;
            Command3.ShortParam extras = command.getShort(Command3.ParamId.StreamFlags);
            if (extras.length > 0) {
                extraFlags = (short) (extraFlags | extras.value);
            }
            StreamPacket packet;
            if (length <= packetsize) {
                // send the command in the message queue as whole packet
                byte[] packetData = commandData;
                packet = new StreamPacket(extraFlags, (byte) (flags | 3), ++this.packetCounter, this.count, packetData);
                packets.add(packet);
            } else {
                // split the first command in the message queue into several packets
                int i = 0;
                int j = 0 + packetsize;
                byte[] packetData2 = new byte[packetsize];
                System.arraycopy(commandData, i, packetData2, 0, packetsize);
                packet = new StreamPacket(extraFlags, (byte) (flags | 1), ++this.packetCounter, this.count, packetData2);
                packets.add(packet);
                while (j < length) {
                    int chunkSize = packetsize;
                    if (j + packetsize > length) {
                        chunkSize = length - j;
                    } else if (j + packetsize == length) {
                        Logging.error("DataStreamOut", "sendBCommand: position + packetsize == datasize");
                    }
                    byte[] chunk = new byte[chunkSize];
                    System.arraycopy(commandData, j, chunk, 0, chunkSize);
                    j += chunkSize;
                    packet = new StreamPacket(extraFlags, flags, ++this.packetCounter, this.count, chunk);
                    packets.add(packet);
                }
                packet.extra |= 2;
            }
        }
        return packets;
    }

    @Override
    public String toString() {
        return "Stream id: " + this.count + " packetID id: " + this.packetCounter;
    }

}
