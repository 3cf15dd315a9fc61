package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StreamPacketCache {

	private final Map<Integer, StreamPacket> packets = new HashMap<>();
	private int cachedBytes = 0;

	public final void add(StreamPacket packet) {
		synchronized (packets) {
			StreamPacket previous = packets.put(packet.packetId, packet);
			cachedBytes += packet.payload.length;
			if (previous != null) {
				cachedBytes -= previous.payload.length;
			}
		}
		if (cachedBytes > 2097152) {
			Logging.warning("PacketCache", "Cache size warning stream: " + packet.streamId + " size: " + cachedBytes);
		}

	}

	public final StreamPacket peekOldest() {
		StreamPacket packet;
		synchronized (packets) {
			int oldestId = getLowestId();
			packet = packets.get(oldestId);
		}
		if (packet == null) {
			Logging.error("PacketCache", "map empty");
		}
		return packet;
	}

	public final int getLowestId() {
		synchronized (packets) {
			Set<Integer> keys = packets.keySet();
			if (keys.size() > 0) {
				return Collections.min(keys);
			} else {
				return 0;
			}
		}
	}

	public final void removeOldest() {
		synchronized (packets) {
			StreamPacket removed = packets.remove(getLowestId());
			if (removed != null) {
				cachedBytes -= removed.payload.length;
			}
		}
	}

	public final void discardBelow(int packetId) {
		synchronized (packets) {
			while (packets.size() > 0 && getLowestId() < packetId) {
				removeOldest();
			}
		}
	}
}
