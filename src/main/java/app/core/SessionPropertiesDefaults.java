package app.core;

/**
 * Default session with unknown mode, empty request and 0. isValid() is always false, so it never
 * counts as a real session.
 */
public class SessionPropertiesDefaults extends BaseSession {

    public static SessionPropertiesDefaults instance = new SessionPropertiesDefaults();

    private SessionPropertiesDefaults() {
        super(ProtocolTypes.SessionType.CM_Unknown, ConnectionRequest.EMPTY, 0);
    }

    @Override
    public boolean usesNewProtocol() {
        return false;
    }
}
