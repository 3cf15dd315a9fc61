package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.nio.ByteBuffer;

/**
 * The {@code StreamBufferInput} feeds received stream data into a {@code CommandDecoder}
 * until the end of the stream is signalled.
 */
public class StreamBufferInput implements TransportListener {

    /**
     * Starts true and is only ever set true; it is read only by toString.
     */
    private boolean streamStart = true;
    private boolean streamEnd = false;
    private final CommandDecoder buffer;

    /**
     * Constructs a new {@code StreamBufferInput} object.
     * 
     * @param b The {@code CommandDecoder} to store the received packets
     */
    public StreamBufferInput(CommandDecoder b) {
        this.buffer = b;
    }

    /**
     * Indicates if the stream input finished.
     * 
     * @return {@code true} if stream input is finished. {@code false} otherwise.
     */
    public synchronized boolean isStreamEnd() {
        return streamEnd;
    }

    /**
     * Marks the stream as ended.
     */
    @Override
    public synchronized void onClose() {
        // onOpen clears it again when the stream restarts.
        streamEnd = true;
    }

    /**
     * Marks the stream as started.
     */
    @Override
    public synchronized void onOpen() {
        streamStart = true;
        streamEnd = false;
    }

    /**
     * Pushes data into the buffer unless the stream has ended.
     * 
     * @param b data package
     */
    @Override
    public synchronized void onData(byte[] b) {
        // Runs under this object's lock, so data cannot be added after onClose has returned.
        if (!this.isStreamEnd()) {
            buffer.addData(ByteBuffer.wrap(b));
        }
        else {
            Logging.debug("StreamBufferInput", "pushData: stream end");
        }
    }

    @Override
    public String toString() {
        return "Is stream start: " + streamStart + " is stream end: " + streamEnd;
    }
}
