/*
 * Runs a worker loop that takes decoded commands from the compressor's update queue, passes each
 * to receivedUpdate with the compressor's listener, and sends any non-null result through the
 * SessionManager singleton. The compressor's running flag is shared: the loop sets it on start,
 * stops when another thread clears it or the thread is interrupted, and clears it on exit.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class ImageCompressThread extends Thread {

    final ScreenCompressor encoder;

    ImageCompressThread(ScreenCompressor compressor) {
        super();
        this.encoder = compressor;
    }

    @Override
    public void run() {
        Logging.info("Compress", "Compress thread started");
        Thread.currentThread().setName("Compress thread");
        // Android niceness 10 ranks below the default of 0, so compression gives way to other
        // work.
        android.os.Process.setThreadPriority(10);
        this.encoder.running = true;
        SessionManager sessionManager = SessionManager.getInstance();
        while (!isInterrupted()) {
            if (!this.encoder.running) {
                break;
            }
            try {
                // take() blocks until an update arrives, so a cleared running flag is only noticed
                // after the next item is taken or an interrupt wakes the thread.
                DecodedCommand update = this.encoder.receivedUpdate((DecodedCommand) this.encoder.updateQueue.take(), this.encoder.updateListener);
                if (update != null) {
                    sessionManager.sendCommand(update);
                }
            } catch (InterruptedException interruptedException) {
                Logging.info("Compress", "Compress thread interrupt");
                // Catching InterruptedException clears the interrupt status; setting it again
                // makes isInterrupted() true so the while condition ends the loop.
                interrupt();
            } catch (Exception exception) {
                exception.printStackTrace();
                // Any other failure is logged and the loop goes on with the next update.
                Logging.error("Compress", "!!! caught exception when processing image data: " + exception.getMessage());
            }
        }
        this.encoder.running = false;
        Logging.info("Compress", "Compress thread ending");
    }
}
