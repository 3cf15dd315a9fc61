package app.core;

import com.ixnevan.corelib.logging.Logging;

/**
 * Data for incoming remote support session.
 * 
 */
public class PropertiesIncomingRemoteSupport extends BaseSession {
	private String sessionCode;
	private boolean hasProperties = false;

	public String address;
	public String displayName2;
	public int mode = 0;
	public int flags = 0;

	/**
	 * Constructor. 
	 * @param cp cp packet if available
	 * @param packet meeting data packet
	 * @param sessionNumber session number in this client
	 */
	public PropertiesIncomingRemoteSupport(MasterConnector.RouteResult cp, MeetingDataPacket packet, int sessionNumber) {
		super(ProtocolTypes.SessionType.RemoteSupport, packet, sessionNumber);
		
		sessionCode = packet.getName();
		host = ByteEncoder.getAccountName();

		if (cp != null) {
			route = cp.type;
			displayName2 = cp.error;
			sessionKey = cp.routeData;
			address = cp.extraInfo;
			port = cp.timeout;
			retryCount = cp.relayPort;
			connectAttempts = cp.routerPort;
			errorCode = cp.routerSalt;
			connected = cp.useEncryption;
			this.sessionNumber = cp.sessionMode;
			password = cp.host;
			hasProperties = true;
		} else {
			Logging.error("PropertiesIncomingRemoteSupport", " cp is null");
		}
	}

	@Override
	public boolean usesNewProtocol() {
		return false;
	}
}
