/*
 * On each event, registers one ConnectivityReceiver with the application for
 * "android.net.conn.CONNECTIVITY_CHANGE" broadcasts and stores it on the shared ConnectionState.
 * Later events find the stored receiver and register nothing more, though the log line still
 * appears each time.
 */
package app.core;

import android.content.IntentFilter;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

class ConnectivityChangeHandler implements EventListener
{
    final ConnectionState owner;

    ConnectivityChangeHandler(ConnectionState owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(EventBus.EventType type, EventData data)
    {
        Logging.info("ConnectivityManager", "register connectivity receiver");
        final TVApplication application = TVApplication.getInstance();
        final IntentFilter netFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

        if(owner.connectivityListener == null)
        {
            owner.connectivityListener = new ConnectivityReceiver();
            application.registerReceiver(owner.connectivityListener, netFilter);
        }
    }
}
