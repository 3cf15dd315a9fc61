package app.core;

/**
 * Tells whether a session is connected and gives access to it.
 */
public interface SessionHolder2 {
    boolean isConnected();
    DecodedCommand getSession();
}
