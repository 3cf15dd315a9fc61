package app.core;

/**
 * Packet store: send adds a packet, isEmpty and getPacket give access to the contents.
 */
public interface PacketBuffer {

    boolean send(IncomingPacket packet, boolean delayed);
    boolean isEmpty();
    IncomingPacket getPacket();

}
