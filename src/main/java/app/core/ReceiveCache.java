package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Caches received packets ordered by sequence and delivers them in turn.
 */
public class ReceiveCache implements PacketBuffer {
    private SequenceNumber lastSeq = SequenceNumber.NULL_VALUE;
    private TreeMap<SequenceNumber, IncomingPacket> packets = new TreeMap<SequenceNumber, IncomingPacket>();

    /**
     * Returns true when the caller may use the packet at once: it is the next sequence after
     * lastSeq, or it is the first packet and v is set. Otherwise it is cached and false is
     * returned. Example: with lastSeq 5, packet 6 is accepted and packet 8 is cached.
     */
    @Override
    public final boolean send(IncomingPacket serializable, boolean v) {
        TimedRange range = (TimedRange) serializable.getHeader();
        boolean packet_accepted = false;

        // the packet is accepted directly if it is the first one and 'v' is set,
        // or if it directly follows the last sequence; otherwise it is cached
        if (!(lastSeq == SequenceNumber.NULL_VALUE && v) && !range.getStart().isSameAs(lastSeq.next())) {
            insertPacket(range.getStart(), serializable);
        } else {
            packet_accepted = true;
            removePacketsBefore(range.getStart());
            lastSeq = range.getStart();
        }

        return packet_accepted;
    }

    /**
     * Hands out the earliest cached packet only if it is the next expected sequence, otherwise
     * null. Handing it out advances lastSeq.
     */
    @Override
    public final IncomingPacket getPacket() {
        IncomingPacket packet = null;

        if (!packets.isEmpty()) {
            try {
                SequenceNumber pos = packets.firstKey();
                if (pos.isSameAs(lastSeq.next())) {
                    packet = packets.get(pos);
                    removeFirstPacket();
                }
            } catch (NoSuchElementException e) {
                Logging.error("ReceiveCache", "deliverNextPacket: " + e.getMessage());
            }
        }

        return packet;
    }

    /**
     * Returns true only when the earliest cached packet is the next expected one, that is, when
     * getPacket would return a packet.
     */
    @Override
    public final boolean canDeliver() {
        boolean canDeliver = false;

        if (!packets.isEmpty()) {
            try {
                SequenceNumber pos = packets.firstKey();
                if (pos.isSameAs(lastSeq.next()))
                    canDeliver = true;
            } catch (NoSuchElementException e) {
                Logging.error("ReceiveCache", "canDeliverData: " + e.getMessage());
            }
        }

        return canDeliver;
    }

    private void insertPacket(SequenceNumber timed, IncomingPacket serializable) {
        packets.put(timed, serializable);

        TimedRange range = (TimedRange) serializable.getHeader();

        // stream reset flag
        if (range.isLocked()) {
            // A reset drops older cached packets and sets lastSeq one below this packet, so this
            // packet becomes the next one to deliver. Example: seq 100 gives lastSeq 99.
            Logging.info("ReceiveCache", "add: stream reset: " + range.getNext());
            removePacketsBefore(range.getStart());
            lastSeq = new SequenceNumber(range.getStart().getValue() - 1);
        }
    }

    /**
     * This is an internal method of the cache to update the last sequence number
     */
    private void removeFirstPacket() {
        if (!packets.isEmpty()) {
            try {
                SequenceNumber pos = packets.firstKey();
                if (pos != null) {
                    lastSeq = pos;
                    packets.remove(pos);
                }
            } catch (NoSuchElementException e) {
                Logging.error("ReceiveCache", "removeFirstPacket: " + e.getMessage());
            }
        }
    }

    /**
     * This is an internal method of the cache to update the last sequence number
     * Remove all packets before the given sequence
     *  @param seq packets sequenced before this one are removed
     */
    private void removePacketsBefore(SequenceNumber seq) {
        if (!packets.isEmpty()) {
            try {
                SequenceNumber pos = packets.firstKey();
                // When the map runs empty, firstKey throws NoSuchElementException, which ends the
                // loop through the catch below.
                while (pos.isBefore(seq)) {
                    lastSeq = pos;
                    packets.remove(pos);
                    pos = packets.firstKey();
                }
            } catch (NoSuchElementException e) {
                Logging.error("ReceiveCache", "removeFirstPacket: " + e.getMessage());
            }
        }
    }
}
