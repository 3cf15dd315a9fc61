package app.core;

/**
 * Frames received bytes into command packets.
 */
public abstract class PacketParser extends CommandParser {
	/**
	 * Returns the next complete packet, or null while too few bytes are buffered.
	 */
	public abstract IncomingPacket readMessage();

	/**
	 * Resets the framing state.
	 */
	public abstract void reset();
}
