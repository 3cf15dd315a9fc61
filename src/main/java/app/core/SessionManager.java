/*
 * Coordinates one outgoing connection attempt at a time and the session that follows it, as a
 * process-wide singleton. createSession checks ConnectionState and the connecting and running
 * flags, picks a session id and starts a ConnectSessionThread. Progress and failures come back
 * through processConnectionEvent, which updates ConnectionState and the flags, shows toasts and
 * publishes EVENT_SESSION_CONNECTION_STATE_UPDATE on the EventBus. Failure and end paths call
 * resetSessionState, which posts a message to the main-thread SessionHandler. That handler closes
 * the command handler and clears the session values, unless a newer attempt has since raised
 * mConnectAttempt. The public mutators are synchronized on the instance; SessionHandler reads
 * instance fields from the main looper.
 */
package app.core;

import app.core.ConnectionEvents.ConnectionEvent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import app.core.ConnectionState.ConnectionStateType;
import app.core.ProtocolTypes.SessionType;
import app.core.EventBus.EventType;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.SessionRecordState;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Reached only through getInstance(); the single instance is built when the class is first loaded,
 * so its fields start out at their declared values.
 */
public class SessionManager {

    /**
     * Created eagerly and never replaced; releaseInstance only drops the handler and leaves this
     * reference in place.
     */
    private static SessionManager instance = new SessionManager();
    /**
     * True from an accepted createSession until a success or failure event calls
     * setConnecting(false); SUCCESS_AUTHENTICATION is ignored unless it is true.
     */
    private boolean mIsConnecting = false;
    /**
     * Set to true only by SUCCESS_AUTHENTICATION and back to false only by ACTION_SESSION_ENDED;
     * while it is true, createSession rejects new attempts.
     */
    private boolean mSessionRunning = false;
    /**
     * Built at field initialisation, so it is bound to the main looper before any connect attempt
     * can post a clear message to it.
     */
    private SessionHandler eventHandler = new SessionHandler();
    // counter handing out meeting session ids
    private int mCurrentMeetingSessionId = 2;
    // counts accepted connect attempts, so a queued clear can tell it is out of date
    private volatile int mConnectAttempt = 0;
    /**
     * Holds the request of the latest attempt when it is a PendingSessionHolder.
     * takePendingSession hands it over once, and resetSessionState drops it.
     */
    private PendingSessionHolder pendingSession;
    /**
     * Starts at 1. createSession and setSessionProperties overwrite it, and clearSession puts it
     * back to 1; setSession compares its argument against it.
     */
    private int sessionID = 1;
    /**
     * SessionPropertiesDefaults.instance acts as the "no properties" marker and is tested by
     * identity, so a separate object with default values would still count as real properties.
     */
    private BaseSession sessionProperties = SessionPropertiesDefaults.instance;
    /**
     * Supplied from outside through setCommandHandler; only clearSession closes and nulls it, and
     * that happens on the main thread after a reset.
     */
    private CommandHandler commandHandler = null;
    /**
     * Connection ids that terminateSession has already torn down; a repeated end event for the
     * same id is skipped, except for FileTransferCommand.magicValue.
     */
    private Set<Integer> terminatingSessions = new HashSet<Integer>();

    /**
     * Static, so getCurrentSession works without the instance; it is null until setSession and
     * again after clearSession.
     */
    private static Session mCurrentSession = null;

    /**
     * Rebuilt by each accepted createSession from the client id and the chosen session id; until
     * then it holds a key built from 0L.
     */
    public static SessionKey sessionId = new SessionKey(0L);

    /**
     * Private so the eager singleton stays the only instance; the constructor only logs.
     */
    private SessionManager() {
        Logging.info("SessionManager", "starting session manager");
    }

    /**
     * Returns the eagerly created singleton; it is never null.
     */
    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Returns whatever setSession stored last, or null before that or after clearSession has run
     * on the main thread.
     */
    public static final Session getCurrentSession() {
        return mCurrentSession;
    }

    /**
     * A mismatch between the given id and the manager's current sessionID is only logged: the
     * session is stored anyway, and this.sessionID is left unchanged.
     */
    public final void setSession(int sessionID, Session session) {
        if (this.sessionID != sessionID) {
            Logging.error("SessionManager", "addSession: session id mismatch");
        }

        mCurrentSession = session;
    }

    /**
     * Releases the resources of the existing singleton without replacing it.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.release();
        }
    }

    /**
     * Only the main-thread handler reference is dropped; flags, properties and the command handler
     * keep their values.
     */
    private void release() {
        Logging.info("SessionManager", "destroy");
        eventHandler = null;
    }

    /**
     * Returns the SessionPropertiesDefaults.instance marker, never null, when no usable properties
     * have been set.
     */
    public final BaseSession getSessionProperties() {
        return sessionProperties;
    }

