/*
 * Holds the state of one remote session: the type, request and id it was built from, plus
 * connection progress, naming, credentials and the route chosen for it. isUsable checks the
 * construction values. getDisplayName picks a label. usesNewProtocol defers to isUdpEnabled, which
 * combines a stored preference with the route.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnevan.teamviewerlib.TVApplication;

import java.util.UUID;

public abstract class BaseSession
{
  public BaseSession( ProtocolTypes.SessionType sessionType, ConnectionRequest connectionRequest, int sessionId )
  {
    this.connectionRequest = connectionRequest;
    connectionType = sessionType;
    this.sessionId = sessionId;
  }

  public boolean usesNewProtocol()
  {
    return isUdpEnabled();
  }

  /**
   * Usable only when all four hold: a known session type, a non-zero id, and a request that is
   * neither null nor the EMPTY request.
   */
  public boolean isUsable()
  {
    return connectionType != ProtocolTypes.SessionType.CM_Unknown && sessionId != 0 && connectionRequest != null
        && connectionRequest != ConnectionRequest.EMPTY;
  }

  public final String getUuid()
  {
    return uuid;
  }

  public String getDisplayName()
  {
    if( displayName != null )
    {
      return displayName;
    }
    else
    {
      // An empty alias falls back to the number, so alias "" with sessionNumber 123456789 yields
      // "123456789".
      return alias != null && alias.length() > 0 ? alias : String.valueOf( sessionNumber );
    }
  }

  public boolean isEncrypted()
  {
    return false;
  }

  public boolean isRelayed()
  {
    return false;
  }

  public boolean isUdpEnabled()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( TVApplication.getInstance() );
    // UDP counts as enabled when the ENABLE_UDP preference was never stored, and a LAN route turns
    // it off regardless of the preference.
    return prefs.getBoolean( "ENABLE_UDP", true ) && !isLanConnection();
  }

  public boolean isLanConnection()
  {
    return route == MasterConnector.RouteResult.RouteType.ROUTE_LANCONNECTION;
  }

  public int retryCount = 0;
  
  public int connectAttempts = 0;

  public int errorCode = 0;

  public boolean connected = false;

  public int sessionNumber = 0;

  public String displayName = null;

  public String alias = null;

  public String host = null;

  public int port = 0;

  public String password = "";

  public byte[] sessionKey = null;

  /**
   * Starts as ROUTE_ERROR, so the session counts as non-LAN until a route is assigned.
   */
  public MasterConnector.RouteResult.RouteType route = MasterConnector.RouteResult.RouteType.ROUTE_ERROR;

  public int lastError = 0;

  public final int sessionId;

  public ProtocolTypes.SessionType connectionType;

  public final ConnectionRequest connectionRequest;

  /**
   * Generated once per instance, so two sessions with identical fields still differ here.
   */
  private final String uuid = UUID.randomUUID().toString();
}
