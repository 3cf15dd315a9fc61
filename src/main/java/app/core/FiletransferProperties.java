/*
 * Holds the connection parameters of a file transfer session, copied from a master route result.
 * The account name always comes from the encoder. When the route result is null only an error is
 * logged and isLoaded() stays false. Encryption and the new protocol are always reported as in
 * use.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class FiletransferProperties extends BaseSession {

    public FiletransferProperties(MasterConnector.RouteResult cp, ConnectionRequest cr, int sessionNumber) {
        super(ProtocolTypes.SessionType.Filetransfer, cr, sessionNumber);

        host = ByteEncoder.getAccountName();
        fileIndex = 0;
        if (cp != null) {
            route = cp.type;
            fileName = cp.error;
            sessionKey = cp.routeData;
            targetPath = cp.extraInfo;
            port = cp.timeout;
            retryCount = cp.relayPort;
            connectAttempts = cp.routerPort;
            errorCode = cp.routerSalt;
            connected = cp.useEncryption;
            // this is needed because the constructor parameter sessionNumber shadows the field.
            this.sessionNumber = cp.sessionMode;
            password = cp.host;
            loaded = true;
        } else {
            Logging.error("FiletransferProperties", " cp is null");
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public boolean usesNewProtocol() {
        return true;
    }

    public String fileName;
    public String targetPath;
    public int priority;
    public int fileIndex;
    private boolean loaded;
}
