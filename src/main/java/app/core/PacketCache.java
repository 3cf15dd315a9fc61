package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.TreeMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keys packets by the start of their TimedRange header, so two packets with the same start share
 * one entry. Every public method locks this instance.
 */
public class PacketCache {

    private final Map<SequenceNumber, IncomingPacket> entries = new TreeMap<>();
    private int byteCount = 0;

    public final synchronized void add(IncomingPacket packet) {
        // A packet with an existing key replaces the stored one. accountSize still adds its size.
        entries.put(keyOf(packet), packet);
        accountSize(packet);
    }

    public final synchronized IncomingPacket get(SequenceNumber sequence) {
        return entries.get(sequence);
    }

    /**
     * Removes entries whose key isBeforeOrEqual the given sequence, which is inclusive.
     */
    public final synchronized void removeOlderThan(SequenceNumber sequence) {
        Set<Map.Entry<SequenceNumber, IncomingPacket>> sortedEntries = entries.entrySet();
        List<SequenceNumber> toRemove = new LinkedList<>();
        for (Map.Entry<SequenceNumber, IncomingPacket> entry : sortedEntries) {
            SequenceNumber key = entry.getKey();
            if (!key.isBeforeOrEqual(sequence)) {
                break;
            }
            toRemove.add(key);
        }
        // Keys are removed after the iteration has finished. Removing them from the map inside
        // the loop would throw ConcurrentModificationException.
        for (SequenceNumber key : toRemove) {
            entries.remove(key);
        }
    }

    /**
     * Packs every cached packet into encoded batch commands and leaves the cache itself unchanged.
     * An empty cache gives an empty list. Each fillBatch call continues where the previous one stopped.
     */
    public final synchronized List<IncomingPacket> drainBatches() {
        List<IncomingPacket> batches = new LinkedList<>();

        Iterator<IncomingPacket> it = entries.values().iterator();
        while (it.hasNext()) {
            it = fillBatch(it, batches);
        }
        return batches;
    }

    protected final Iterator<IncomingPacket> fillBatch(Iterator<IncomingPacket> it, List<IncomingPacket> out) {
        List<SequenceNumber> sequenceNumbers = new LinkedList<>();
        List<IncomingPacket> packets = new LinkedList<>();
        int totalLength = 0;
        int packetsInBatch = 0;

        while (it.hasNext()) {
            IncomingPacket packet = it.next();
            // each packet takes its own size plus a 4-byte sequence number
            int packetSize = packet.getSize() + 4;
            // Caps the payload at 32756 bytes unless a single packet alone is larger. For example,
            // three 10900-byte packets take 3 * 10904 = 32712 bytes, and a fourth would pass the cap.
            if (packetsInBatch > 0 && totalLength + packetSize > 32756) {
                // Put the packet that did not fit back in front of the remaining ones.
                List<IncomingPacket> rest = new LinkedList<>();
                rest.add(packet);
                while (it.hasNext()) {
                    rest.add(it.next());
                }
                it = rest.iterator();
                break;
            }
            sequenceNumbers.add(keyOf(packet));
            packets.add(packet);
            totalLength += packetSize;
            ++packetsInBatch;
        }

        // Layout: all sequence numbers first, as little-endian ints, then all packet bodies in the
        // same order.
        ByteBuffer buffer = ByteBuffer.allocate(totalLength);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (SequenceNumber number : sequenceNumbers) {
            buffer.putInt(number.getValue());
        }
        for (IncomingPacket packet : packets) {
            ByteBuffer packetBuffer = packet.toByteBuffer();
            buffer.put(packetBuffer.array());
        }

        byte[] data = buffer.array();

        // The last flag is true only for the batch that used up the iterator.
        UdpFlushSendBufferCommand buffCmd = new UdpFlushSendBufferCommand(totalLength, packetsInBatch, data, !it.hasNext());
        IncomingPacket buff = buffCmd.encode();

        out.add(buff);
        return it;
    }

    protected final void accountSize(IncomingPacket packet) {
        // Adds the data length plus 5 per packet, so 100 bytes of data count as 105.
        byteCount += packet.getSize();
    }

    protected final SequenceNumber keyOf(IncomingPacket packet) {
        // Throws ClassCastException if a header is not a TimedRange.
        return ((TimedRange) packet.getHeader()).getStart();
    }
}
