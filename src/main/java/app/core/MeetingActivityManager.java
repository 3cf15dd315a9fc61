/*
 * Routes session connection events to meeting-level handlers and then to the current activity, and
 * opens the session screen once meeting authentication succeeds. A lazily recreated singleton
 * holds a UiEventHandler; destroy() unregisters it and drops the instance, so a later
 * getInstance() builds a fresh manager. onSessionEvent reads the connection state from the event
 * data, runs the matching handler, and forwards the event afterwards in every case, including
 * states it does not handle itself.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import app.core.ConnectionEvents.ConnectionEvent;
import app.core.ConnectionEvents.ConnectionStateListener;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class MeetingActivityManager {
    /**
     * Built when the class loads; the null check in getInstance only matters after destroy() has
     * cleared it.
     */
    private static MeetingActivityManager instance = new MeetingActivityManager();
    private UiEventHandler meetingSession = new UiEventHandler();

    public static final MeetingActivityManager getInstance() {
        if (instance == null) {
            instance = new MeetingActivityManager();
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            if (instance.meetingSession != null) {
                instance.meetingSession.unregister();
            }
            instance.meetingSession = null;
        }
        instance = null;
        Logging.info("MeetingActivityManager", "destroyed");
    }

    private MeetingActivityManager() {
    }

    void onSessionEvent(EventData eventData) {
        // Precondition: the event data carries a ConnectionEvent under
        // EP_SESSION_CONNECTION_STATE, since the value is cast and then switched on.
        ConnectionEvent connectionEvent = (ConnectionEvent) eventData.getEnumValue(EventKeys.EP_SESSION_CONNECTION_STATE);
        switch (connectionEvent) {
            case ACTION_RECEIVED_MEETING_DATA:
                onMeetingDataReceived();
                break;
            case ERROR_STREAM_DATA_FORMAT_EXCEPTION:
                onDataFormatError();
                break;
            case SUCCESS_AUTHENTIFICATION_MEETING:
                onConnectSuccess();
                break;
            case CANCEL_AUTHENTIFICATION_MEETING:
                onAuthCancelled();
                break;
            case SUCCESS_RECEIVED_DISPLAY_DATA:
                onDisplayDataReceived();
                break;
            case ACTION_SESSION_ENDED:
                onSessionEnded();
                break;
            // Disconnect and the master, router and version-negotiation errors all share the
            // failure path, which goes on to onSessionClosed.
            case ACTION_RECEIVED_DISCONNECT:
            case ERROR_MASTER_RESULT:
            case ERROR_MASTER_RESPONSE:
            case ERROR_ROUTER_RESPONSE:
            case ERROR_ROUTER_RESULT:
            case ERROR_NEGOTIATE_VERSION:
                onConnectionFailed();
                break;
            default:
                break;
        }
        // Forwarding comes after the handler, so on successful authentication startMeeting has
        // already requested the session activity before the current activity hears of the event.
        forwardToActivity(connectionEvent);
    }

    /**
     * Delegates to onSessionClosed, as onConnectionFailed does.
     */
    void onSessionEnded() {
        onSessionClosed();
    }

    void onConnectionFailed() {
        onSessionClosed();
    }

    void onSessionClosed() {

    }

    /**
     * Only an activity that implements ConnectionStateListener gets the event; any other activity,
     * or none, means the event is dropped and an error logged.
     */
    void forwardToActivity(ConnectionEvent type) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity instanceof ConnectionStateListener) {
            ((ConnectionStateListener) activity).onStateChanged(type);
        } else {
            Logging.error("MeetingActivityManager", "forwardEventConnection: main activity not found");
        }
    }

    void onMeetingDataReceived() {
    }

    /**
     * The session id is logged when properties exist, but the meeting is started either way.
     */
    void onConnectSuccess() {
        BaseSession sessionProperties = SessionManager.getInstance().getSessionProperties();
        if (sessionProperties != null) {
            Logging.info("MeetingActivityManager", "Connect to partner successful. SessionID: " + String.valueOf(sessionProperties.sessionId));
        } else {
            Logging.warning("MeetingActivityManager", "Connect to partner successful but session properties null");
        }
        startMeeting();
    }

    void onAuthCancelled() {
    }

    void onDisplayDataReceived() {
    }

    void onDataFormatError() {
        TVApplication.showToastMessage("DataFormatException");
    }

    /**
     * Hands the login data to SessionManager.createSession; no screen opens here, that happens
     * later in onConnectSuccess.
     */
    public void sendLogin(MeetingLoginData meetingLoginData) {
        SessionManager.getInstance().createSession(meetingLoginData);
    }

    /**
     * Opens SessionActivity from the current activity with the session id and a DynGateID of 0,
     * then reports ACTION_START_MEETING for that session to SessionManager. With no current
     * activity, nothing starts and no event is reported.
     */
    public void startMeeting() {
        BaseSession session = SessionManager.getInstance().getSessionProperties();
        Activity mainActivity = ActivityTracker.getInstance().getCurrentActivity();
        if (mainActivity != null) {
            Intent intent = new Intent(mainActivity, SessionActivity.class);
            intent.putExtra("SessionID", SessionManager.getInstance().getSessionId());
            intent.putExtra("DynGateID", 0);
            mainActivity.startActivity(intent);
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ACTION_START_MEETING);
        } else {
            Logging.error("MeetingActivityManager", "startMeeting: MainActivity is null");
        }
    }
}
