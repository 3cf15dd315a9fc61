/*
 * Listener for session connection-state events. On a start-meeting event it takes the latest
 * connection-history entry and compares it with a buddy found through the session; if they match,
 * it marks that buddy connected. A missing parameter, or one that is not a connection event, is
 * only logged.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class ConnectionStateListener
        implements EventListener
{
    final SessionState buddyList;

    ConnectionStateListener(SessionState buddyList)
    {
        this.buddyList = buddyList;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData messages)
    {
        ListenerHolder.Listener eventParameter = messages.getEnumValue(EventKeys.EP_SESSION_CONNECTION_STATE);
        if (eventParameter == null) {
            Logging.info("BuddyList", "No valid EventParameter");
        } else if ((eventParameter instanceof ConnectionEvents.ConnectionEvent)) {
            ConnectionEvents.ConnectionEvent connectionEvent = (ConnectionEvents.ConnectionEvent)eventParameter;

            if (connectionEvent == ConnectionEvents.ConnectionEvent.ACTION_START_MEETING) {
                ConnectionEntryWithIPs CurrentConnection = ConnectionHistory.getInstance().getLastEntry();
                if (CurrentConnection != null) {
                    // The buddy is looked up by the session's loginAttempts value. It is marked
                    // connected only when its dyngateId equals the last connection's id; a null
                    // buddy or a mismatch does nothing.
                    Buddy buddy = this.buddyList.findBuddy(this.buddyList.loginAttempts);
                    if ((buddy != null) && (CurrentConnection.getDynGateId() == buddy.dyngateId)) {
                        // This GeneralBuddyResponse has no callbacks, so a failed reply only shows
                        // a toast.
                        this.buddyList.markBuddyConnected(buddy, new GeneralBuddyResponse());
                    }
                } else {
                    Logging.info("BuddyList", "CurrentConnection is null");
                }
            }
        } else {
            Logging.info("BuddyList", "No valid EventParameter");
        }
    }
}
