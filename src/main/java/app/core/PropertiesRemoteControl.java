/*
 * Session properties for a remote-control connection, filled from a routing result. The
 * constructor copies the route fields into this object and its base fields and marks it loaded.
 * With a null result it only logs and keeps the defaults, and isLoaded then reports false.
 * viewOnly drives isEncrypted, and sessionNumber drives isRelayed.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class PropertiesRemoteControl extends BaseSession
{

    public int quality;

    public int frameRate;
    public boolean viewOnly;
    private boolean loaded;
    public String sessionId;
    public MasterConnector.SessionAuth sessionType;
    public String sessionName;


    public PropertiesRemoteControl(MasterConnector.RouteResult cp, RemoteControlRequest rcr, int sessionId)
    {
        super(ProtocolTypes.SessionType.RemoteControl, rcr, sessionId);
        this.frameRate = 0;
        this.quality = 0;
        this.loaded = false;
        this.viewOnly = false;

        // host comes from the account name and is not overwritten by the route result.
        this.host = ByteEncoder.getAccountName();

        if (cp != null)
        {
            this.route = cp.type;
            this.sessionName = cp.error;
            this.sessionKey = cp.routeData;
            this.sessionId = cp.extraInfo;
            this.port = cp.timeout;
            this.sessionType = cp.accessInfo;
            this.retryCount = cp.relayPort;
            this.connectAttempts = cp.routerPort;
            this.errorCode = cp.routerSalt;
            this.connected = cp.useEncryption;
            this.sessionNumber = cp.sessionMode;
            this.password = cp.host;

            // A remote-control route copies its extraInfo onto the request and sets view-only
            // mode, which makes isEncrypted return false.
            if (cp.remoteControl)
            {
                rcr.extraInfo = cp.extraInfo;
                this.viewOnly = true;
            }
            this.loaded = true;
        }
        else {
            Logging.error("PropertiesRemoteControl", " cp is null");
        }
    }

    public boolean isLoaded()
    {
        return this.loaded;
    }

    @Override
    public boolean isEncrypted()
    {
        return !this.viewOnly;
    }

    @Override
    public boolean usesNewProtocol() {
        return true;
    }

    @Override
    public boolean isRelayed()
    {
        // Only a sessionNumber of exactly 77 counts as not relayed; every other value reports
        // relayed.
        return this.sessionNumber != 77;
    }

}
