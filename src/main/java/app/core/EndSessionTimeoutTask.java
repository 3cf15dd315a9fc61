/*
 * Runnable that, when run, logs a warning that no end-session message arrived in time and moves
 * the held session to the ended state.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class EndSessionTimeoutTask implements Runnable 
{
    final IncomingRemoteSupportSession session;
    EndSessionTimeoutTask(IncomingRemoteSupportSession session) { this.session = session; }
    
    @Override
    public void run() 
    {
        Logging.warning("SessionIncomingRemoteSupport", "Did not receive endSession in time.");
        session.changeState(LifecycleAware.SessionState.ended);
    }
}
