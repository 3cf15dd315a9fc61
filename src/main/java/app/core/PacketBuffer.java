package app.core;

/**
 * Packet store: send adds a packet, canDeliver and getPacket give access to the contents.
 */
public interface PacketBuffer {

    boolean send(IncomingPacket packet, boolean delayed);
    boolean canDeliver();
    IncomingPacket getPacket();

}
