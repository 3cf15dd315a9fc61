package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.LinkedList;
import java.util.List;

/**
 * Outgoing remote support session: this device views a supported device. The partner's modules are
 * discovered and subscribed through RSModuleManager. State moves setup, run, teardownpending,
 * teardown, ended. Requests sent with sendRsCommandQueued stay pending until their response
 * arrives, and teardown waits for them.
 */
public class RemoteSupportSession extends BaseSessionHandler implements RsCommandListener, RsCommandSender, LifecycleAware, PacketListener, CommandSink {
    private static final String TAG = "SessionRemoteSupport";
    private static final int TEARDOWN_TIMEOUT = 10000;
    private static final int PROTOCOL_VERSION = 2;

    private SessionState state = SessionState.setup;
    private IncomingRemoteSupportSession.EndReason endReason = IncomingRemoteSupportSession.EndReason.undefined;
    private final Object endReasonLock = new Object();
    private final List<RSCommand> pendingCommands = new LinkedList<RSCommand>();
    private final TimerHelper teardownTimer = new TimerHelper(new PendingResponsesTimeout2(this));
    private boolean destroyed = false;

    /**
     * Sends the session request once the remote support stream is subscribed.
     */
    final EventListener streamListener = new StreamSubscribedListener(this);

    public RemoteSupportSession(CommandHandler handler) {
        super(handler, ProtocolTypes.SessionType.RemoteSupport);
        final RSModuleManager moduleManager = RSModuleManager.getInstance();
        moduleManager.setRsSender(this);
        moduleManager.setSessionInfo(this);
        moduleManager.setLicenseHolder(this);
    }

    public void startSession() {
        Logging.info(TAG, "rs session start");
        EventBus.getInstance().addListener(streamListener, EventBus.EventType.EVENT_STREAM_OUT_SUBSCRIBED);
        SessionManager.getInstance().registerOutgoingStream(OutgoingStreams.OutgoingStreamType.StreamType_RemoteSupport);
    }

    /**
     * Sends a request that waits for its response.
     */
    public void sendCommand(RSCommand cmd) {
        sendRsCommandQueued(cmd);
    }

    @Override
    public final synchronized void handle(RSCommand cmd) {
        final RSCommandType type = cmd.initCommandType();
        switch (type) {
            case RSCmdRequestSessionResponse:
                removePendingCommand(cmd);
                handleRequestSessionResponse(cmd);
                break;
            case RSCmdDiscoverModulesResponse:
                removePendingCommand(cmd);
                RSModuleManager.getInstance().handleMessage(cmd);
                break;
            case RSCmdDeviceInfo:
                Logging.info(TAG, "device info: " + cmd.getString(RSCommandType.DeviceInfoField.DeviceInfoString).value);
                break;
            case RSCmdSetupComplete:
                handleSetupComplete();
                break;
            case RSCmdSessionTeardown:
                if (state == SessionState.run) {
                    setEndReason(IncomingRemoteSupportSession.EndReason.partner);
                    changeState(SessionState.teardownpending);
                } else {
                    Logging.error(TAG, "handleSessionTeardown: session in wrong state: " + state);
                }
                break;
            case RSCmdSessionTeardownResponse:
                removePendingCommand(cmd);
                break;
            case RSCmdSessionEnd:
                if (state == SessionState.teardown) {
                    changeState(SessionState.ended);
                } else {
                    Logging.error(TAG, "handleSessionEnd: session in wrong state: " + state);
                }
                break;
            default:
                if (state == SessionState.run || state == SessionState.teardownpending || state == SessionState.setup) {
                    if (!RSModuleManager.getInstance().handleMessage(cmd)) {
                        Logging.warning(TAG, "received unexpected command: " + type);
                    }
                } else {
                    Logging.warning(TAG, "received unexpected command: " + type);
                }
                break;
        }
    }

    private void handleRequestSessionResponse(RSCommand cmd) {
        final Command3.IntParam version = cmd.getInt(RSCommandType.ProtocolField.UseProtocolVersion);
        Logging.info(TAG, "negotiated protocol version: " + (version.length > 0 ? version.value : PROTOCOL_VERSION));
        if (state == SessionState.setup) {
            RSModuleManager.getInstance().sendDiscoverModules();
        } else {
            Logging.error(TAG, "handleRequestSessionResponse: wrong state " + state);
        }
    }

    private void handleSetupComplete() {
        if (state != SessionState.setup) {
            Logging.error(TAG, "handleSetupComplete: wrong state " + state);
            return;
        }
        sendRsCommand(new RSCommand(RSCommandType.RSCmdSetupCompleteResponse));
        changeState(SessionState.run);
    }

    @Override
    public void onEvent(DecodedCommand cmd) {
        if (state != SessionState.run || !RSModuleManager.getInstance().dispatchToModules(cmd)) {
            Logging.warning(TAG, "processCommand: unexpected TVCommand " + cmd);
        }
    }

    @Override
    public void onEvent(Connection2.ResultCode resultCode) {
        Logging.info(TAG, "result: " + resultCode);
    }

