/*
 * Runs when pending responses time out on an incoming remote support session. It logs an error,
 * records timeout as the end reason, logs again unless teardown was already pending, and then
 * moves the session to teardown.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class PendingResponsesTimeout implements Runnable {
    final IncomingRemoteSupportSession owner;

    PendingResponsesTimeout(IncomingRemoteSupportSession host0) {
        owner = host0;
    }

    @Override
    public void run() {
        Logging.error("SessionIncomingRemoteSupport", "PendingResponses timeout");
        owner.setEndReason(IncomingRemoteSupportSession.EndReason.timeout);
        if ((owner.getState() != LifecycleAware.SessionState.teardownpending)) {
            Logging.error("SessionIncomingRemoteSupport", "PendingResponses timeout");
        }
        owner.changeState(LifecycleAware.SessionState.teardown);
    }
}
