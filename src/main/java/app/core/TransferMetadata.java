package app.core;

/**
 * Mutable state of one transfer. Nothing checks position or transferred against size.
 */
public class TransferMetadata {

    private long timestamp;

    private long position;
    private long size;

    /**
     * Stored as the reference passed to setData, so the caller's later writes show here.
     */
    private byte[] data;

    private boolean completed;


    private String name;
    private int priority;
    private long chunkSize;
    private int mode;
    private long transferred;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTotalSize() {
        return position;
    }

    public void setTotalSize(long position) {
        this.position = position;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getTransferred() {
        return transferred;
    }

    public void setTransferred(long transferred) {
        this.transferred = transferred;
    }
}
