/*
 * Mutable holder of per-stream state in public fields; mode starts as SessionKey.EMPTY and count
 * at zero.
 */
package app.core;

public class DataStream {
    public SessionKey mode = SessionKey.EMPTY;

    public OutgoingStreams.OutgoingStreamType streamType;
    public OutgoingStreams.CompressionLevel phase;
    public long position;
    public byte code;
    public boolean active;
    public boolean sent;
    public boolean pending;
    public boolean enabled;
    public int count = 0;

}
