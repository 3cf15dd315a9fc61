/*
 * Process-wide singleton that logs the device's network status once and tracks two separate
 * states: the main connection and a keep-alive link. It also answers whether any network is
 * connected. At construction it subscribes to the event bus for the started and closed events.
 * setConnectionState fires EVENT_CONNECTIVITY_CHANGED after every update so listeners can reread
 * getState and getKeepAliveState. onConnectivityChanged turns a lost network into a toast, naming
 * the failover network when one is given.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.SessionRecordState;
import com.ixnevan.teamviewerlib.TVApplication;

public class ConnectionState
{
  /**
   * Created on the first getInstance call and then reused.
   */
  private static ConnectionState instance = null;
  ConnectivityReceiver connectivityListener = null;

  public static ConnectionState getInstance()
  {
    if (instance == null)
    {
      instance = new ConnectionState();
    }
    return instance;
  }

  private final EventListener startedReceiver = new ConnectivityChangeHandler(this);

  private final EventListener closedReceiver = new ClosedEventHandler(this);

  /**
   * Field initializers run before the constructor body, so the constructor can already test this
   * for null; getSystemService may return null, and both uses guard against it.
   */
  private final ConnectivityManager connectivityManager =
      (ConnectivityManager)TVApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

  public enum ConnectionStateType
  {
    KeepAliveOffline,
    connectingToKeepAlive,
    connectedToKeepAlive,
    connecting,
    connectfailed,
    connected,
    connected_initialized,
    disconnected
  }

  private ConnectionStateType state;
  private ConnectionStateType keepAliveState;

  private ConnectionState()
  {
    // Without the service there is no logging or event registration, but the two states are still
    // initialized below.
    if (connectivityManager != null)
    {
      NetworkInfo nf = connectivityManager.getActiveNetworkInfo();

      Logging.message("ConnectivityManager", " ------------------- Initial connection info ------------------- ");
      Logging.message("ConnectivityManager", "  -");
      if (nf != null)
      {
        Logging.message("ConnectivityManager", " - Networktype:  " + nf.getTypeName());
        Logging.message("ConnectivityManager", " - Networkstate: " + nf.getState().name());
      }
      else
      {
        Logging.error("ConnectivityManager", "NO NETWORK ACTIVE!");
      }
      Logging.message("ConnectivityManager", "  -");
      Logging.message("ConnectivityManager", "  - Prefered Network:" + connectivityManager.getNetworkPreference());
      Logging.message("ConnectivityManager", " ------------------- Initial connection info ------------------- ");

      Logging.info("ConnectivityManager", " register connectivity receiver");

      // addListener reports failure by returning false; a failure is only logged and construction
      // continues.
      if (!EventBus.getInstance().addListener(startedReceiver, EventBus.EventType.EVENT_TEAMVIEWER_STARTED))
      {
        Logging.error("ConnectivityManager", " register EventTeamViewerStarted failed");
      }

      if (!EventBus.getInstance().addListener(closedReceiver, EventBus.EventType.EVENT_TEAMVIEWER_CLOSED))
      {
        Logging.error("ConnectivityManager", " register TeamViewerClosed failed");
      }
    }
    else
    {
      Logging.error("ConnectivityManager", "could not access connectivity service");
    }
    // The main connection starts as disconnected and the keep-alive link as connecting.
    state = ConnectionStateType.disconnected;
    keepAliveState = ConnectionStateType.connectingToKeepAlive;
  }

  public final boolean isConnected()
  {
    NetworkInfo networkInfo;
    boolean isConnected = false;
    if (connectivityManager != null)
    {
      networkInfo = connectivityManager.getActiveNetworkInfo();
      // No active network counts as not connected.
      if (networkInfo != null)
      {
        isConnected = networkInfo.isConnected();
      }
    }
    return isConnected;
  }

  void onConnectivityChanged(NetworkInfo ni, NetworkInfo other, String NetworkTypeName)
  {
    if (ni != null)
    {
      // Only a network that is neither connected nor connecting produces a message; other changes
      // are ignored.
      if (!ni.isConnectedOrConnecting())
      {
        String message = "%CONNECTIONTYPE% connection lost.";
        if (other != null)
        {
          message = "%CONNECTIONTYPE% connection lost. Trying to reconnect on %FAILOVER%";
          message = message.replace("%FAILOVER%", other.getTypeName());
        }
        // Placeholders are filled by text replacement: a lost WIFI with MOBILE available gives
        // "WIFI connection lost. Trying to reconnect on MOBILE".
        message = message.replace("%CONNECTIONTYPE%", ni.getTypeName());
        TVApplication.showToastMessage(message);
      }
    }
    else
    {
      Logging.error("ConnectivityManager", "onConnectivityChanged: current network is null");
    }
  }

  public final ConnectionStateType getState()
  {
    return state;
  }

  public final ConnectionStateType getKeepAliveState()
  {
    return keepAliveState;
  }

  /**
   * The three keep-alive values update only keepAliveState and the rest update state, so neither
   * overwrites the other; instance is used only for the failed-login history record.
   */
  public final void setConnectionState(ConnectionStateType state, int instance)
  {
    switch (state)
    {
    case connectedToKeepAlive:
    case connectingToKeepAlive:
    case KeepAliveOffline:
      keepAliveState = state;
      break;
    case connectfailed:
      this.state = state;
      // A failed connect is recorded in the history, as LoginFailed with empty strings, only in
      // remote-control mode.
      if (TVApplication.isRemoteControl())
      {
        ConnectionHistory.getInstance()
            .endConnection(instance, SessionRecordState.LoginFailed, "", "");
      }
      break;
    case connected:
    case connecting:
    case disconnected:
      this.state = state;
      break;
    case connected_initialized:
      this.state = state;
      break;
    default:
      assert false;
      Logging.error("ConnectivityManager", "unknown connection state!");
      break;
    }
    // Fired on every call, including keep-alive changes and the unknown-state branch.
    EventBus.getInstance().fire(EventBus.EventType.EVENT_CONNECTIVITY_CHANGED);
  }
}
