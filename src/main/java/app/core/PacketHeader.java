package app.core;

/**
 * Header of a protocol packet.
 */
public interface PacketHeader {

    /**
     *
     * @return the type byte
     */
    public byte getType();

    /**
     *
     * Returns the command flags
     */
    public byte getFlags();

    /**
     *
     * @return the command data as byte array
     */
    public byte [] getData();


}
