package app.core;

/**
 * A whiteboard shape: whether it is complete, and the command that sends it.
 */
public interface SessionHolder2 {
    boolean isComplete();
    DecodedCommand toCommand();
}
