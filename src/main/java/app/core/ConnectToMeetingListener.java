/*
 * Forwards the login fragment's connect request to the main activity. Each meeting ID is passed,
 * together with the stored activity, to MeetingMainActivity.startMeetingConnection.
 */
package app.core;

import com.ixnevan.meetinglib.activity.MeetingMainActivity;
import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentLogin;

public class ConnectToMeetingListener
  implements MeetingFragmentLogin.OnConnectToMeetingInterface
{
  final MeetingMainActivity activity;
  
  public ConnectToMeetingListener(MeetingMainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onConnectToMeeting(String meetingId)
  {
    MeetingMainActivity.startMeetingConnection(this.activity, meetingId);
  }
}
