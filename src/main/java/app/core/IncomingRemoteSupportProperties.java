/*
 * Remote-support session properties built from a route result: the constructor copies the result's
 * fields into the inherited session fields, copies its extra info into the remoting command when
 * remote control is set, and marks the properties as loaded. usesNewProtocol reports false.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class IncomingRemoteSupportProperties extends BaseSession
{
    private boolean propertiesLoaded = false;
    
    public String partnerId;
    public String sessionCode;
    public int mode = 0;
    public int connectionFlags = 0;

    public IncomingRemoteSupportProperties (MasterConnector.RouteResult cp, DataMessage remotingCommand, int sessionId) 
    {
        super(ProtocolTypes.SessionType.RemoteSupport, remotingCommand, sessionId);
        // The host is set from the account name before the null check, so it is filled even when
        // cp is null, while every other field keeps its default and only an error is logged.
        host = ByteEncoder.getAccountName();
        
        if (cp != null) 
        {
            route = cp.type;
            partnerId = cp.error;
            sessionKey = cp.routeData;
            sessionCode = cp.extraInfo;
            port = cp.timeout;
            retryCount = cp.relayPort;
            connectAttempts = cp.routerPort;
            errorCode = cp.routerSalt;
            
            connected = cp.useEncryption;
            sessionNumber = cp.sessionMode;

            password = cp.host;

            if (cp.remoteControl)
                remotingCommand.extraInfo = cp.extraInfo;
            
            propertiesLoaded = true;
        }
        else
            Logging.error("PropertiesIncomingRemoteSupport", " cp is null");
    }

    @Override
    public boolean usesNewProtocol() 
    { 
        return false; 
    }
}
