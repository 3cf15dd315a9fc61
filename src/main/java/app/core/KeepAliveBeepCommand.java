/*
 * Builds a keep-alive beep command through MessageFactory.create, writing no body.
 */
package app.core;

public class KeepAliveBeepCommand implements Command2 {

	@Override
	public Command2 encode() {
		return MessageFactory.create(CommandId.CMD_KEEPALIVEBEEP);
	}

}
