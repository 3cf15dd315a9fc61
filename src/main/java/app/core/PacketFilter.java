/*
 * Predicate that decides whether a given incoming packet is accepted.
 */
package app.core;

public interface PacketFilter {
    boolean accept(IncomingPacket packet);
}
