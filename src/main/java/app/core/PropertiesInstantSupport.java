/*
 * Holds the settings for an instant-support remote-control session, built from a meeting packet
 * and a route result. The meeting's name and title are kept as the support key and token, and the
 * host comes from ByteEncoder.getAccountName(). applySettings copies the route result's fields
 * onto the inherited BaseSession fields. UDP use is read from the default shared preferences, and
 * isUsable always reports true.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class PropertiesInstantSupport extends BaseSession
{
  private String sessionKey2;
  private String sessionToken;
  public String extraInfo;
  public MasterConnector.SessionAuth sessionOptions;
  public String sessionName;

  public PropertiesInstantSupport(MasterConnector.RouteResult cp, MeetingDataPacket instantSupportMeeting, int id)
  {
    super(ProtocolTypes.SessionType.RemoteControl, instantSupportMeeting, id);

    sessionKey2 = instantSupportMeeting.getName();
    sessionToken = instantSupportMeeting.getTitle();
    host = ByteEncoder.getAccountName();

    applySettings(cp);
  }

  /**
   * The field mapping does not follow the names. For example, cp.timeout goes to port, cp.error
   * goes to sessionName, and cp.relayPort goes to retryCount. A null cp is logged and leaves the
   * inherited values untouched.
   */
  private void applySettings(MasterConnector.RouteResult cp)
  {
    if (cp != null)
    {
      route = cp.type;

      sessionName = cp.error;
      sessionKey = cp.routeData;
      extraInfo = cp.extraInfo;

      port = cp.timeout;
      sessionOptions = cp.accessInfo;

      retryCount = cp.relayPort;
      connectAttempts = cp.routerPort;

      errorCode = cp.routerSalt;

      connected = cp.useEncryption;

      sessionNumber = cp.sessionMode;
      password = cp.host;
    }
    else
    {
      Logging.error("PropertiesInstantSupport", "cp is null");
    }
  }

  /**
   * Strips every "s" and "-" from the meeting name, then parses the rest as an int. For example,
   * "s123-456-789" becomes 123456789. Text that does not parse, including values outside the int
   * range, is logged and gives 0.
   */
  public int getRawSupportSessionId()
  {
    int sessionIdInt = 0;
    String sessionIdStr = sessionKey2;
    sessionIdStr = sessionIdStr.replace("s", "").replace("-", "");
    try
    {
      sessionIdInt = Integer.valueOf(sessionIdStr);
    }
    catch (NumberFormatException e)
    {
      Logging.error("PropertiesInstantSupport", "getRawSupportSessionId(): Formatting failed.");
    }

    return sessionIdInt;
  }

  public String getSessionToken()
  {
    return sessionToken;
  }

  @Override
  public boolean isUdpEnabled()
  {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());
    // When the preference has never been set, UDP counts as enabled.
    return pref.getBoolean("ENABLE_UDP", true);
  }

  @Override
  public boolean isUsable()
  {
    return true;
  }
}
