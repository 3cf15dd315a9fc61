package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SessionIdPacket implements Command2
{
	public final short sessionLow;
	public final short sessionHigh;
	public final int sessionId; 
	
	public SessionIdPacket(IncomingPacket packet) throws CommandException 
	{
		// Reverses the rotateLeft in encode; it must run before reading.
		MessageCrypto.rotateRight(packet);

		byte[] src = packet.getData();

		ByteBuffer buffer = ByteBuffer.wrap(src);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		try
		{
			// Layout is two little-endian shorts and then an int, 8 bytes in all.
			sessionLow = buffer.getShort();
			sessionHigh = buffer.getShort();
			sessionId = buffer.getInt();	
		}
		catch (BufferUnderflowException e)
		{
			// Thrown when fewer than 8 bytes arrive.
			throw new CommandException(src.length, 8);
		}
	}

	@Override
	public IncomingPacket encode() 
	{
		IncomingPacket packet = MessageFactory.createWithBuffer(Command2.CommandId.CMD_SESSIONID, 8);
		ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.putShort(sessionLow);
		buffer.putShort(sessionHigh);
		buffer.putInt(sessionId);

		MessageCrypto.rotateLeft(packet);

		return packet;
	}

}
