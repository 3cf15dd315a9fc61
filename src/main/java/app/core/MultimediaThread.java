/*
 * Worker thread that takes commands from the owner's queue one at a time, in queue order, and
 * passes each to owner.handleTVCommand at urgent-audio priority. take blocks until a command is
 * available. An interrupt ends the loop. Any other exception is logged, and the loop goes on with
 * the next command.
 */
package app.core;

import android.os.Process;

import com.ixnevan.corelib.logging.Logging;

class MultimediaThread extends Thread {

    final MultimediaManager owner;

    MultimediaThread(MultimediaManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {

        Logging.info("MultimediaManager", "MultimediaManager thread started");
        Thread.currentThread().setName("MultimediaManager thread");
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        while (!this.isInterrupted()) {
            try {
                // Every queued item must be a DecodedCommand. A ClassCastException falls into the
                // generic catch below and is only logged.
                DecodedCommand command = (DecodedCommand) this.owner.queue.take();
                this.owner.handleTVCommand(command);
            }
            catch (InterruptedException e) {
                Logging.info("MultimediaManager", "MultimediaManager thread interrupt");
                // Throwing InterruptedException clears the interrupt flag, so it is set again here
                // for the while condition to see and stop the loop.
                this.interrupt();
            }
            catch (Exception e) {
                e.printStackTrace();
                Logging.error("MultimediaManager", "caught exception when processing multimedia data: " + e.getMessage());
            }
        }
        Logging.info("MultimediaManager", "MultimediaManager thread ending");
    }
}
