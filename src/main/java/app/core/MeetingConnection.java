/*
 * A Meeting-type session whose fields are filled from a master-connector meeting result. It
 * reports UDP as disabled and therefore never uses the new protocol.
 */
package app.core;

public class MeetingConnection extends BaseSession
{
  public MeetingIdentifier meetingInfo = null;

  public SessionModeCommand hostInfo = null;

  public String errorMessage = "unknown error";

  public int errorCode2 = 0;

  public int retryCount2 = 0;

  public MeetingConnection(MasterConnector.MeetingResult meetingResult, ConnectionRequest concreteConnectionRequest, int sessionId)
  {
    super(ProtocolTypes.SessionType.Meeting , concreteConnectionRequest, sessionId);

    meetingInfo = meetingResult.meetingId;
    port = meetingResult.localLicenseType;
    hostInfo = meetingResult.sessionMode;
    errorMessage = meetingResult.error;
    errorCode2 = meetingResult.accessKey;
    password = meetingResult.routerIp;

    // retryCount comes from the session mode's flags only when a session mode exists; otherwise it
    // keeps the value the base constructor left.
    if (meetingResult.sessionMode != null)
    {
      retryCount = meetingResult.sessionMode.flags;
    }
    retryCount2 = meetingResult.routerAuthSalt;
    host = ClientInfo.getInstance().getMeetingName();
  }

  @Override
  public boolean isUdpEnabled()
  {
    return false;
  }

  /**
   * Derived from isUdpEnabled, so it is false here; a subclass overriding isUdpEnabled changes
   * both answers.
   */
  @Override
  public boolean usesNewProtocol()
  {
    return isUdpEnabled();
  }
}
