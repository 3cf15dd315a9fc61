package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Packet loss control of a UDP connection. Outgoing packets get ascending ids and the highest id
 * received so far as acknowledgement, and stay cached until the partner acknowledges them.
 * Gaps in the received ids are requested again once they are stale.
 */
public class PacketLossControl {
    private final short sessionId;
    private final UdpConnection connection;
    private final PacketCache sentPackets = new PacketCache();
    private final RangeThrottle missingPackets = new RangeThrottle();
    private final PacketStatistics statistics = new PacketStatistics();
    private SequenceNumber lastSentId = new SequenceNumber(0);
    private SequenceNumber highestReceived = SequenceNumber.NULL_VALUE;

    public PacketLossControl(short sessionId, UdpConnection connection) {
        this.sessionId = sessionId;
        this.connection = connection;
    }

    /**
     * Numbers an outgoing packet, stamps it with the acknowledgement and caches it for resends.
     */
    public final synchronized void processPacket(CommandPacket2 packet) {
        lastSentId = lastSentId.next();
        packet.headerFlags = lastSentId;
        packet.timestamp = highestReceived;
        RenderState header = packet.packet.getHeader();
        if (header instanceof TimedRange) {
            ((TimedRange) header).setStart(lastSentId);
        } else {
            packet.packet.setHeader(new TimedRange(lastSentId.getValue(), 0, packet.subType, packet.getCommandId(), 0));
        }
        sentPackets.add(packet.packet);
    }

    /**
     * Takes the partner's acknowledgement from an incoming packet and tells whether the packet is
     * new. Duplicates are dropped; a gap in the ids is remembered for a resend request.
     */
    public final synchronized boolean processPacket(IncomingPacket packet) {
        TimedRange range = (TimedRange) packet.getHeader();
        sentPackets.removeOlderThan(range.getEnd());

        SequenceNumber id = range.getStart();
        // Ids start at 1; a packet with id 0 is not numbered and passes as it is.
        if (id.getValue() == 0) {
            return true;
        }
        if (highestReceived == SequenceNumber.NULL_VALUE || id.isSameAs(highestReceived.next())) {
            highestReceived = id;
            return true;
        }
        if (highestReceived.isBefore(id)) {
            missingPackets.addRange(highestReceived.next(), id.previous());
            highestReceived = id;
            return true;
        }
        if (missingPackets.removeStamp(id)) {
            return true;
        }
        statistics.increment(PacketStatistics.PacketEvent.DROPPACKET);
        return false;
    }

    /**
     * Requests the ranges that are still missing after their wait time. Returns true if a request
     * went out.
     */
    public final boolean sendResendRequests() {
        List<Pair<SequenceNumber, SequenceNumber>> ranges = missingPackets.takeStale();
        for (Pair<SequenceNumber, SequenceNumber> range : ranges) {
            Logging.info("PacketLossControl", "request resend " + range.getFirst() + "-" + range.getSecond());
            statistics.increment(PacketStatistics.PacketEvent.REQUESTRESENDPACKETS);
            connection.sendCommand(new UdpResendPacket(range.getFirst(), range.getSecond()));
        }
        return !ranges.isEmpty();
    }

    /**
     * Sends the cached packets from first to last (inclusive) again, with their old ids.
     */
    public final void resendLostPackets(SequenceNumber first, SequenceNumber last) {
        statistics.increment(PacketStatistics.PacketEvent.PROCESSRESENDPACKETS);
        for (SequenceNumber id = first; id.isBeforeOrEqual(last) || id.isSameAs(last); id = id.next()) {
            IncomingPacket cached = sentPackets.get(id);
            if (cached == null) {
                statistics.increment(PacketStatistics.PacketEvent.PACKETNOTFOUND);
                continue;
            }
            CommandPacket2 packet = new CommandPacket2(cached, sessionId);
            packet.headerFlags = id;
            synchronized (this) {
                packet.timestamp = highestReceived;
            }
            statistics.increment(PacketStatistics.PacketEvent.RESENDPACKET);
            connection.resendPacket(packet);
        }
    }

    /**
     * The partner has received everything up to secondAck.
     */
    public final void markReceived(SequenceNumber firstAck, SequenceNumber secondAck) {
        sentPackets.removeOlderThan(secondAck);
    }

    public final synchronized SequenceNumber getHighestReceived() {
        return highestReceived;
    }

    /**
     * The unacknowledged packets packed into flush commands, for resending over the router.
     */
    public final List<Command2> getSentPackets() {
        return new ArrayList<Command2>(sentPackets.drainBatches());
    }
}