    /**
     * Returns CM_Unknown and logs a warning while the properties are the default marker.
     * processConnectionEvent relies on this to pick toasts and ids before resetSessionState
     * replaces the properties.
     */
    public final SessionType getConnectionMode() {
        SessionType ct = SessionType.CM_Unknown;
        if (sessionProperties != SessionPropertiesDefaults.instance) {
            ct = sessionProperties.connectionType;
        } else {
            Logging.warning("SessionManager", "getCurrentConnectionMode: no session properties");
        }
        return ct;
    }

    /**
     * Returns the id of the current attempt; after clearSession it reads 1 again.
     */
    public final int getSessionId() {
        return sessionID;
    }

    /**
     * Hand-over happens once: the first call returns the holder and clears the field, so a second
     * call returns null until the next createSession stores another one.
     */
    public final PendingSessionHolder takePendingSession() {
        PendingSessionHolder session = pendingSession;
        pendingSession = null;
        return session;
    }

    /**
     * Starts an attempt only for a non-null request while the state is disconnected or
     * connectfailed and nothing is connecting or running; any other call is turned into an
     * ERROR_CONNECT_PENDING event.
     */
    public final synchronized void createSession(ConnectionRequest connectionRequest) {
        Logging.info("SessionManager", "createSession");
        // Read inside the synchronized method so that the state test and the flag updates below
        // happen under one lock.
        ConnectionStateType connectionState = ConnectionState.getInstance().getState();
        if (connectionRequest != null &&
                (connectionState == ConnectionStateType.disconnected || connectionState == ConnectionStateType.connectfailed) &&
                !isConnecting() &&
                !isSessionRunning()) {

            // Set before the thread starts, because the thread's SUCCESS_AUTHENTICATION event is
            // dropped unless isConnecting() is already true.
            setConnecting(true);
            // Bumping the counter makes any clear message that an earlier reset has queued but the
            // main thread has not yet handled leave the new attempt's values in place.
            mConnectAttempt++;
            // the request waits for its session: an incoming session's authenticator tells it how authentication goes
            pendingSession = connectionRequest instanceof PendingSessionHolder ? (PendingSessionHolder) connectionRequest : null;
            Thread thread;
            // The counter advances on every accepted attempt, even when the meeting branch below
            // replaces the id. Example: with the counter at 3, sessionID becomes 3 and the counter
            // 4; a MeetingConnectionRequest then switches sessionID to
            // FileTransferCommand.magicValue.
            sessionID = this.getMeetingSessionID();
            if (connectionRequest instanceof MeetingConnectionRequest) {
                sessionID = FileTransferCommand.magicValue;
            }
            // The thread receives the final id, so it matches the id stored in sessionID and used
            // for the SessionKey.
            thread = new ConnectSessionThread(connectionRequest, sessionID);
            // The static key is built before start(), so it already holds this attempt's client id
            // and session id when the thread runs.
            sessionId = new SessionKey(ClientInfo.getInstance().getClientId(), sessionID);
            thread.start();

        } else {
            // Covers a null request too. The reset does not bump mConnectAttempt, so its queued
            // clear message carries the current count and clears the session values when the main
            // thread handles it.
            handleConnectionEvent(-1, ConnectionEvent.ERROR_CONNECT_PENDING);
        }
    }

    /**
     * The id check accepts the id most recently handed out by getMeetingSessionID (id + 1 equals
     * the counter) or FileTransferCommand.magicValue. Example: with the counter at 4, id 3 passes;
     * a mismatch is only logged.
     */
    public final synchronized void setSessionProperties(BaseSession sessionProperties, int sessionID) {
        if ((sessionID + 1 != mCurrentMeetingSessionId) && (sessionID != FileTransferCommand.magicValue)) {
            Logging.error("SessionManager", "setSessionProperties: sessionID mistach");
        }
        // Null or unusable properties are not stored, so both sessionID and the default marker
        // keep their previous values.
        if (sessionProperties != null && sessionProperties.isUsable()) {
            this.sessionID = sessionID;
            this.sessionProperties = sessionProperties;
            Logging.info("SessionManager", "setSessionProperties: properties set");
        } else {
            Logging.error("SessionManager", "setSessionProperties: invalid SessionProperties");
        }
    }

    /**
     * Post-increment: the caller gets the current value and the next caller gets one more.
     * Example: 2 is returned and the counter moves to 3.
     */
    public final synchronized int getMeetingSessionID() {
        Logging.info("SessionManager", "getMeetingSessionID: " + mCurrentMeetingSessionId);
        return mCurrentMeetingSessionId++;
    }

    /**
     * Passes no message, so the ERROR_MASTER_* branch can never match an ErrorMessage from here
     * and always shows the generic master-response toast.
     */
    public final synchronized void handleConnectionEvent(int connectionId, ConnectionEvent connectionEvent) {
        processConnectionEvent(connectionId, connectionEvent, null);
    }

