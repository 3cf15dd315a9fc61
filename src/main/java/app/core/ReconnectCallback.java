/*
 * Turns the reply to a reconnect request into one success flag for the connection manager: a
 * non-Ok result reports false, and a reconnect answer reports whether its result is
 * Result_Success.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class ReconnectCallback implements Connection2.ConnectionListener {
	final ConnectionManager connectionManager;
	
	ReconnectCallback(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}
	
	@Override
	public final void onPacket(Connection2.ResultCode result, IncomingPacket packet, Connection2 connection) {
		if (result == Connection2.ResultCode.Ok) {
			Command2.CommandId commandType = packet.getType();
			try {
				switch (commandType) {
				case CMD_RECONNECT_TO_SESSION_ANSWER:
					ReconnectAnswer answer = new ReconnectAnswer(packet);
					boolean success = answer.result == ReconnectAnswer.ReconnectResult.Result_Success;
					
					connectionManager.onReconnectAttemptFinished(success);
					break;
								
				// Unexpected command types and decoding errors are only logged, so no finish is
				// reported for them.
				default:
					Logging.error("ConnectionManager", "reconnect callback: invalid cmd type=" + commandType);
					break;
				}
			} catch (Command2.CommandException e) {
				Logging.error("ConnectionManager", "reconnect callback exception: type=" + commandType + " " + e.getMessage());
			}
		} else {
			connectionManager.onReconnectAttemptFinished(false);
		}
	}
}
