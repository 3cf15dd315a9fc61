/*
 * Worker thread that drives one command data handler's packet queue. It holds the handler's lock
 * except while delivering a packet, and on each pass it resends unacked packets, sends acks and
 * delivers the next ready packet. When nothing is ready it checks for UDP receive silence, waits
 * up to 200 ms for new data and checks the session inactivity timeout. It runs until it is
 * interrupted or stopRequested is set; any unexpected Throwable stops the handler.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.concurrent.TimeUnit;

class PacketQueueThread extends Thread {
    /**
     * Set by interrupt, so the loop still ends even if the thread's interrupt flag has been
     * cleared.
     */
    public boolean stopRequested = false;

    final CmdDataHandler handler;

    PacketQueueThread(CmdDataHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        // handler.mode is used as the thread priority; file transfer transports then raise it to
        // foreground priority.
        android.os.Process.setThreadPriority(handler.mode);

        Logging.info("CmdHandlerData4","processPacketQueue started");

        if (handler.transport instanceof FiletransferProperties) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        }

        Thread.currentThread().setName("ProcessPacketQueue");

        // The lock is taken before the loop and stays held for the queue work, apart from the
        // delivery call below.
        handler.lock.lock();

        try {

            while (!this.isInterrupted() && !stopRequested) {
                try {

                    handler.dataProcessor.resendUnacked();
                    handler.dataProcessor.sendAck();

                        CommandPacket packet = handler.dataProcessor.takeNextDelivered();

                        if (packet != null) {
                            // Releases the lock while the packet is handled and takes it again
                            // afterwards. The continue then delivers any further ready packet at
                            // once, without waiting.
                            handler.lock.unlock();
                            handler.handleIncoming(packet);
                            handler.lock.lock();
                            continue;
                        }

                    if(handler.dataProcessor.getTransport() == PacketQueue.Transport.UDP)
                    {
                        long currentTime = System.currentTimeMillis();
                        long lastReceivedTime = handler.dataProcessor.getLastReceivedTime();
                        // A timeout is reported only after at least one packet has been received;
                        // a 0 means nothing has arrived yet.
                        if(lastReceivedTime > 0) //we got something at least once
                        {
                            // Fires when nothing has been received for over 60 s and at least 60 s
                            // have passed since the last report. For example, with both gaps at 61
                            // s, the event is sent and counter is reset, so further reports are
                            // held back for another minute.
                            if(currentTime - lastReceivedTime > 60 * 1000)//1 min
                                if(currentTime - handler.counter > 60*1000) // at least 1 min after last notification
                                {
                                    handler.counter = currentTime;
                                    SessionManager sessionManager = SessionManager.getInstance();
                                    sessionManager.handleConnectionEvent(
                                            sessionManager.getSessionId(),
                                            ConnectionEvents.ConnectionEvent.ACTION_UDP_RECEIVE_TIMEOUT);


                                }

                        }


                    }

                    //instead of locking a mutex, we wait 200ms for our chance when new packets are incomming or new state arrives
                    handler.dataAvailable.await(200, TimeUnit.MILLISECONDS);

                    // transport.port is compared against elapsed milliseconds after multiplying it
                    // by 1000, so it acts as an inactivity limit in seconds; a value of 0 or below
                    // turns the check off.
                    if (handler.transport.port > 0) {
                        if (System.currentTimeMillis() - handler.context.getLastActivityTime() > handler.transport.port * 1000) {
                            Logging.warning("CmdHandlerData4", "processCCommand(): session timeout reached! (" + handler.transport.port + "s)");
                            handler.context.handleConnectionStatus(Connection2.ResultCode.SessionTimeout);
                        }
                    }
                } catch (InterruptedException e) {
                    // Calls the overridden interrupt, which sets stopRequested and restores the
                    // flag, so the loop exits on its next check.
                    this.interrupt();
                }
            }
        } catch (Throwable t) {
            Logging.error("CmdHandlerData4","processPacketQueue exception " + t.toString());
            t.printStackTrace();
            // Any other failure stops the whole handler instead of leaving the queue unserviced.
            handler.stop();
        }
        finally {
            // If handleIncoming throws, the lock is not held at that moment, so unlocking without
            // this check would throw IllegalMonitorStateException.
            if (handler.lock.isHeldByCurrentThread())
                handler.lock.unlock();
        }

        Logging.info("CmdHandlerData4","processPacketQueue done");
    }

    @Override
    public void interrupt() {
        stopRequested = true;
        super.interrupt();
    }
}