    /**
     * Central switch on the event. Failure and end cases update ConnectionState, clear the
     * connecting flag and reset the session, while barrier cases only log. Afterwards every event,
     * except an out-of-order SUCCESS_AUTHENTICATION, is published with errorString as extra info.
     */
    public final synchronized void processConnectionEvent(int connectionId, ConnectionEvent connectionEvent, AbstractMarker processMessage) {
        ConnectionState connectionState = ConnectionState.getInstance();
        // Stays empty unless a master error below sets a specific text; listeners receive this as
        // EP_SESSION_CONNECTION_STATE_INFO.
        String errorString = "";
        // SUCCESS_AUTHENTICATION is the only case that turns this off.
        boolean doEvent = true;
        switch (connectionEvent) {
            // Failure cases share one sequence: mark connectfailed, clear the connecting flag,
            // then reset. The reset comes last so that it sees the state that has just been set.
            case ERROR_CONNECT_PENDING:
                Logging.error("SessionManager", "connection pending");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                resetSessionState();
                TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_ERROR_CONNECT_PENDING);
                break;
            case ERROR_INVALID_INPUT:
                Logging.error("SessionManager", "invalid input");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                resetSessionState();
                TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_IdNotFound); // use IDS_STATUS_MSG_NOROUTE_IdNotFound as default error message for invalid id
                break;
            case ERROR_CONNECT_INVALID_ID:
                Logging.error("SessionManager", "invalid id");
                // This case and several others below report the failure for connection id 0 rather
                // than the id that was passed in.
                connectionState.setConnectionState(ConnectionStateType.connectfailed, 0);
                setConnecting(false);
                resetSessionState();
                TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_IdNotFound);
                break;
            case ERROR_CONNECT_TO_OWN_ID:
                Logging.error("SessionManager", "connection attempt to own id");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, 0);
                setConnecting(false);
                resetSessionState();
                TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_ConnectToOwnID);
                break;
            case ACTION_CONNECT_ABORT:
                Logging.warning("SessionManager", "connection aborted");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                resetSessionState();
                TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_ACTION_CONNECT_ABORT);
                break;
            // Barrier cases like this one only log; they still reach the update event after the
            // switch.
            case ACTION_CONNECT_MASTER:
                Logging.info("SessionManager", "! connection barrier mca passed !");
                break;
            case SUCCESS_CONNECT_MASTER:
                Logging.info("SessionManager", "connection barrier mcs passed");
                break;
            // Differs from ERROR_MASTER_RESPONSE only by this extra log line.
            case ERROR_MASTER_RESULT:
                Logging.error("SessionManager", "connection attempt result invalid");
                // falls through
            case ERROR_MASTER_RESPONSE:
                // A null or non-ErrorMessage processMessage fails the instanceof test and falls to
                // the generic toast in the else branch.
                if (processMessage instanceof ErrorMessage) {
                    String errorText = ((ErrorMessage) processMessage).text;

                    if (errorText.equals("IdNotFound")) {
                        // The mode is still readable here because the session properties are only
                        // replaced by the reset after this chain.
                        if (getConnectionMode() == SessionType.Meeting) {
                            TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_ERROR_MASTER_UNKNOWN_MEETING_ID);
                            Logging.error("SessionManager", "connection event: unknown meeting id");
                        } else {
                            TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_IdNotFound);
                            Logging.error("SessionManager", "connection event: IdNotFound");
                        }
                    } else if (errorText.equals("MeetingIdNotFound")) {
                        TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_ERROR_MASTER_UNKNOWN_MEETING_ID);
                        Logging.error("SessionManager", "connection event: MeetingIdNotFound");
                    } else if (errorText.equals("ConnectFailed")) {
                        TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_ERROR_MASTER_RESPONSE);
                        Logging.error("SessionManager", "connection event: ConnectFailed");
                        // Only ConnectFailed, InvalidCustomerID, SessionExpired, SessionClosed and
                        // the unmatched fallback set errorString; the other branches publish an
                        // empty info string.
                        errorString = errorText;
                    } else if (errorText.equals("MeetingOver")) {
                        TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_MEETING_OVER);
                        Logging.error("SessionManager", "connection event: MeetingOver");
                    } else if (errorText.equals("MeetingIncompatibleVersion")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_MeetingIncompatibleVersion);
                        Logging.error("SessionManager", "connection event: MeetingIncompatibleVersion");
                    } else if (errorText.equals("ConnectAlreadyJoined")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_ConnectAlreadyJoined);
                        Logging.error("SessionManager", "connection event: ConnectAlreadyJoined");
                    } else if (errorText.equals("KeepAliveLost")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_KeepAliveLost);
                        Logging.error("SessionManager", "connection event: KeepAliveLost");
                    } else if (errorText.equals("KeepAliveInactive")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_KeepAliveInactive);
                        Logging.error("SessionManager", "connection event: KeepAliveInactive");
                    } else if (errorText.equals("KeepAliveTimeout")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_KeepAliveTimeout);
                        Logging.error("SessionManager", "connection event: KeepAliveTimeout");
                    } else if (errorText.equals("FreeRoutersInUse")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_FreeRoutersInUse);
                        Logging.error("SessionManager", "connection event: FreeRoutersInUse");
                    } else if (errorText.equals("DenyIncoming")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_DenyIncoming);
                        Logging.error("SessionManager", "connection event: DenyIncoming");
                    } else if (errorText.equals("NoServer")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_NoServer);
                        Logging.error("SessionManager", "connection event: NoServer");
                    } else if (errorText.equals("SessionLimit")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_SessionLimit);
                        Logging.error("SessionManager", "connection event: SessionLimit");
                    } else if (errorText.equals("LoggedOut")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_LoggedOut);
                        Logging.error("SessionManager", "connection event: LoggedOut");
                    } else if (errorText.equals("SmartAccessDenied")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_SmartAccessDenied);
                        Logging.error("SessionManager", "connection event: SmartAccessDenied");
                    } else if (errorText.equals("InvalidLicense")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_InvalidLicense);
                        Logging.error("SessionManager", "connection event: Invalid license");
                    } else if (errorText.length() > 11 && errorText.substring(0, 12).equals("TimeoutBlock")) {
                        int time = 0;
                        if (errorText.length() > 13) {
                            time = Integer.parseInt(errorText.substring(13));
                        }
                        // Worked example: a suffix of "120" gives 120 + 59 = 179 seconds, and the
                        // toast shows the current time plus 179 seconds; with no suffix the time
                        // shown is 59 seconds ahead.
                        time = time + 59;
                        long t = System.currentTimeMillis() + time * 1000;
                        // The time is formatted with the device's time format, taken from the
                        // application context.
                        java.text.DateFormat df = DateFormat.getTimeFormat(TVApplication.getInstance());
                        String timeString = df.format(new Date(t));
                        TVApplication.showToastMessage(TVApplication.formatString(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_TimeoutBlock, new Object[]{timeString}));
                        Logging.error("SessionManager", "connection event: TimeoutBlock");
                    } else if (errorText.equals("ExcessiveUse")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_ExcessiveUse);
                        Logging.error("SessionManager", "connection event: ExcessiveUse");
                    } else if (errorText.equals("LicenseBlocked")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_LicenseBlocked);
                        Logging.error("SessionManager", "connection event: LicenseBlocked");
                    } else if (errorText.equals("ControlIDNotFound")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_ControlIDNotFound);
                        Logging.error("SessionManager", "connection event: ControlIDNotFound");
                    } else if (errorText.equals("NoControlSupport")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_NoControlSupport);
                        Logging.error("SessionManager", "connection event: NoControlSupport");
                    } else if (errorText.equals("NoMachineAvailable")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_NoMachineAvailable);
                        Logging.error("SessionManager", "connection event: NoMachineAvailable");
                    } else if (errorText.equals("Phase1Ended")) {
                        // The toast here is the CommercialUse string, and Phase2Ended below shows
                        // LicenseExpired, so the resource names differ from the error texts.
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_CommercialUse);
                        Logging.error("SessionManager", "connection event: Phase1Ended");
                    } else if (errorText.equals("Phase2Ended")) {
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_LicenseExpired);
                        Logging.error("SessionManager", "connection event: Phase2Ended");
                    } else if (errorText.equals("UnknownSupportSessionID")) {
                        Logging.error("SessionManager", "connection event: UnknownSupportSessionID");
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_UnknownSupportSessionID);
                    } else if (errorText.equals("InvalidSupporterID")) {
                        Logging.error("SessionManager", "connection event: InvalidSupporterID");
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_InvalidSupporterID);
                    } else if (errorText.equals("InvalidCustomerID")) {
                        Logging.error("SessionManager", "connection event: InvalidCustomerID");
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_InvalidCustomerID);
                        errorString = errorText;
                    } else if (errorText.equals("SessionExpired")) {
                        Logging.error("SessionManager", "connection event: SessionExpired");
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_SessionExpired);
                        errorString = errorText;
                    } else if (errorText.equals("SessionClosed")) {
                        Logging.error("SessionManager", "connection event: SessionClosed");
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_MSG_NOROUTE_SessionClosed);
                        errorString = errorText;
                    } else {
                        // Unknown texts are published as "RouteFailed" instead of the server's own
                        // text.
                        TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_ConnectNoRoute);
                        Logging.error("SessionManager", "connection event: noRoute");
                        errorString = "RouteFailed";
                    }
                } else {
                    TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_ERROR_MASTER_RESPONSE);
                    Logging.error("SessionManager", "connection event: masterresponse");
                }

                // RemoteControl failures are reported under the session number from the
                // properties; the other modes use id 0. This is read before resetSessionState
                // replaces the properties.
                if (getConnectionMode() == SessionType.RemoteControl) {
                    BaseSession basesession = this.getSessionProperties();
                    connectionState.setConnectionState(ConnectionStateType.connectfailed, basesession.sessionNumber);
                } else {
                    connectionState.setConnectionState(ConnectionStateType.connectfailed, 0);
                }
                setConnecting(false);
                resetSessionState();
                break;

            // Moves the state to connecting only for RemoteControl; other modes only log and
            // publish.
            case ACTION_START_CCOMMANDHANDLER:
                Logging.info("SessionManager", "connection barrier hcc passed");
                if (getConnectionMode() == SessionType.RemoteControl) {
                    BaseSession session = this.getSessionProperties();
                    connectionState.setConnectionState(ConnectionStateType.connecting, session.sessionNumber);
                }
                break;

            case ACTION_CONNECT_ROUTER:
                Logging.info("SessionManager", "! connection barrier rca passed !");
                break;

            case ACTION_RECEIVED_DISCONNECT:
                Logging.info("SessionManager", "connection disconnect");
                // test for magic value for file transfer
                if (connectionId == FileTransferCommand.magicValue) {
                    EventBus.getInstance().fire(EventType.EVENT_FILETRANSFER_SESSION_CLOSED_BY_PARTNER);
                }

                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                resetSessionState();
                break;

            case ERROR_ROUTER_RESPONSE:
                Logging.error("SessionManager", "connection router response");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, 0);
                setConnecting(false);
                resetSessionState();
                break;

            // Does nothing in the switch but still publishes an update; ACTION_RECEIVED_ENDSESSION
            // raises it for some disconnect reasons.
            case ERROR_ROUTER_RESULT:
                break;

            case ACTION_PROCESS_MEETING_DATA:
                Logging.info("SessionManager", "connection barrier dmpa passed");
                break;
            case ACTION_RECEIVED_MEETING_DATA:
                Logging.info("SessionManager", "connection barrier dmra passed");
                break;
            case ACTION_RECEIVED_MEETING_CONFERENCE_DATA:
                Logging.info("SessionManager", "connection barrier dcmra passed");
                break;
            case SUCCESS_ROUTER_CONNECT:
                Logging.info("SessionManager", "! connection barrier crs passed !");
                break;
            case SUCCESS_NEGOTIATE_VERSION:
                Logging.info("SessionManager", "connection barrier vns passed");
                break;
            case ACTION_RECEIVED_IDENTIFY:
                Logging.info("SessionManager", "! connection barrier ida passed !");
                // connected is set here only for RemoteControl with real properties; other modes
                // wait for SUCCESS_AUTHENTICATION or later events.
                if (getConnectionMode() == SessionType.RemoteControl) {
                    BaseSession basesession = this.getSessionProperties();
                    if (basesession != SessionPropertiesDefaults.instance) {
                        connectionState.setConnectionState(ConnectionStateType.connected, basesession.sessionNumber);
                    }
                }

                break;

            case ERROR_PROCESS_IDENTIFY:
                Logging.error("SessionManager", "identify failed");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, 0);
                setConnecting(false);
                resetSessionState();
                break;

            case ERROR_NEGOTIATE_VERSION:
                Logging.error("SessionManager", "negotiate failed");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, 0);
                setConnecting(false);
                resetSessionState();
                break;

            case ERROR_ENCRYPTION:
                Logging.error("SessionManager", "encryption failed");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, 0);
                setConnecting(false);
                resetSessionState();
                break;

            case ERROR_UNSUPPORTED_CONNECTION_TYPE:
                Logging.error("SessionManager", "unsupported connection type");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, 0);
                setConnecting(false);
                resetSessionState();
                break;

            case ERROR_LICENSE_MISSING:
                Logging.error("SessionManager", "required license is missing");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, 0);
                setConnecting(false);
                resetSessionState();
                break;

            case SUCCESS_INFO_BEFORE_AUTH:
                Logging.info("SessionManager", "connection barrier abis passed");
                break;

            case ERROR_INFO_BEFORE_AUTH:
                Logging.error("SessionManager", "failed info");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                resetSessionState();
                break;

            case SUCCESS_AUTHENTICATION:
                // An authentication result that arrives after the attempt has ended or failed is
                // logged and not published, so it cannot flip a failed session back to connected.
                if (isConnecting()) {
                    Logging.info("SessionManager", "! connection barrier as passed !");
                    connectionState.setConnectionState(ConnectionStateType.connected, connectionId);
                    // The only place that marks a session as running, which blocks later
                    // createSession calls until ACTION_SESSION_ENDED.
                    setSessionRunning(true);
                    setConnecting(false);
                } else {
                    Logging.error("SessionManager", "connection barrier as reached in wrong state!");
                    doEvent = false;
                }
                break;
            case ERROR_AUTHENTICATION:
                Logging.error("SessionManager", "authentication failed");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                resetSessionState();
                TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_ERROR_AUTHENTIFICATION);
                break;
            case ERROR_AUTHENTICATION_DENIED:
                Logging.error("SessionManager", "authentication denied");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                resetSessionState();
                TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_AUTHENTICATIONREJECTED);
                break;
            case SUCCESS_AUTHENTIFICATION_MEETING:
                Logging.info("SessionManager", "! connection barrier mas passed !");
                // Ends the connecting phase for meetings without marking the session as running.
                setConnecting(false);
                break;

            case CANCEL_AUTHENTIFICATION_MEETING:
                Logging.warning("SessionManager", "authentication canceled");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                resetSessionState();
                TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_ERROR_AUTHENTIFICATION_CANCELED);
                break;

            case AUTH_DENIED_AUTHENTIFICATION_MEETING:
                Logging.warning("SessionManager", "authentication denied");

                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                resetSessionState();
                TVApplication.showToastResource(AppResources.Strings.errorMessage_connect_ERROR_AUTHENTIFICATION_MEETING_AUTH_ATTEMPT);
                break;

            case ACTION_SESSION_STARTED:
                Logging.info("SessionManager", "! connection barrier ssa passed !");
                break;

            case SUCCESS_RECEIVED_DISPLAY_DATA:
                Logging.info("SessionManager", "! connection barrier ddrs passed !");
                // Counts one connection in the statistics each time display data is first
                // reported.
                connectionState.setConnectionState(ConnectionStateType.connected_initialized, connectionId);
                setConnecting(false);
                updateStatistics();
                break;
            case ACTION_SESSION_ACTIVITY_CLOSED:
                Logging.info("SessionManager", "connection activity closed");
                setConnecting(false);
                break;

            case ACTION_START_MEETING:
                Logging.info("SessionManager", "start meeting");
                break;

            case ACTION_SESSION_ACTIVITY_STARTED:
                Logging.info("SessionManager", "session activity started");
                break;

            case ACTION_UDP_RECEIVE_TIMEOUT:
                setConnecting(false);
                Logging.error("SessionManager", "No Packets received for a while. Assuming dead connection. Disconnecting...");
                TVApplication.showToastResource(AppResources.Strings.errorMessage_UdpReceiveTimeout);
                // Unlike plain failures, this goes through terminateSession, which records the end
                // in the history and sets disconnected.
                terminateSession(connectionId);
                break;

            case ACTION_TCP_RECONNECT_STARTED:
                Logging.info("SessionManager", "!start reconnect!");
                // The dialog is shown only when a command handler exists and its active connection
                // is not Ok.
                if ((commandHandler != null) &&
                        (commandHandler.getActiveConnectionStatus() != Connection2.ResultCode.Ok)) {
                    TVApplication.getInstance().showReconnectDialog();
                }
                break;

            case ACTION_TCP_RECONNECT_SUCCEEDED:
                Logging.info("SessionManager", "!sucess reconnect!");
                EventBus.getInstance().fire(EventType.EVENT_RECONNECT_SUCCEEDED);
                TVApplication.getInstance().dismissReconnectDialog();
                break;

            case ACTION_TCP_RECONNECT_FAILED:
                setConnecting(false);
                Logging.error("SessionManager", "Reconnect failed. Disconnecting...");
                TVApplication.showToastResource(AppResources.Strings.errorMessage_TcpReconnectFailed);
                terminateSession(connectionId);
                break;
            // The only case that clears mSessionRunning. It is cleared after terminateSession, so
            // the reset runs while the session still counts as running.
            case ACTION_SESSION_ENDED:
                Logging.info("SessionManager", "!end session!");
                setConnecting(false);
                terminateSession(connectionId);
                this.setSessionRunning(false);
                break;
            case ACTION_RECEIVED_ENDSESSION:
                Logging.info("SessionManager", "!received end session!");

                if (connectionId == FileTransferCommand.magicValue) {
                    EventBus.getInstance().fire(EventType.EVENT_FILETRANSFER_SESSION_CLOSED_BY_PARTNER);
                }
                if (processMessage instanceof RouterResultMessage) {
                    // The reason code comes from the router message value. Two reasons re-enter
                    // handleConnectionEvent on the same thread; the monitor is reentrant, so the
                    // ERROR_ROUTER_RESULT update is published before this event's own update.
                    EndSessionCommand.DisconnectReason reason = EndSessionCommand.DisconnectReason.fromCode(((RouterResultMessage) processMessage).value);
                    switch (reason) {
                        case Reason_UserDisconnectedByOtherUser:
                            TVApplication.showToastResource(AppResources.Strings.IDS_YOU_GOT_KICKED);
                            break;
                        case Reason_LockedMeetingRejected:
                            Logging.warning("SessionManager", "Router Result: Authentication rejected!");
                            TVApplication.showToastResource(AppResources.Strings.IDS_LOCKED_MEETING_REJECTED);
                            getInstance().handleConnectionEvent(connectionId, ConnectionEvent.ERROR_ROUTER_RESULT);
                            break;
                        case Reason_MeetingPresenterDisconnect:
                            getInstance().handleConnectionEvent(connectionId, ConnectionEvent.ERROR_ROUTER_RESULT);
                            break;
                        default:
                            break;
                    }
                }

                this.setConnecting(false);
                // Runs for every reason, including unknown ones and messages that are not
                // RouterResultMessage.
                terminateSession(connectionId);
                break;

            case ERROR_CONNECT_TIMEOUT:
                Logging.info("SessionManager", "!success reconnect!");
				/* setze den connectionstate auf failed */
                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                this.resetSessionState();
                break;

            case ERROR_PHYSICAL_CONNECTION_ERROR:
                Logging.error("SessionManager", "connection event: physical connection lost");
                // Unlike the other failures, this leaves the state disconnected rather than
                // connectfailed.
                connectionState.setConnectionState(ConnectionStateType.disconnected, connectionId);
                setConnecting(false);
                this.resetSessionState();
                break;

            case ACTION_FILETRANSFER_SESSION_STARTED:
                Logging.info("SessionManager", "!ft started!");
                // File-transfer sessions reach connected here without going through
                // SUCCESS_AUTHENTICATION, so mSessionRunning stays false.
                connectionState.setConnectionState(ConnectionStateType.connected, connectionId);
                setConnecting(false);
                break;

            case ACTION_FILETRANSFER_CONNECTION_ESTABLISHED:
                Logging.info("SessionManager", "!ft connection established!");
                EventBus.getInstance().fire(EventType.EVENT_FILETRANSFER_CONNECTION_ESTABLISHED);
                setConnecting(false);
                break;

            case ERROR_LOADING_NATIVE_LIBRARY:
                Logging.info("SessionManager", "!load native lib failed!");
                connectionState.setConnectionState(ConnectionStateType.connectfailed, connectionId);
                setConnecting(false);
                this.resetSessionState();
                break;

            case ACTION_SESSION_TIMEDOUT:
                Logging.info("SessionManager", "!session in background timed out!");
                // Only asks the current session to stop; flags and ConnectionState are left for
                // the end events that follow.
                Session currentSession = SessionManager.getCurrentSession();
                if (currentSession != null) {
                    currentSession.sendMessage(SessionTimeoutReason.Timeout);
                } else {
                    Logging.warning("SessionManager", "timeout triggered but no session found");
                }
                break;

            default:
                Logging.error("SessionManager", "unknown connection event: " + connectionEvent);
                // The assert only takes effect when the JVM runs with assertions enabled;
                // otherwise the unknown event is just logged and still published.
                assert (false) : "unknown connection event: " + connectionEvent;
                break;

        }

        // The raw event and the info text are published together, so listeners can tell a barrier
        // from a failure and read the server's error text.
        if (doEvent) {
            EventData eventData = new EventData();
            eventData.setEnumValue(EventKeys.EP_SESSION_CONNECTION_STATE, connectionEvent);
            eventData.setString(EventKeys.EP_SESSION_CONNECTION_STATE_INFO, errorString);
            EventBus.getInstance().fireWithData(EventType.EVENT_SESSION_CONNECTION_STATE_UPDATE, eventData);
        }

    }

    /**
     * The first end event for an id writes a history entry for encrypted sessions, sets
     * disconnected and resets. Later events for the same id only log, except
     * FileTransferCommand.magicValue, which is disconnected and reset again without a history
     * entry.
     */
    private void terminateSession(int connectionId){
        ConnectionState connectionState = ConnectionState.getInstance();
        if(!terminatingSessions.contains(connectionId)) {
            // Read before resetSessionState swaps in the defaults, so the history entry gets this
            // session's number, name and uuid.
            BaseSession session = sessionProperties;
            if (session.isEncrypted()) {
                ConnectionHistory.getInstance().endConnection(session.sessionNumber, SessionRecordState.Ended, session.connectionRequest.name, session.getUuid());
            }
            connectionState.setConnectionState(ConnectionState.ConnectionStateType.disconnected, connectionId);
            terminatingSessions.add(connectionId);
            resetSessionState();
        } else if ( connectionId == FileTransferCommand.magicValue ){
            connectionState.setConnectionState(ConnectionState.ConnectionStateType.disconnected, connectionId);
            resetSessionState();
        } else {
            Logging.info("SessionManager", "session already terminating - skipping event");
        }
    }

    /**
     * Adds one to the stored STAT_COUNT_CONNECTIONS, starting from 0 when the key is absent;
     * commit writes synchronously on the calling thread.
     */
    private void updateStatistics() {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());
        if (sPrefs != null) {
            SharedPreferences.Editor ed = sPrefs.edit();

            // count connections
            ed.putInt("STAT_COUNT_CONNECTIONS", sPrefs.getInt("STAT_COUNT_CONNECTIONS", 0) + 1);

            ed.commit();
        } else {
            Logging.error("SessionManager", "updateStatistics: could not update - sharedpreferences were null");
        }
    }

    /**
     * Set the status of the "connecting" process (independent of session
     * status)
     */
    private void setConnecting(boolean isConnecting) {
        // Logs only on a real change, so repeated calls with the same value stay silent.
        if (mIsConnecting != isConnecting) {
            Logging.info("SessionManager", "set is connecting: " + isConnecting);
            mIsConnecting = isConnecting;
        }
    }

    /**
     * return true if connect action is currently running
     */
    public boolean isConnecting() {
        // Read by createSession and SUCCESS_AUTHENTICATION to decide whether an attempt is in
        // progress.
        return mIsConnecting;
    }

    /**
     * Resets the session state and schedules clearing the session on the
     * main thread.
     */
    private void resetSessionState() {
        // The shutdown event fires while sessionProperties still holds the old values, because
        // they are replaced further down. The command handler is closed and mCurrentSession
        // cleared only later, when the main thread handles the message; if a connect attempt has
        // started meanwhile, only this handler is closed. Until then hasCommandHandler() still
        // returns true.
        EventBus.getInstance().fire(EventType.EVENT_SESSION_SHUTDOWN);
        // clear session on the main thread
        eventHandler.sendMessage(eventHandler.obtainMessage(0, mConnectAttempt, 0, commandHandler));

        //pending session discarded
        pendingSession = null;

        // unset properties
        sessionProperties = SessionPropertiesDefaults.instance;

        // reset SessionCleaner
        SessionCleaner.getInstance().dismiss();
        // A reconnect dialog left open by ACTION_TCP_RECONNECT_STARTED is closed on every reset,
        // whether or not a reconnect was running.
        TVApplication.getInstance().dismissReconnectDialog();
    }

    /**
     * Replaces the reference without closing the previous handler; closing happens only in
     * clearSession or in SessionHandler.
     */
    public final void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    /**
     * A null command or missing handler is logged and dropped; the null-handler check comes first,
     * so when both are null only that one is logged.
     */
    public final void sendCommand(Command3 command) {
        // skip send if handler or command is null
        if (this.commandHandler != null && command != null) {
            this.commandHandler.sendCommand(command);
        } else if (this.commandHandler == null) {
            Logging.error("SessionManager", "send: skipping send: handler is null");
        } else if (command == null) {
            Logging.error("SessionManager", "send: skipping send: bcmd is null");
        }
    }

    /**
     * Forwards to the current handler; between a reset and the main-thread clear this is still the
     * old handler.
     */
    public final void sendSubscribeStream(SessionKey sessionId, int streams, boolean subscribe) {
        if (this.commandHandler != null) {
            this.commandHandler.sendSubscribeStream(sessionId, streams, subscribe);
        } else {
            Logging.error("SessionManager", "sendSubscribeStream: command handler is null");
        }
    }

    /**
     * Same null handling as sendSubscribeStream: without a handler the registration is logged and
     * dropped.
     */
    public final void registerOutgoingStream(OutgoingStreams.OutgoingStreamType registry) {
        if (this.commandHandler != null) {
            this.commandHandler.registerOutgoingStream(registry);
        } else {
            Logging.error("SessionManager", "registerOutgoingStream: command handler is null");
        }
    }

    public final boolean hasCommandHandler() {
        if (this.commandHandler != null) {
            return true;
        }
        return false;
    }

    /**
     * Stays true after failures that only reset the session, until ACTION_SESSION_ENDED arrives.
     */
    public final boolean isSessionRunning() {
        return this.mSessionRunning;
    }

    /**
     * Logs only on change, mirroring setConnecting.
     */
    private final void setSessionRunning(boolean isRunning) {
        if (mSessionRunning != isRunning) {
            Logging.info("SessionManager", "set session is running: " + isRunning);
            this.mSessionRunning = isRunning;
        }
    }

    /*
     * clears the session: closes the command handler and resets the session
     * values
     */
    private final void clearSession() {
        // stop sending commands
        if (commandHandler != null) {
            // Closing before nulling stops the old connection from sending, and nulling makes
            // hasCommandHandler() return false.
            commandHandler.close();
            commandHandler = null;
        }

        // clear session values
        ClientSettings.partner = SessionKey.EMPTY;
        // File transfer and audio are shut down here rather than in resetSessionState, so they
        // keep running until the main thread handles the clear message.
        FileTransferManager.destroy();
        AudioManager2.shutdown();
        this.sessionProperties = SessionPropertiesDefaults.instance;
        // Back to the value the field starts with, so a later setSession mismatch check compares
        // against 1.
        this.sessionID = 1;
        mCurrentSession = null;
    }

    /**
     * Static nested class, so it reaches the manager only through the static instance.
     */
    static class SessionHandler extends Handler {

        private SessionHandler() {
            // Binding to the main looper makes every clear run on the main thread, after the
            // connection thread's event handling has returned.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // A message clears the session unless a connect attempt started after it was sent.
            // resetSessionState() sends what 0.
            if (instance != null) {
                //remove session
                if (msg.arg1 == instance.mConnectAttempt) {
                    // Example: a reset sends arg1 = 4; if no createSession ran in between, the
                    // counter is still 4 and everything is cleared. If createSession raised it to
                    // 5, only the handler captured in msg.obj is closed, and the new attempt's
                    // properties and handler stay.
                    instance.clearSession();
                } else if (msg.obj != null) {
                    // a newer attempt owns the session values: only the old handler is closed
                    ((CommandHandler) msg.obj).close();
                }
            }
        }
    }
}
