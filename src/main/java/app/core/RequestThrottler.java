package app.core;

import android.os.SystemClock;

/**
 * Thread-safe request throttler that enforces a maximum number of pending
 * (sent-but-not-acknowledged) requests and a minimum time interval between
 * consecutive sends.
 */
public class RequestThrottler {

    /** Maximum number of requests that may be unacknowledged at any time. */
    private final int maxInFlight;

    /** Minimum delay in milliseconds between two consecutive sends. */
    private final long intervalMs;

    /** Next sequence number to be allocated. */
    private int sequence;

    /** Latest sequence number that has been acknowledged by the remote side. */
    private int ackedCount;

    /** Uptime of the most recent {@link #markSent()} call. */
    private long lastSentTime;

    /**
     * Creates a new throttler.
     *
     * @param maxInFlight maximum unacknowledged requests allowed
     * @param intervalMs  minimum milliseconds between consecutive sends
     */
    public RequestThrottler(int maxInFlight, long intervalMs) {
        this.sequence = 0;
        this.ackedCount = 0;
        this.maxInFlight = maxInFlight;
        this.intervalMs = intervalMs;
    }

    /**
     * Returns {@code true} when a new request can be sent immediately
     * (both capacity and interval constraints are satisfied).
     */
    public final synchronized boolean canSend() {
        return hasCapacity() && isIntervalElapsed();
    }

    /**
     * Blocks the calling thread until a send slot is available.
     *
     * <p>If the number of in-flight requests has already reached
     * {@code maxInFlight} it waits for an {@link #acknowledge(int)} call.
     * Afterwards it checks the minimum interval and sleeps if necessary.
     *
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public final void waitForSlot() throws InterruptedException {
        synchronized (this) {
            // The lock is released during the interval sleep below, so other threads can
            // acknowledge or mark a send meanwhile.
            if (!hasCapacity()) {
                wait();
            }
        }
        // enforce minimum interval outside of the synchronized block
        long delay = remainingDelay();
        if (delay > 0) {
            Thread.sleep(delay);
        }
    }

    /**
     * Allocates and returns the next sequence (request) number.
     * Call this once for each request that is about to be sent.
     */
    public final synchronized int nextSequence() {
        // Numbers start at 0 and each call adds one to the in-flight count that hasCapacity
        // checks.
        return sequence++;
    }

    /**
     * Returns the sequence number that the next {@link #nextSequence()} call will allocate.
     */
    public final synchronized int getSequence() {
        return sequence;
    }

    /**
     * Records that a request has been sent.
     * Updates the interval timer used by {@link #waitForSlot()}.
     */
    public final synchronized void markSent() {
        // uptimeMillis is monotonic, so wall-clock changes do not shorten or extend the interval.
        lastSentTime = SystemClock.uptimeMillis();
    }

    /**
     * Acknowledges that requests up to {@code confirmedSequence}
     * have been received by the remote side.
     *
     * <p>If the value exceeds the current one, threads blocked in
     * {@link #waitForSlot()} are notified.
     *
     * @param confirmedSequence the highest sequence number that the
     *                          remote side has acknowledged
     */
    public final synchronized void acknowledge(int confirmedSequence) {
        // Stale or repeated acknowledgements are ignored, so ackedCount only rises. All waiters
        // are woken.
        if (confirmedSequence > ackedCount) {
            ackedCount = confirmedSequence;
            notifyAll();
        }
    }

    // --- internal helpers ---

    /** Returns {@code true} if the number of un-acknowledged requests is below the limit. */
    private boolean hasCapacity() {
        // For example, with maxInFlight 3, sequence 5 and ackedCount 2, three requests are in
        // flight and there is no capacity.
        return (sequence - ackedCount) < maxInFlight;
    }

    /** Returns {@code true} if enough time has passed since the last send. */
    private boolean isIntervalElapsed() {
        return remainingDelay() == 0;
    }

    /**
     * Returns the number of milliseconds that must still elapse before
     * a new request may be sent, or {@code 0} if no delay is needed.
     */
    private long remainingDelay() {
        // With no send yet, lastSentTime is 0 and elapsed equals uptime, so no delay is normally
        // owed.
        long elapsed = SystemClock.uptimeMillis() - lastSentTime;
        long remaining = intervalMs - elapsed;
        // For example, with an interval of 100 ms and a send 30 ms ago, 70 is returned. Once the
        // interval has passed, the result is 0.
        if (remaining > 0 && remaining <= intervalMs) {
            return remaining;
        }
        return 0;
    }
}
