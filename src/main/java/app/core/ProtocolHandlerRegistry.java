package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one protocol handler instance per id found in the packet headers.
 */
public class ProtocolHandlerRegistry {
    //==========================================================================
    /**
     * holds the handler instances by id
     */
    final Map<Integer, PacketBuffer> handlers = new HashMap<Integer, PacketBuffer>();

    //==========================================================================
    /**
     * Returns the packet processor for a given packet.
     * The handler is looked up by the id in the packet header and created
     * if there is none yet.
     */
    public final PacketBuffer getHandler(IncomingPacket packet) {
        PacketBuffer handler = null;

        // depending on the header type we identify which handler has to be used

        TimedRange range = (TimedRange) packet.getHeader();
        // The packet header must be a TimedRange; its next id is the map key.
        Integer rangeId  = range.getNext().getValue();
        handler = handlers.get(rangeId);

        if (handler == null) {
            // The cache type is fixed by the first packet seen for an id. Later packets with that
            // id reuse the same cache whatever their lock state.
            if (range.isLocked()) {
                handler = new TolerantReceiveCache();
            }
            else {
                handler = new ReceiveCache();
            }

            handlers.put(rangeId, handler);
        }

        return handler;
    }

    //==========================================================================
    /**
     * Returns the first handler whose buffer can deliver a packet, or null if there is none.
     */
    public final PacketBuffer getActiveHandler() {
        // HashMap order is unspecified, so when several buffers can deliver, which one is returned
        // is not fixed.
        for( PacketBuffer packetBuffer : handlers.values() ) {
            if ( packetBuffer.canDeliver() ) {
                return packetBuffer;
            }
        }

        return null;
    }
}
