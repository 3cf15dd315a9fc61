/*
 * Carries progress figures for one transfer: an overall byte count, the current file's size and
 * progress, a name, item count and index, total bytes, a byte buffer and a completion flag. Every
 * field starts at zero, null or false until set, and setters store values as given, so negative
 * values pass through. Several fields have only setters here.
 */
package app.core;

/**
 * Mutable state of one transfer. Nothing checks the transferred counts against the sizes.
 */
public class TransferMetadata {

    private long totalTransferred;

    private long fileSize;
    private long fileTransferred;

    /**
     * setData keeps the array reference it is given, so later changes to that array are seen here.
     */
    private byte[] data;

    private boolean completed;


    private String name;
    private int itemCount;
    private long totalBytes;
    private int itemIndex;
    private long transferredBeforeFile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getTotalTransferred() {
        return totalTransferred;
    }

    public void setTotalTransferred(long totalTransferred) {
        this.totalTransferred = totalTransferred;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileTransferred() {
        return fileTransferred;
    }

    public void setFileTransferred(long fileTransferred) {
        this.fileTransferred = fileTransferred;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getTransferredBeforeFile() {
        return transferredBeforeFile;
    }

    public void setTransferredBeforeFile(long transferredBeforeFile) {
        this.transferredBeforeFile = transferredBeforeFile;
    }
}
