package app.core;

/**
 * Request for a remote-control connection to a partner ID (host). Mode 1 connects directly in
 * the LAN; sessionAuth is handed to the route request; extraInfo is filled from the route.
 */
public class RemoteControlRequest extends ConnectionRequest {
	public int mode;
	public MasterConnector.SessionAuth sessionAuth;
	public String extraInfo;

	public RemoteControlRequest(String host, String name, int mode, MasterConnector.SessionAuth sessionAuth) {
		super(host, name);
		this.mode = mode;
		this.sessionAuth = sessionAuth;
	}
}
