/*
 * Common base for sessions. Construction registers the instance with the SessionManager singleton
 * under the given id and creates fresh access-control, session-info and remote-settings objects.
 * Commands go to the supplied CommandHandler, which reset() clears, so later sends return false.
 * The commercial-use warning is read once from the session properties and handed out a single
 * time.
 */
package app.core;

abstract class BaseSessionHandler
    implements Session
{

    public BaseSessionHandler(CommandHandler handler, int sessionId, ProtocolTypes.SessionType sessionMode)
    {
        status = CommercialUseWarning.Undefined;
        commandHandler = null;

        SessionManager sessionRegistry = SessionManager.getInstance();
        // Registration happens before the fields are assigned, so the registry already holds this
        // object while it is still being built.
        sessionRegistry.setSession(sessionId, this);
        
        commandHandler = handler;
        accessControl = new AccessControl();
        sessionInfo = new SessionInfo();
        remoteSettings = new RemoteSettings(sessionMode);
        // The warning code comes from the connectAttempts field of the session properties and is
        // mapped through fromCode.
        int warning = SessionManager.getInstance().getSessionProperties().connectAttempts;
        status = CommercialUseWarning.fromCode(warning);
    }

    public BaseSessionHandler(CommandHandler handler, ProtocolTypes.SessionType sessionMode)
    {
        this(handler, 0, sessionMode);
    }

    public void reset()
    {
        commandHandler = null;
        accessControl.clearObservers();
        sessionInfo.deleteObservers();
    }

    @Override
    public final boolean sendCommand(DecodedCommand cmd, boolean bCheckIfRemoteControlActive)
    {
        // Reads the field once so the null check and the call below use the same handler.
        CommandHandler cmdHandler = commandHandler;
        // When the check is requested, sending is allowed only while remote control is active; the
        // result is false if blocked or if no handler is set.
        if(!bCheckIfRemoteControlActive || remoteSettings.isRemoteControlActive())
        {
            if(cmdHandler != null)
            {
                cmdHandler.sendCommand(cmd);
                return true;
            }
        }
        return false;
    }

    @Override
    public final CommercialUseWarning getCommercialUseWarning()
    {
        // Read-and-clear: the first call returns the stored warning and later calls return
        // Undefined.
        CommercialUseWarning s = status;
        status = CommercialUseWarning.Undefined;
        return s;
    }

    @Override
    public final AccessControl getAccessControl()
    {
        return accessControl;
    }

    @Override
    public final RemoteSettings getRemoteControl()
    {
        return remoteSettings;
    }

    @Override
    public final SessionInfo getFileTransfer()
    {
        return sessionInfo;
    }

    @Override
    public boolean isConnected()
    {
        return false;
    }

    @Override
    public boolean sendMessage(SessionTimeoutReason sessionTimeoutReason)
    {
        SessionManager sessionRegistry = SessionManager.getInstance();
        // Reports ACTION_SESSION_ENDED for the registry's current session id rather than an id
        // stored here, and always returns true.
        sessionRegistry.handleConnectionEvent(sessionRegistry.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);
        return true;
    }

    protected CommandHandler commandHandler;
    protected final AccessControl accessControl;
    protected final SessionInfo sessionInfo;
    private final RemoteSettings remoteSettings;
    private CommercialUseWarning status;
}