    @Override
    public void onPacket(DecodedCommand cmd) {
        sendCommand(cmd, false);
    }

    @Override
    public boolean sendMessage(SessionTimeoutReason reason) {
        sendSessionTeardown(reason);
        return false;
    }

    @Override
    public void disconnect() {
        sendSessionTeardown(SessionTimeoutReason.ByUser);
    }

    /**
     * From run, sends a queued teardown and waits for the partner's response. In any other state
     * it forces teardown directly.
     */
    public void sendSessionTeardown(SessionTimeoutReason reason) {
        if (state == SessionState.run) {
            setEndReason(IncomingRemoteSupportSession.EndReason.local);
            final RSCommand cmd = new RSCommand(RSCommandType.RSCmdSessionTeardown);
            cmd.setInt(RSCommandType.ReasonCodeField.Reason, (reason != null ? reason : SessionTimeoutReason.Unknown).getValue());
            sendRsCommandQueued(cmd);
            changeState(SessionState.teardownpending);
        } else {
            clearPendingCommands();
        }
    }

    @Override
    public void sendRsCommand(RSCommand rsCommand) {
        if (rsCommand.getInt(Command3.ParamId.InterProcessSource).length == 0) {
            rsCommand.setInt(Command3.ParamId.InterProcessSource, OutgoingStreams.OutgoingStreamType.StreamType_RemoteSupport.getIndex());
        }
        if (!destroyed) {
            SessionManager.getInstance().sendCommand(rsCommand);
        }
    }

    @Override
    public void sendRsCommandQueued(RSCommand rsCommand) {
        synchronized (pendingCommands) {
            pendingCommands.add(rsCommand);
        }
        sendRsCommand(rsCommand);
    }

    private void removePendingCommand(RSCommand cmd) {
        final RSCommandType requestType = RSCommandType.requestFor(cmd.initCommandType());
        synchronized (pendingCommands) {
            for (final RSCommand pending : pendingCommands) {
                if (pending.initCommandType() == requestType) {
                    pendingCommands.remove(pending);
                    break;
                }
            }
        }
        tryTeardown();
    }

    private boolean hasPendingCommands() {
        synchronized (pendingCommands) {
            return !pendingCommands.isEmpty();
        }
    }

    private void tryTeardown() {
        if (state == SessionState.teardownpending) {
            teardownTimer.cancel();
            if (!hasPendingCommands()) {
                changeState(SessionState.teardown);
            } else {
                teardownTimer.schedule(TEARDOWN_TIMEOUT);
            }
        }
    }

    private void clearPendingCommands() {
        teardownTimer.cancel();
        synchronized (pendingCommands) {
            pendingCommands.clear();
        }
        changeState(SessionState.teardown);
    }

    /**
     * When the partner started the teardown, we answer and it ends the session; otherwise we end
     * it ourselves.
     */
    private void finishTeardown() {
        if (getEndReason() == IncomingRemoteSupportSession.EndReason.partner) {
            final RSCommand response = new RSCommand(RSCommandType.RSCmdSessionTeardownResponse);
            response.setInt(RSCommandType.ReasonField.Reason, SessionTimeoutReason.Confirmed.getValue());
            sendRsCommand(response);
        } else {
            sendRsCommand(new RSCommand(RSCommandType.RSCmdSessionEnd));
            changeState(SessionState.ended);
        }
    }

    void setEndReason(IncomingRemoteSupportSession.EndReason reason) {
        synchronized (endReasonLock) {
            endReason = reason;
        }
    }

    private IncomingRemoteSupportSession.EndReason getEndReason() {
        synchronized (endReasonLock) {
            return endReason;
        }
    }

    @Override
    public final SessionState getState() {
        return state;
    }

    /**
     * @return the state that was replaced
     */
    SessionState changeState(SessionState newState) {
        final SessionState oldState = state;
        if (oldState != newState) {
            state = newState;
            RSModuleManager.getInstance().onModuleStateChanged(newState);
            switch (newState) {
                case teardownpending:
                    tryTeardown();
                    break;
                case teardown:
                    finishTeardown();
                    break;
                case ended:
                    reset();
                    final SessionManager sessionManager = SessionManager.getInstance();
                    sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);
                    break;
                default:
                    break;
            }
        }
        return oldState;
    }

    /**
     * Network loss or session end: a running session is torn down first, then everything is
     * released once.
     */
    @Override
    public void reset() {
        if (state == SessionState.run || state == SessionState.setup || state == SessionState.teardownpending) {
            setEndReason(IncomingRemoteSupportSession.EndReason.network);
            if (state == SessionState.run) {
                changeState(SessionState.teardownpending);
            } else {
                clearPendingCommands();
            }
            return;
        }
        if (destroyed) {
            return;
        }
        destroyed = true;
        teardownTimer.cancel();
        EventBus.getInstance().removeListener(streamListener);
        RSModuleManager.destroy();
        super.reset();
        Logging.info(TAG, "SessionRemoteSupport destroyed");
    }
}
