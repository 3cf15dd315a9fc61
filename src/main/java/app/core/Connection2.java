/*
 * Declares the contract for a connection that passes packets and commands, reports a ResultCode
 * state, switches between Complete and ReadOnly modes and notifies registered listeners.
 */
package app.core;

public interface Connection2 {
	public enum ResultCode {
		Ok,
		Error,
		Disconnected,
		ClosedByUser,
		SessionTimeout,
		ConnectTimeout,
		ViewScreenDenied,
		ReadOnly
	}
	
	public enum ConnectionMode {
		Complete,
		ReadOnly
	}
	
	public interface ConnectionListener {
		/**
		 * Each callback gets the result code, the packet and the connection that delivered it.
		 */
		public void onPacket(ResultCode result, IncomingPacket packet, Connection2 connection);
	}
	
	public void closeConnection(boolean graceful);
	public void handlePacket(IncomingPacket packet);
	public void setMode(ConnectionMode mode);
	public void addListener(ConnectionListener listener);
	public void sendPacket(IncomingPacket packet);
	public IncomingPacket getPacket(long id);
	public void sendCommand(Command2 command);
	public ResultCode getState();
}
