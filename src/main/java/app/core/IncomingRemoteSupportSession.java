/*
 * Drives the receiving side of a remote support session through setup, run, teardownpending,
 * teardown and ended, and holds a wake lock and a notification for its lifetime. Incoming RS
 * commands enter through handle(), which dispatches them to handlers that negotiate the protocol,
 * forward module traffic to ModuleManager and step the state via changeState(). Requests that need
 * an answer go out through sendRsCommandQueued() and stay in pendingCommands until their response
 * arrives. Teardown completes only once that list is empty or cleared. endReason decides whether
 * finishTeardown() answers a partner teardown or sends the session end itself, and entering ended
 * calls reset() to release everything.
 */
package app.core;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import app.core.RSCommandType.DeviceInfoField;
import app.core.RSCommandType.ProtocolFeaturesField;
import app.core.RSCommandType.ProtocolField;
import app.core.RSCommandType.ReasonCodeField;
import app.core.RSCommandType.ReasonField;
import app.core.TVCommandType.SessionInfoField;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class IncomingRemoteSupportSession extends BaseSessionHandler implements RsCommandListener, RsCommandSender, LifecycleAware, PacketListener, CommandSink {
    private static final String TV_SESSION_INCOMING_RS_S = "SessionIncomingRemoteSupport";
    /**
     * Passed to teardownTimer by tryTeardown(), which reschedules it on every check that still
     * finds pending requests.
     */
    private static final int TEARDOWN_TIMEOUT = 10000;
    /**
     * Passed to sessionTimer in startSession(); the timer is cancelled when the state enters run.
     */
    private static final int SETUP_TIMEOUT = 10000;
    /**
     * Wait given to sessionEndTimer after a partner teardown has been answered, while the
     * partner's RSCmdSessionEnd is expected.
     */
    private static final int SESSIONEND_TIMEOUT = 3000;
    /**
     * Highest protocol version offered; handleRequestSession() negotiates the minimum of this and
     * the partner's version, and updateProtocolState() only notifies once the negotiated version
     * reaches it.
     */
    private static final int PROTOCOL_VERSION = 2;
    /**
     * Set to SystemClock.uptimeMillis() on entering run and replaced by the elapsed time on
     * entering teardown; if run was never reached it stays 0, so the teardown value becomes the
     * raw uptime.
     */
    private long stateEnteredTime = 0;
    /**
     * Notification id for the session notification.
     */
    private static final int DISCONNECTION_NOTIFICATION_ID = 1;
    /**
     * Current state, written only by changeState(); it is assigned before the transition's side
     * effects run, so nested changeState() calls made from them see the new value.
     */
    SessionState state = SessionState.setup;
    /**
     * Latest protocol step seen, updated by setLastState() from the handlers independently of
     * state.
     */
    private SessionState lastState = SessionState.undefined;
    /**
     * Makes the destroy part of reset() run once; getAndSet lets a second caller detect that it
     * already ran and return.
     */
    private AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * When it points to this object, RS commands go straight to SessionManager; another sender
     * receives them instead, and null (set during destroy) drops them.
     */
    private RsCommandSender commandRouter;

    /**
     * Requests sent with sendRsCommandQueued() that still await a response; guarded by its own
     * monitor, and teardown waits for it to drain.
     */
    private final List<RSCommand> pendingCommands = new LinkedList<RSCommand>();
    /**
     * Set to this in the constructor and cleared in the destroy part of reset().
     */
    private PacketListener stateListener;
    private OperationCallback eventListener;

    /**
     * Runs PendingResponsesTimeout when pending requests have not drained in time; cancelled by
     * tryTeardown() and clearPendingCommands().
     */
    private final TimerHelper teardownTimer = new TimerHelper(new PendingResponsesTimeout(this));
    /**
     * Who ended the session; read by finishTeardown(), sendSessionTeardownResponse() and the
     * teardownpending log, and written only through setEndReason() under endReasonLock.
     */
    private EndReason endReason = EndReason.undefined;
    private final Object endReasonLock = new Object();
    /**
     * Holds the negotiation result: fileCount is the partner's protocol version, fileSize its
     * feature flags, dirSize the negotiated flags and dirCount the negotiated version.
     */
    private TransferCounters negotiation;
    /**
     * Session timer to be set after session start, cancelled once the session runs.
     */
    private final TimerHelper sessionTimer = new TimerHelper(new SetupTimeoutTask(this));
    /**
     * Session timer to be set after teardown to wait for the client end.
     */
    private final TimerHelper sessionEndTimer = new TimerHelper(new EndSessionTimeoutTask(this));
    /**
     * Screen wake lock when the session is running.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Display name read from the session properties at construction, used in both notifications
     * and in the session-started event.
     */
    final private String participantId;

    /**
     * Registers this object with ModuleManager as RS sender, session info and license holder,
     * acquires a screen-dim wake lock, shows a connect notification and starts the background
     * service with it; the destroy part of reset() undoes these steps.
     */
    public IncomingRemoteSupportSession(CommandHandler handler) {
        super(handler, ProtocolTypes.SessionType.RemoteSupport);
        negotiation = new TransferCounters();
        setStateListener(this);
        setCommandRouter(this);
        ModuleManager moduleManager = ModuleManager.getInstance();
        moduleManager.setRsSender(this);
        moduleManager.setSessionInfo(this);
        moduleManager.setLicenseHolder(this);
        final TVApplication app = TVApplication.getInstance();

        final PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SessionWakeLock");
        // Held from construction until the destroy part of reset() releases it, so the screen
        // stays on, dimmed, for the whole session.
        wakeLock.acquire();

        participantId = SessionManager.getInstance().getSessionProperties().getDisplayName();
        final String title = app.getString(AppResources.Strings.rs_notification_title);
        final String contentText = TVApplication.formatString(AppResources.Strings.rs_notification_connect_text, participantId);
        final String tickerText = app.getString(AppResources.Strings.rs_notification_connect_ticker);
        final Notification notification = app.createNotification(title, contentText, tickerText, AppResources.Drawables.tv_notification_icon, true);
        app.showNotification(notification, DISCONNECTION_NOTIFICATION_ID);
        app.startBackgroundService(notification);
    }

    /**
     * Registers the remote support outgoing stream and starts the setup timer; if run is not
     * entered before it fires, SetupTimeoutTask runs with this session.
     */
    public void startSession() {
        Logging.info(TV_SESSION_INCOMING_RS_S, " irs session start");
        SessionManager.getInstance().registerOutgoingStream(OutgoingStreams.OutgoingStreamType.StreamType_RemoteSupport);
        sessionTimer.schedule(SETUP_TIMEOUT);
    }

    /**
     * Tries a local teardown with the given reason and answers false in every case.
     */
    @Override
    public boolean sendMessage(SessionTimeoutReason reason) {
        sendSessionTeardown(reason);
        return false;
    }

    /**
     * Only the states not handled below lead to destruction. In setup, run and teardownpending it
     * records a network end and pushes the state machine toward teardown; that path ends by
     * entering ended, which calls reset() again and then destroys.
     */
    @Override
    public void reset() {
        SessionState state = getState();
        // In setup nothing has to finish, so pending requests are dropped at once:
        // clearPendingCommands() enters teardown, finishTeardown() sends RSCmdSessionEnd, and the
        // resulting ended state calls back into reset().
        if (state == SessionState.setup) {
            Logging.info(TV_SESSION_INCOMING_RS_S, "Disconnect from network during session setup.");
            sessionTimer.cancel();
            setEndReason(EndReason.network);
            clearPendingCommands();
            return;
        } else if (state == SessionState.run) {
            Logging.info(TV_SESSION_INCOMING_RS_S, "Want to destroy, but session is running!");
            setEndReason(EndReason.network);
            changeState(SessionState.teardownpending);
            return;
        } else if (state == SessionState.teardownpending) {
            Logging.info(TV_SESSION_INCOMING_RS_S, "Destroy from network. Forcing teardown.");
            setEndReason(EndReason.network);
            clearPendingCommands();
            return;
        }
        // Reached from ended or any other state not handled above; a second call only logs.
        if (destroyed.getAndSet(true)) {
            Logging.warning(TV_SESSION_INCOMING_RS_S, "Session already destroyed!");
            return;
        }
        Logging.info("SessionIncomingRemoteSupport", "destroying SessionRemoteSupport");
        // The field is nulled before release, so a later pass finds nothing to release.
        final PowerManager.WakeLock wakeLockRef = wakeLock;
        wakeLock = null;
        if (wakeLockRef != null) {
            if (wakeLockRef.isHeld()) {
                wakeLockRef.release();
            } else {
                Logging.error(TV_SESSION_INCOMING_RS_S, "destroy() - release wake lock failed - already released");
            }
        }
        // Clears the module registry and the other singletons this session was registered with.
        ModuleManager.destroy();
        SingletonManager2.reset3();
        MonitorSingleton.reset2();
        // With commandRouter null, sendRsCommand() and sendRsCommandQueued() drop any later
        // command.
        setStateListener(null);
        setCommandRouter(null);
        super.reset();
        final TVApplication app = TVApplication.getInstance();
        app.stopBackgroundService();


        final String title = app.getString(AppResources.Strings.rs_notification_title);
        // Falls back to "-" when no display name was read.
        final String contentText = TVApplication.formatString(AppResources.Strings.qs_notification_disconnect_text, (participantId != null) ? participantId : "-");
        final String tickerText = contentText;
        final Notification notification = app.createNotification(title, contentText, tickerText, AppResources.Drawables.tv_notification_icon, false);
        app.showNotification(notification, DISCONNECTION_NOTIFICATION_ID);
        app.scheduleTask(DISCONNECTION_NOTIFICATION_ID, 5000);
        Logging.info("SessionIncomingRemoteSupport", "SessionRemoteSupport destroyed");
    }

    /**
     * sendRsCommand() and sendRsCommandQueued() route by this value; passing this object sends
     * through SessionManager.
     */
    public void setCommandRouter(RsCommandSender sender) {
        this.commandRouter = sender;
    }

    public void setStateListener(PacketListener listener) {
        this.stateListener = listener;
    }

    /**
     * Dispatches an incoming RS command by type and is synchronized, so commands are handled one
     * at a time. Response types also clear their pending request, which may advance a pending
     * teardown.
     */
    @Override
    public final synchronized void handle(RSCommand rsCommand) {
        final RSCommandType type = rsCommand.initCommandType();

        switch (type) {
            case RSCmdRequestSession:
                handleRequestSession(rsCommand);
                break;
            case RSCmdDiscoverModules:
                handleDiscover(rsCommand);
                break;
            // The pending request is dropped before the handler runs; for setup complete the state
            // is still setup at that point, so tryTeardown() does nothing and the handler can then
            // move to run.
            case RSCmdRequestSessionResponse:
                removePendingCommand(rsCommand);
                handleRequestSessionResponse(rsCommand);
                break;
            case RSCmdSetupCompleteResponse:
                removePendingCommand(rsCommand);
                handleSetupCompleteResponse(rsCommand);
                break;
            case RSCmdSessionTeardown:
                handleSessionTeardown(rsCommand);
                break;
            // Here the handler runs first. Removing the pending RSCmdSessionTeardown afterwards
            // lets tryTeardown() finish the teardown if no other request is outstanding.
            case RSCmdSessionTeardownResponse:
                handleSessionTeardownResponse(rsCommand);
                removePendingCommand(rsCommand);
                break;
            case RSCmdSessionEnd:
                handleSessionEnd(rsCommand);
                break;
            case RSCmdSubscribeModules:
                handleSubscribeModules(rsCommand);
                break;
            case RSCmdSubscribeModulesConfirmed:
                removePendingCommand(rsCommand);
                handleSubscribeModulesConfirmed(rsCommand);
                break;
            case RSCmdUnsubscribeModules:
                handleUnsubscribeModules(rsCommand);
                break;
            case RSCmdUnsubscribeModulesResponse:
                handleUnsubscribeModulesResponse(rsCommand);
                break;
            case RSCmdDiscoverProvidedFeatures:
                handleDiscoverProvidedFeatures(rsCommand);
                break;
            case RSCmdRequestProvidedFeatures:
                handleRequestProvidedFeatures(rsCommand);
                break;
            case RSCmdSendAccessControls:
                handleSendAccessControls(rsCommand);
                break;

            // default handler
            default:
                // Unlisted types reach the modules only in run or teardownpending; anything else,
                // or anything no module accepts, is logged.
                if (getState() == SessionState.run || getState() == SessionState.teardownpending) {
                    if (!ModuleManager.getInstance().handleCommand(rsCommand)) {
                        Logging.warning(TV_SESSION_INCOMING_RS_S, "received unexpected command: " + rsCommand.initCommandType());
                    }
                } else {
                    Logging.warning(TV_SESSION_INCOMING_RS_S, "received unexpected command: " + rsCommand.initCommandType());
                }
                break;
        }
    }

    /**
     * TVCmdInfo goes to sessionInfo and, in run, also to the modules;
     * TVCmdNewParticipantUpAndRunning is ignored; any other command is offered to the modules only
     * in run.
     */
    @Override
    public void onEvent(final DecodedCommand cmd) {
        // Marks the command as already consumed, so a refused module dispatch is not reported as
        // unexpected.
        int cmdFlags = 0;
        switch (cmd.initCommandType()) {
            case TVCmdInfo:
                cmdFlags = 1;
                enqueueCommand(cmd);
                break;
            case TVCmdNewParticipantUpAndRunning:
                return;
            default:
                break;
        }
        // Short-circuit: outside run the modules are not asked at all.
        if (getState() != SessionState.run || !ModuleManager.getInstance().dispatchToModules(cmd)) {
            if (cmdFlags == 0) {
                Logging.warning(TV_SESSION_INCOMING_RS_S, "processCommand: unexpected TVCommand " + cmd);
            }
        }
    }

    private void enqueueCommand(final DecodedCommand cmd) {
        sessionInfo.processCommand(cmd);
    }

    /**
     * Applies the partner's access control settings, then notifies about the change if the
     * negotiated protocol version allows it.
     */
    private void handleSendAccessControls(RSCommand cmd) {
        accessControl.handleAccessControl(cmd);
        updateProtocolState();
    }


    /**
     * Checks for changes in remote control state.
     */
    private void updateProtocolState() {
        // Example: partner version 1 gives dirCount 1 and no notification; partner version 2 or
        // higher gives 2 and the change is notified.
        if (negotiation.dirCount < IncomingRemoteSupportSession.PROTOCOL_VERSION) {
            return;
        }
        accessControl.notifyRemoteControlChanged();
    }

    /**
     * Answers the partner's session request with the negotiated protocol version and feature
     * flags.
     */
    private void handleRequestSession(RSCommand cmd) {
        // The step is recorded even when the state check below rejects the command.
        setLastState(SessionState.setup);

        if (getState() != SessionState.setup) {
            Logging.error(TV_SESSION_INCOMING_RS_S, "handleRequestSession: received unexpected command: RSCmdRequestSession");
            return;
        }

        final Command3.IntParam protocolVersion = cmd.getInt(ProtocolFeaturesField.ProtocolVersion);
        final Command3.LongParam partnerFeatureFlags = cmd.getLong(ProtocolFeaturesField.FeatureFlags);
        // If either field is missing, the request is ignored and no response is sent.
        if (protocolVersion.length <= 0 || partnerFeatureFlags.length <= 0)
            return;
        // negotiate protocol version
        final int useProtovolVersion = Math.min(PROTOCOL_VERSION, protocolVersion.value);
        // negotiate feature flags
        final long useFeatureFlags = partnerFeatureFlags.value & 1L;
        // Example: partner version 3 with flags 0b1010 gives version min(2, 3) = 2 and flags
        // 0b1010 & 1 = 0; version 1 with flags 0b0011 gives 1 and 1. Only bit 0 of the partner
        // flags can be negotiated.
        negotiation.fileCount = protocolVersion.value;
        negotiation.fileSize = partnerFeatureFlags.value;
        negotiation.dirSize = useFeatureFlags;

        Logging.info(TV_SESSION_INCOMING_RS_S, "Partner protocol version: " + protocolVersion.value);

        negotiation.dirCount = useProtovolVersion;
        Logging.info(TV_SESSION_INCOMING_RS_S, "negotiated protocol version: " + useProtovolVersion + " flags: " + useFeatureFlags);
        RSCommand rsCommand = new RSCommand(RSCommandType.RSCmdRequestSessionResponse);
        // The response carries this side's maximum version as well as the negotiated one.
        rsCommand.setInt(ProtocolField.ProtocolVersion, PROTOCOL_VERSION);
        rsCommand.setInt(ProtocolField.UseProtocolVersion, useProtovolVersion);
        rsCommand.setLong(ProtocolField.UseFeatureFlags, useFeatureFlags);
        // Sent unqueued, so no response is awaited for it.
        sendRsCommand(rsCommand);
    }

    /**
     * In setup the modules answer the discovery first, then device info and setup complete follow
     * in that order.
     */
    private void handleDiscover(RSCommand cmd) {
        if (getState() == SessionState.setup) {
            ModuleManager.getInstance().handleCommand(cmd);
            sendDeviceInfo();
            // Setup complete is queued, so it stays pending until RSCmdSetupCompleteResponse
            // arrives.
            sendSetupComplete();
        } else {
            Logging.error(TV_SESSION_INCOMING_RS_S, "handleDiscover:  wrong state");
        }
    }

    /**
     * Information that setup is complete. The remote control session is now in "run" state.
     *
     * @param cmd to be handled.
     */
    private void handleSetupCompleteResponse(RSCommand cmd) {
        Logging.info(TV_SESSION_INCOMING_RS_S, " received setup complete");
        setLastState(SessionState.run);
        // Entering run cancels the setup timer and fires the session-started event in
        // changeState().
        if (getState() == SessionState.setup) {
            changeState(SessionState.run);
        } else {
            Logging.error(TV_SESSION_INCOMING_RS_S, "handleSetupCompleteResponse: wrong state");
        }
    }

    /**
     * Subscriptions are accepted in setup, run and teardownpending, while unsubscribing below is
     * refused in setup.
     */
    private void handleSubscribeModules(RSCommand cmd) {
        final SessionState state = getState();
        if (state == SessionState.run || state == SessionState.setup || state == SessionState.teardownpending) {
            ModuleManager.getInstance().handleCommand(cmd);
        } else {
            Logging.error(TV_SESSION_INCOMING_RS_S, "handleSubscribeModule:  wrong state");
        }
    }

    private void handleSubscribeModulesConfirmed(RSCommand cmd) {
        final SessionState state = getState();
        if (state == SessionState.run || state == SessionState.setup || state == SessionState.teardownpending) {
            ModuleManager.getInstance().handleCommand(cmd);
        } else {
            Logging.error(TV_SESSION_INCOMING_RS_S, "handleSubscribeModule:  wrong state");
        }
    }

    private void handleUnsubscribeModules(RSCommand cmd) {
        final SessionState state = getState();
        if (state == SessionState.run || state == SessionState.teardownpending) {
            ModuleManager.getInstance().handleCommand(cmd);
        } else {
            Logging.error(TV_SESSION_INCOMING_RS_S, "handleUnsubscribeModuleCommand:  wrong state");
        }
    }

    private void handleUnsubscribeModulesResponse(RSCommand cmd) {
    }

    private void handleRequestProvidedFeatures(RSCommand cmd) {
        forwardToModules(cmd);
    }

    private void handleDiscoverProvidedFeatures(RSCommand cmd) {
        forwardToModules(cmd);
    }

    /**
     * Shared by both provided-features handlers and accepts the same three states as
     * subscriptions.
     */
    private void forwardToModules(RSCommand cmd) {
        final SessionState state = getState();
        if (state == SessionState.run || state == SessionState.setup || state == SessionState.teardownpending) {
            ModuleManager.getInstance().handleCommand(cmd);
        } else {
            Logging.error(TV_SESSION_INCOMING_RS_S, "handleSubscribeModule:  wrong state");
        }
    }


    /**
     * Called for each response type that answers a queued request; tryTeardown() runs whether or
     * not a match was found.
     */
    private void removePendingCommand(final RSCommand cmd) {
        // Looks for the pending request whose type equals requestFor of the received type. Only
        // the first match is removed.
        final RSCommandType requestType = RSCommandType.requestFor(cmd.initCommandType());
        synchronized (pendingCommands) {
            for (final RSCommand pending : pendingCommands) {
                if (pending.initCommandType() == requestType) {
                    // Breaking right after remove stops the for-each before its iterator advances
                    // again over the modified list.
                    pendingCommands.remove(pending);
                    break;
                }
            }
        }
        tryTeardown();
    }

    private void handleRequestSessionResponse(RSCommand cmd) {
    }

    /**
     * The partner asks to end the session. This is accepted only in run, where endReason partner
     * makes finishTeardown() answer the request instead of sending a session end.
     */
    private void handleSessionTeardown(RSCommand cmd) {
        final String prefix = "handleSessionTeardown";
        Logging.info(TV_SESSION_INCOMING_RS_S, "handle session teardown");
        setLastState(SessionState.teardownpending);
        final SessionState state = getState();
        if (state == SessionState.run) {
            setEndReason(EndReason.partner);
            // tryTeardown() runs immediately on this change and may reach teardown at once if
            // nothing is pending.
            changeState(SessionState.teardownpending);
        } else {
            Logging.error(TV_SESSION_INCOMING_RS_S, prefix + ": session in wrong state: " + state);
        }
    }

    /**
     * Local end. In run the teardown request is queued, so teardownpending waits for the partner's
     * response or the teardown timer before teardown. In any other state pending requests are
     * dropped and teardown is forced.
     */
    public void sendSessionTeardown(final SessionTimeoutReason reason) {
        final SessionState state = getState();
        Logging.info(TV_SESSION_INCOMING_RS_S, "sendSessionTeardown: state: " + state + " reason: " + reason);
        if (state == SessionState.run) {
            setEndReason(EndReason.local);
            RSCommand cmd = new RSCommand(RSCommandType.RSCmdSessionTeardown);
            // A null reason is sent as Unknown and logged.
            SessionTimeoutReason passedReason = (reason != null ? reason : SessionTimeoutReason.Unknown);
            if (reason == null) {
                Logging.error(TV_SESSION_INCOMING_RS_S, "sendSessionTeardown: reason unknown");
            }
            cmd.setInt(ReasonCodeField.Reason, passedReason.getValue());
            // Queued before the state change, so tryTeardown() sees it pending and starts the
            // teardown timer instead of tearing down.
            sendRsCommandQueued(cmd);
            changeState(SessionState.teardownpending);
        } else {
            Logging.warning(TV_SESSION_INCOMING_RS_S, "sendSessionTeardown: state not run: " + state + " reason: " + reason);
            clearPendingCommands();
        }
    }

    /**
     * Only records the step; handle() removes the pending teardown request afterwards, and that
     * removal drives the state change.
     */
    private void handleSessionTeardownResponse(RSCommand cmd) {
        Logging.info(TV_SESSION_INCOMING_RS_S, "handle session teardown response");
        setLastState(SessionState.teardown);
    }

    /**
     * Ends the wait that finishTeardown() started after answering a partner teardown; the end
     * timer is cancelled before the state is checked, even if the state turns out wrong.
     */
    private void handleSessionEnd(RSCommand cmd) {
        Logging.info(TV_SESSION_INCOMING_RS_S, "handle session end");
        sessionEndTimer.cancel();
        final SessionState state = getState();
        // Teardown lasts only in the partner branch of finishTeardown(); every other end reason
        // passes straight on to ended.
        if (state == SessionState.teardown) {
            changeState(SessionState.ended);
        } else {
            Logging.error(TV_SESSION_INCOMING_RS_S, "handleSessionEnd: session in wrong state: " + state);
        }
    }
    //region sending rs messages

    private void sendDeviceInfo() {
        // If no device info is available, the command is still sent, just without the info string.
        RSCommand rsCommand = new RSCommand(RSCommandType.RSCmdDeviceInfo);
        List<NamedValue> list = DeviceInfo.getInstance().getInfos();
        if (list != null && list.size() > 0) {
            JSONObject json = JsonFactory.createJsonDataFromPairs(list);
            rsCommand.setString(DeviceInfoField.DeviceInfoString, json.toString());
        } else {
            Logging.error(TV_SESSION_INCOMING_RS_S, "sendDeviceInfo: could not get device infos");
        }
        sendRsCommand(rsCommand);
    }

    private void sendSetupComplete() {
        RSCommand rsCommand = new RSCommand(RSCommandType.RSCmdSetupComplete);
        sendRsCommandQueued(rsCommand);
    }

    /**
     * Guarded by endReasonLock, which getEndReason() also uses.
     */
    void setEndReason(final EndReason endReason) {
        synchronized (endReasonLock) {
            this.endReason = endReason;
        }
    }

    private EndReason getEndReason() {
        synchronized (endReasonLock) {
            return endReason;
        }
    }

    /**
     * Maps endReason to the reason sent back: local to ByUser, partner to Confirmed, timeout to
     * Timeout; undefined and network stay Unknown and are logged.
     */
    private void sendSessionTeardownResponse() {
        SessionTimeoutReason responseReason = SessionTimeoutReason.Unknown;
        final EndReason endReason = getEndReason();
        switch (endReason) {
            case local:
                responseReason = SessionTimeoutReason.ByUser;
                break;
            case partner:
                responseReason = SessionTimeoutReason.Confirmed;
                break;
            case timeout:
                responseReason = SessionTimeoutReason.Timeout;
                break;
            default:
                break;
        }
        if (responseReason == SessionTimeoutReason.Unknown) {
            Logging.error(TV_SESSION_INCOMING_RS_S, "sendSessionTeardownResponse: end reason unknown");
        }
        RSCommand response = new RSCommand(RSCommandType.RSCmdSessionTeardownResponse);
        response.setInt(ReasonField.Reason, responseReason.getValue());
        sendRsCommand(response);
    }

    /**
     * Sent unqueued, so nothing is awaited before ended.
     */
    private void sendSessionEnd() {
        final RSCommand sessionEndCommand = new RSCommand(RSCommandType.RSCmdSessionEnd);
        sendRsCommand(sessionEndCommand);
        setLastState(SessionState.ended);
    }

    /**
     * Teardown session if it is stopped by {@code handleSessionTeardown()}.
     */
    private void finishTeardown() {
        // Called on entering teardown. A partner teardown is answered and the session then waits
        // SESSIONEND_TIMEOUT for the partner's session end; for any other reason this side sends
        // the session end and moves straight to ended.
        final EndReason endReasonCopy = getEndReason();
        if (endReasonCopy == EndReason.partner) {
            sendSessionTeardownResponse();
            sessionEndTimer.schedule(SESSIONEND_TIMEOUT);
        } else {
            sendSessionEnd();
            changeState(SessionState.ended);
        }
    }

    /**
     * Abandons waiting for responses: the timer and list are cleared before entering teardown, so
     * finishTeardown() runs with nothing pending. If the state is already teardown, changeState()
     * does nothing.
     */
    final void clearPendingCommands() {
        teardownTimer.cancel();
        synchronized (pendingCommands) {
            pendingCommands.clear();
        }
        changeState(SessionState.teardown);
    }

    /**
     * Sends the partner a TVCmdInfo describing this device: client id, user name, version and OS,
     * plus a capability set with nearly every flag off and HasNoMouse on.
     */
    @Override
    public void disconnect() {
        final ClientInfo usedClientInfo = ClientInfo.getInstance();
        final BaseSession sessionProperties = SessionManager.getInstance().getSessionProperties();
        final DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdInfo, ClientSettings.partner);
        cmd.setInt(SessionInfoField.DyngateID, usedClientInfo.getClientId());
        // The device model serves as user name unless an account session is online, in which case
        // its login name replaces it.
        String userName = Build.MODEL;
        final KeepAliveManager component = TVApplication.getInstance().getAppComponent();
        if (component != null) {
            final app.core.SessionState accountSession = component.getSessionState();
            if (accountSession != null && accountSession.getConnectionState() == app.core.SessionState.ConnectionState.online) {
                userName = accountSession.getLoginName();
            }
        }
        cmd.setString(SessionInfoField.UserName, userName);
        cmd.setString(SessionInfoField.Version, usedClientInfo.getVersionString());
        cmd.setInt(SessionInfoField.OperatingSystem, usedClientInfo.getWindowsVersion());
        cmd.setBool(SessionInfoField.SendStatistics, sessionProperties.connected);

        cmd.setBool(SessionInfoField.Has_AccessControl, false);
        cmd.setBool(SessionInfoField.Has_AccessControl_2, false);
        cmd.setInt(SessionInfoField.Available_ControlModes, 13);
        cmd.setBool(SessionInfoField.Has_VPN, false);

        cmd.setBool(SessionInfoField.CanAccessMultiMonitors, false);
        cmd.setBool(SessionInfoField.CanAudio, false);
        cmd.setInt(SessionInfoField.CanChangeScreenResolution, SessionInfoField.YesNoUnknown.No.getCode());

        cmd.setBool(SessionInfoField.CanConnectionSettingsRemoteInput, false);
        cmd.setBool(SessionInfoField.CanCtrlAltDel, false);
        cmd.setBool(SessionInfoField.CanDisableInput, false);
        cmd.setBool(SessionInfoField.CanDisableInput_2, false);
        cmd.setBool(SessionInfoField.CanDragDropFiletransfer, false);
        cmd.setBool(SessionInfoField.CanFileShare, false);
        cmd.setBool(SessionInfoField.CanLockWorkstation, false);
        cmd.setBool(SessionInfoField.CanRemoteDragDrop, false);
        cmd.setBool(SessionInfoField.CanRemoteSysinfo, false);
        cmd.setBool(SessionInfoField.CanRemoveWallpaper, false);
        cmd.setBool(SessionInfoField.CanSingleWindow, false);
        cmd.setBool(SessionInfoField.CanTelephoneConference, false);
        cmd.setBool(SessionInfoField.CanUpdate, false);
        cmd.setBool(SessionInfoField.CanVideo, false);
        cmd.setBool(SessionInfoField.CanRemoteAudio, false);

        cmd.setBool(SessionInfoField.HasNoMouse, true);
        cmd.setBytes(SessionInfoField.ParticipantIdentifier, SessionManager.sessionId.toBytes());
        // Sent on the misc known stream and addressed to the partner through TargetParticipantID.
        cmd.setInt(Command3.ParamId.KnownStream, OutgoingStreams.KnownStreamType.DefaultStream_Misc.getIndex());
        cmd.setBytes(Command3.ParamId.TargetParticipantID, ClientSettings.partner.toBytes());
        sendCommand(cmd, false);
    }

    /**
     * Packets from the state listener are sent to the partner the same way disconnect() sends its
     * info.
     */
    @Override
    public void onPacket(DecodedCommand cmd) {
        sendCommand(cmd, false);
    }

    /**
     * Stamps the remote support stream as source if the command has none, then routes it by
     * commandRouter; the command is not tracked, so no response is awaited.
     */
    @Override
    public void sendRsCommand(RSCommand rsCommand) {
        final Command3.IntParam interprocSource = rsCommand.getInt(Command3.ParamId.InterProcessSource);
        if (interprocSource.length == 0) {
            rsCommand.setInt(Command3.ParamId.InterProcessSource, OutgoingStreams.OutgoingStreamType.StreamType_RemoteSupport.getIndex());
        }

        // Comparing with this separates direct sending from delegation; without the check, calling
        // commandRouter would recurse into this method forever.
        if (commandRouter == this) {
            SessionManager.getInstance().sendCommand(rsCommand);
        } else if (commandRouter != null) {
            commandRouter.sendRsCommand(rsCommand);
        }
    }

    /**
     * Works like sendRsCommand(), but records the command in pendingCommands so a teardown waits
     * for its response.
     */
    @Override
    public void sendRsCommandQueued(RSCommand rsCommand) {
        final Command3.IntParam interprocSource = rsCommand.getInt(Command3.ParamId.InterProcessSource);
        if (interprocSource.length == 0) {
            rsCommand.setInt(Command3.ParamId.InterProcessSource, OutgoingStreams.OutgoingStreamType.StreamType_RemoteSupport.getIndex());
        }
        // Added before sending, so the request is already tracked when its response comes in to
        // remove it.
        synchronized (pendingCommands) {
            pendingCommands.add(rsCommand);
        }
        if (commandRouter == this) {
            SessionManager.getInstance().sendCommand(rsCommand);
        } else if (commandRouter != null) {
            commandRouter.sendRsCommandQueued(rsCommand);
        }
    }
    //endregion sending rs messages

    // region util

    private boolean hasPendingCommands() {
        synchronized (pendingCommands) {
            return !pendingCommands.isEmpty();
        }
    }

    /**
     * Tries to teardown the session if it is requested.
     *
     * @return {@code true} if the teardown finishes, {@code false} otherwise.
     */
    private boolean tryTeardown() {
        boolean hasTornDown = false;
        // Acts only in teardownpending. Each call restarts the teardown timer while requests
        // remain, so the TEARDOWN_TIMEOUT window counts from the latest check; once none are left,
        // teardown starts at once.
        if (getState() == SessionState.teardownpending) {
            teardownTimer.cancel();
            if (!hasPendingCommands()) {
                Logging.info(TV_SESSION_INCOMING_RS_S, "trySessionTeardown: teardown");
                changeState(SessionState.teardown);
                hasTornDown = true;
            } else {
                Logging.info(TV_SESSION_INCOMING_RS_S, "trySessionTeardown: start timer");
                teardownTimer.schedule(TEARDOWN_TIMEOUT);
            }
        }
        return hasTornDown;
    }

    @Override
    public final SessionState getState() {
        return state;
    }

    /**
     * Returns the previous state. Re-entering the same state does nothing, so side effects run
     * once per transition. Transitions can nest: entering teardown calls finishTeardown(), which
     * may enter ended and call reset() before this call returns.
     */
    SessionState changeState(SessionState newState) {
        final SessionState oldState = getState();
        if (oldState != newState) {
            state = newState;
            ModuleManager.getInstance().onStateChanged(state);
            switch (newState) {
                case run:
                    sessionTimer.cancel();
                    // Start of the run period, which is turned into its duration on teardown.
                    stateEnteredTime = SystemClock.uptimeMillis();

                    final TVApplication tvApp = TVApplication.getInstance();
                    final String remoteUserName = tvApp.getString(AppResources.Strings.rs_event_session_started, participantId);
                    final EventData eventData = new EventData();
                    eventData.setEnumValue(EventKeys.EP_RS_INFO_LVL, RsModule.InfoLevel.MajorNews);
                    eventData.setString(EventKeys.EP_RS_INFO_MESSAGE, remoteUserName);
                    eventData.setEnumValue(EventKeys.EP_RS_INFO_ICON, SessionEvent.Connected);
                    final EventBus eventBus = EventBus.getInstance();
                    eventBus.fireWithData(EventBus.EventType.EVENT_RS_INFO_MESSAGE, eventData);
                    break;
                case teardownpending:
                    final EndReason terminatedBy = getEndReason();
                    final StringBuilder sb = new StringBuilder("Session will be terminated by: ");
                    sb.append(terminatedBy != null ? terminatedBy.name() : "Unknown");
                    Logging.info(TV_SESSION_INCOMING_RS_S, sb.toString());
                    tryTeardown();
                    break;
                case teardown:
                    // Example: run entered at uptime 120000 and teardown at 185000 leaves 65000.
                    stateEnteredTime = SystemClock.uptimeMillis() - stateEnteredTime;

                    finishTeardown();
                    break;
                case ended:
                    // reset() sees state ended and takes its destroy path before SessionManager is
                    // told that the session ended.
                    reset();

                    final SessionManager sessionManager = SessionManager.getInstance();
                    sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);
                    break;
                default:
                    // A change into setup or undefined has no entry action and trips this
                    // assertion when assertions are enabled.
                    assert false : "Unknown state " + newState;
                    break;
            }
        }

        return oldState;
    }

    /**
     * Records the latest protocol step and returns whether it differed from the previous one.
     */
    private boolean setLastState(SessionState newState) {
        boolean changed = false;
        if (newState != lastState) {
            lastState = newState;
            changed = true;
        }
        return changed;
    }

    /**
     * Passes connection result codes on to eventListener when one is set.
     */
    @Override
    public void onEvent(Connection2.ResultCode resultCode) {
        if (eventListener != null) {
            eventListener.onResult(resultCode);
        }
    }
    //endregion

    public enum EndReason {
        /**
         * undefined is the start value; network is set by reset(); partner makes finishTeardown()
         * answer and wait, while every other reason sends the session end directly.
         */
        undefined, local, partner, timeout, network
    }
}
