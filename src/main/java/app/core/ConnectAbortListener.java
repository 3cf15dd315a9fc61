/*
 * Turns a tap on the connecting screen into an ACTION_CONNECT_ABORT event, sent to SessionManager
 * for the session id it currently reports.
 */
package app.core;

import android.view.View;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentStatusConnecting;

public class ConnectAbortListener implements View.OnClickListener
{
  final MeetingFragmentStatusConnecting fragment;

  public ConnectAbortListener(MeetingFragmentStatusConnecting connecting)
  {
    super();
    this.fragment = connecting;
  }

  @Override
  public void onClick(View v)
  {
    // Aborts the session SessionManager reports as current, not one tied to the fragment.
    SessionManager sessionManager = SessionManager.getInstance();

    int sessionId = sessionManager.getSessionId();
    ConnectionEvents.ConnectionEvent connectionEvent;
    connectionEvent = ConnectionEvents.ConnectionEvent.ACTION_CONNECT_ABORT;

    sessionManager.handleConnectionEvent(sessionId, connectionEvent);
  }
}
