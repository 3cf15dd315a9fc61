/*
 * Turns a click into an abort of the running connection attempt by sending the connect-abort event
 * to the shared session manager.
 */
package app.core;

import android.view.View;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentStatusSessionInfo;

/**
 * Stop the connection process upon click
 */
public class ConnectAbortClickListener implements View.OnClickListener
{
    final MeetingFragmentStatusSessionInfo info;
    
    public ConnectAbortClickListener(MeetingFragmentStatusSessionInfo info)
    {
            this.info = info;
    }

    @Override
    public void onClick(View v)
    {
            // A click stops connecting
            SessionManager mgr = SessionManager.getInstance();
            // The session id comes from the manager itself, so the abort targets whichever session
            // is current at click time.
            mgr.handleConnectionEvent(mgr.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_CONNECT_ABORT);
    }
}
