package app.core;

import com.ixnevan.corelib.logging.Logging;

/**
 * Marks the session ended when endSession has not arrived by the time this runs.
 */
class EndSessionTimeoutTask implements Runnable 
{
    final RemoteSupportSession2 session;
    EndSessionTimeoutTask(RemoteSupportSession2 session) { this.session = session; }
    
    @Override
    public void run() 
    {
        Logging.warning("SessionIncomingRemoteSupport", "Did not receive endSession in time.");
        session.changeState(LifecycleAware.SessionState.ended);
    }
}
