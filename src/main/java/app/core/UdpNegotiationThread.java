package app.core;

import com.ixnevan.corelib.logging.Logging;

/**
 * Starts the UDP negotiation of a session off the caller's thread by sending the version
 * handshake over the router connection.
 */
public class UdpNegotiationThread extends Thread {
	private final ConnectionManager manager;
	private final Connection.ProtocolVersion version;

	public UdpNegotiationThread(ConnectionManager manager, Connection.ProtocolVersion version) {
		super("UdpNegotiationThread");
		this.manager = manager;
		this.version = version;
	}

	@Override
	public void run() {
		Logging.info("UdpNegotiationThread", "UDP negotiation, partner version " + version);
		manager.sendVersionHandshake();
	}
}
