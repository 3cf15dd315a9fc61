package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

/**
 * When the application closes, unregisters the connectivity receiver that
 * ConnectivityChangeHandler registered, if there is one.
 */
class ClosedEventHandler implements EventListener
{
    final ConnectionState owner;

    ClosedEventHandler(ConnectionState owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(EventBus.EventType type, EventData data)
    {
        if (owner.connectivityListener != null)
        {
            Logging.info("ConnectivityManager", "unregister connectivity receiver");
            TVApplication.getInstance().unregisterReceiver(owner.connectivityListener);
            owner.connectivityListener = null;
        }
    }
}
