package app.core;

/** Receives the commands decoded by {@link DataStreamIn}. */
public interface PacketHandler {
  void handle(Command3 command);
}
