package app.core;

import com.ixnevan.corelib.logging.Logging;

class SessionStateListener implements EventListener {

    final SingletonManager session;

    SessionStateListener(SingletonManager session) {
        this.session = session;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData eventData) {
        if (eventType == EventBus.EventType.EVENT_SESSION_CONNECTION_STATE_UPDATE) {
            if ((ConnectionEvents.ConnectionEvent) eventData.getEnumValue(EventKeys.EP_SESSION_CONNECTION_STATE) == ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED) {
                session.onSessionEnded();
            }
        } else {
            Logging.error("SingletonManager", "SessionListener: wrong event" + eventType);
        }
    }
}
