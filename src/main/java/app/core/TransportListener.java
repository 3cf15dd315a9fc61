/*
 * Callbacks for a transport opening, closing and delivering raw received bytes.
 */
package app.core;

public interface TransportListener
{
  void onOpen();

  void onClose();

  void onData(byte[] data);
}
