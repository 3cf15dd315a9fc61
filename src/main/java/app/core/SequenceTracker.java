/*
 * Numbers outgoing packets and checks the order of incoming ones. send stamps each packet with an
 * IntQuad header that holds its own sequence number, the last in-order remote number as the
 * acknowledgment, and flags, and it keeps sequenced packets in a pending list. handleIncoming
 * reads the same header layout, prunes acknowledged entries from that list and accepts a sequenced
 * packet only when its number is exactly one past the last remote number. The counters are guarded
 * by one lock and the pending list by its own monitor.
 */
package app.core;
import app.core.Command2.CommandId;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SequenceTracker {
    private int sequenceCounter = 0;
    private int localSeq = 0;
    private int remoteSeq = 0;
    private int highestSeq = 0;
    private final Object lock = new Object();

    private final List<IncomingPacket> pendingPackets = new LinkedList<>();

    public final void send(final IncomingPacket _cmd) {
        final int sequenceNumber = getRemoteSeq();
        // localSeq records the acknowledgment number most recently stamped on an outgoing packet.
        setLocalSeq(sequenceNumber);

        // ACK and the two reconnect commands get no own number and are never kept as pending.
        if (isSequenced(_cmd.getType())) {
            // use higher sequence number
            final int sn = nextSeq();
            // flags: 1 = own sequence number present, 2 = acknowledged number present
            _cmd.setHeader(new IntQuad(sn, sequenceNumber, 3, 3 * Byte.SIZE));
            // Stays pending until an incoming acknowledgment at or above sn arrives;
            // getPendingPackets exposes a copy of the list.
            addPendingPacket(_cmd);
        } else {
            // just set sequence number from last received packet
            _cmd.setHeader(new IntQuad(0, sequenceNumber, 2, 3 * Byte.SIZE));
        }
    }

    public boolean handleIncoming(final IncomingPacket _cmd) {
        final RenderState header = _cmd.getHeader();

        if (!(header instanceof IntQuad)) {
            // Packets without an IntQuad header skip all sequencing and are accepted.
            return true;
        }

        final IntQuad sequenceInformation = (IntQuad) header;
        // Header layout matches send: first is the sender's own number, second the number it
        // acknowledges, third the flags.
        final int packetSequenceNumber = sequenceInformation.getSecond();
        final int sequenceNumber = sequenceInformation.getFirst();
        final int flags = sequenceInformation.getThird();

        final boolean acknowledged = (flags & 2) == 2;
        final boolean sequenced = (flags & 1) == 1;

        if (acknowledged) {
            final int lastOldSn = getHighestSeq();

            updateHighestSeq(packetSequenceNumber);

            // Only an acknowledgment newer than the previous highest prunes the list; with highest
            // 5, ack 7 removes pending entries up to 7, and a repeated ack 7 removes nothing.
            if (packetSequenceNumber > lastOldSn) {
                removeAcked(packetSequenceNumber);
            }
        }

        if (sequenced) {
            // Strict in-order check: with remoteSeq 4 only number 5 is accepted, while 4 (a
            // duplicate) or 6 (a gap) returns false.
            if (sequenceNumber == getRemoteSeq() + 1) {
                updateRemoteSeq(sequenceNumber);
            } else {
                // The acknowledgment part has already been applied above even though this packet
                // is refused.
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a copy, so callers can iterate it while send and handleIncoming change the list.
     */
    public List<IncomingPacket> getPendingPackets() {
        final List<IncomingPacket> packets = new LinkedList<>();

        synchronized (pendingPackets) {
            for (final IncomingPacket packet : pendingPackets) {
                packets.add(packet);
            }
        }

        return packets;
    }

    private void addPendingPacket(final IncomingPacket _cmd) {
        synchronized (pendingPackets) {
            pendingPackets.add(_cmd);
        }
    }

    private void removeAcked(final int _ackSeqNr) {
        synchronized (pendingPackets) {
            for (final Iterator<IncomingPacket> iter = pendingPackets.iterator(); iter.hasNext(); ) {
                final IntQuad sequenceInformation = (IntQuad) iter.next().getHeader();

                final int sequenceNumber = sequenceInformation.getFirst();

                // Stops at the first entry above the acknowledged number, which relies on the list
                // being in ascending order.
                if (sequenceNumber <= _ackSeqNr) {
                    iter.remove();
                } else {
                    return;
                }
            }
        }
    }

    private int nextSeq() {
        synchronized (lock) {
            // Pre-increment means the first sequenced packet gets number 1.
            sequenceCounter++;
            return sequenceCounter;
        }
    }

    public final int getRemoteSeq() {
        synchronized (lock) {
            return remoteSeq;
        }
    }

    private int getHighestSeq() {
        synchronized (lock) {
            return highestSeq;
        }
    }

    public final int getLocalSeq() {
        synchronized (lock) {
            return localSeq;
        }
    }

    private void setLocalSeq(final int _sequenceNumber) {
        synchronized (lock) {
            localSeq = _sequenceNumber;
        }
    }

    private void updateHighestSeq(final int _sequenceNumber) {
        synchronized (lock) {
            // Monotonic: an older acknowledgment never lowers the highest value seen.
            if (_sequenceNumber > highestSeq) {
                highestSeq = _sequenceNumber;
            }
        }
    }

    private void updateRemoteSeq(final int _sequenceNumber) {
        synchronized (lock) {
            if (_sequenceNumber > remoteSeq) {
                remoteSeq = _sequenceNumber;
            }
        }
    }

    private boolean isSequenced(final CommandId _id) {
        return _id != CommandId.CMD_ACK && _id != CommandId.CMD_RECONNECT_TO_SESSION && _id != CommandId.CMD_RECONNECT_TO_SESSION_ANSWER;
    }
}
