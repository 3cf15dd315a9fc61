package app.core;

public class AckCommand implements Command2
{
	@Override
	public IncomingPacket encode()
	{
		// Built from the command id alone; this command has no fields of its own.
		return MessageFactory.create(Command2.CommandId.CMD_ACK);
	} 
}
