package app.core;

/**
 * A whiteboard shape: whether it is complete, and the command that sends it.
 */
public interface WhiteboardShape {
    boolean isComplete();
    DecodedCommand toCommand();
}
