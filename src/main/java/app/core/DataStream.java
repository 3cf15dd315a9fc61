package app.core;

/**
 * Plain mutable holder: mode starts as SessionIdentifier.EMPTY and count starts at 0.
 */
public class DataStream {
    public SessionIdentifier mode = SessionIdentifier.EMPTY;

    public StreamTypes.StreamType streamType;
    public StreamTypes.CompressionLevel phase;
    public long position;
    public byte code;
    public boolean active;
    public boolean sent;
    public boolean pending;
    public boolean enabled;
    public int count = 0;

}
