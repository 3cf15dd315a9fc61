/*
 * Timeout task for a remote support session. If it runs while the session is still in
 * teardownpending, it records a timeout end reason and moves the session to teardown. In any other
 * state it only logs.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class PendingResponsesTimeout2 implements Runnable {
   final RemoteSupportSession session;

   PendingResponsesTimeout2(RemoteSupportSession session) {
      this.session = session;
   }

   @Override
   public void run() {
      LifecycleAware.SessionState state = this.session.getState();
      if(state == LifecycleAware.SessionState.teardownpending) {
         Logging.error("SessionRemoteSupport", "PendingResponses timeout");
         this.session.setEndReason(IncomingRemoteSupportSession.EndReason.timeout);
         this.session.changeState(LifecycleAware.SessionState.teardown);
      } else {
         Logging.error("SessionRemoteSupport", "pending responses timer in wrong state: " + state);
      }

   }
}
