package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UdpResendPacket implements Command2
{
	public SequenceNumber first;
	public SequenceNumber second;
	
	public UdpResendPacket(SequenceNumber first, SequenceNumber second) 
	{
		this.first = first;
		this.second = second;
	}

	public UdpResendPacket(IncomingPacket packet) throws CommandException
	{
		MessageCrypto.rotateRight(packet);

		byte[] src = packet.getData();
				
		ByteBuffer buffer = ByteBuffer.wrap(src);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		try
		{
			// skip the header
			buffer.getInt();
			
			// Each timestamp is read as a little-endian int after the 4-byte header.
			first = new SequenceNumber(buffer.getInt() & ~0);
			second = new SequenceNumber(buffer.getInt() & ~0);
			// Requires exactly 12 bytes, but this is checked only when assertions are enabled.
			assert buffer.remaining() == 0;
		}
		catch (BufferUnderflowException e)
		{
			// A short payload raises this with 0 as the expected size.
			throw new CommandException(src.length, 0);
		}
	}

	@Override
	public final IncomingPacket encode()
	{
		// 12 bytes: a 4-byte header written as two shorts, then the two 4-byte timestamps.
		IncomingPacket packet = MessageFactory.createWithBuffer(Command2.CommandId.CMD_UDP_RESENDPACKETS, 12);
		ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		buffer.putShort((short) 12);
		
		buffer.putShort((short) 0);
		buffer.putInt(first.getValue());
		buffer.putInt(second.getValue());
		// Rotation comes last, after every field is written.
		MessageCrypto.rotateLeft(packet);
		
		return packet;
	}
}
