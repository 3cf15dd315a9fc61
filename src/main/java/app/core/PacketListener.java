package app.core;

/**
 *   Basic listener interface for packet processing.
 */
public interface PacketListener
{
  /**
   *   Processes a single packet.
   * @param packet - command packet to be processed
   */
  void onPacket( DecodedCommand packet );
}
