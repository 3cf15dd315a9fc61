package app.core;

import java.io.IOException;

/**
 * Session channel to the router: TCP to the router, optionally switched to UDP. Implemented by
 * {@link ConnectionManager}.
 */
public interface Connection {
	/**
	 * Carrier in use. getValue is the send window of the DATA4 queue for that carrier.
	 */
	public enum TransportType {
		UNDEFINED(0),
		TCP(Integer.MAX_VALUE),
		UDP(20);

		private final int window;

		private TransportType(int window) {
			this.window = window;
		}

		public final int getValue() {
			return window;
		}
	}

	/**
	 * UDP protocol version exchanged in the version handshake.
	 */
	public enum ProtocolVersion {
		V1(1),
		V2(2);

		private final byte value;

		private ProtocolVersion(int value) {
			this.value = (byte) value;
		}

		public final byte getValue() {
			return value;
		}
	}

	public void shutdown();
	public void setUdpAllowed(boolean allowed);
	public int getMaxPacketSize();
	public TransportType getTransportType();
	public Connection2.ResultCode getState();
	public void connectTo(String routerIP) throws IOException;
	public void fallBackToTcp();
	public void setChannel(Connection2.ConnectionListener channel);
	public void queuePacket(Command2 command);
	public void sendPacket(Command2 command);
	public void disconnect(EndSessionCommand.DisconnectReason reason);
	public void startUdpNegotiation(ProtocolVersion version);
	public void onIdle(long elapsedMs);
	public boolean isUdpFeatureSupported();
}
