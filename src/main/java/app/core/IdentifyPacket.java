package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IdentifyPacket implements Command2
{
	public int field1;
	public int field2;
	public int field3;
	public int field4;
	public int field5;
	public int flags;
	public int field7;	
	public int extra;

	public IdentifyPacket()
	{
		ClientInfo ci = ClientInfo.getInstance();

		field1 = ci.getClientId();
		field2 = ci.getTimeoutMs();
		field3 = 400;
		field4 = 3;		
		// 41 is the default here; the other constructor lets the caller choose field5.
		field5 = 41;
		flags = 16646;
		field7 = 1076235152; 	
		extra = RemoteFlags.defaultFlags;
	}
	
	public IdentifyPacket(int field5)
	{
		ClientInfo ci = ClientInfo.getInstance();

		field1 = ci.getClientId();
		field2 = ci.getTimeoutMs();
		field3 = 400;
		field4 = 3;		
		this.field5 = field5;
		flags = 16646;
		field7 = 1076235152; 	
		extra = RemoteFlags.defaultFlags;
	}
	
	public IdentifyPacket(IncomingPacket packet) throws CommandException
	{		
		// Reverses the rotateLeft applied in encode; it must run before any field is read.
		MessageCrypto.rotateRight(packet);

		byte[] src = packet.getData();
		
		ByteBuffer buffer = ByteBuffer.wrap(src);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		try
		{
			// Seven little-endian ints in this fixed order, 28 bytes, followed by an optional
			// eighth.
			field1 = buffer.getInt();	
			field2 = buffer.getInt();
			field3 = buffer.getInt();		
			field4 = buffer.getInt();
			field5 = buffer.getInt();	
			flags = buffer.getInt();
			field7 = buffer.getInt();
			extra = 0;
			
			// the extra value is only present when flag 0x4000 is set
			if ((flags & 0x4000) == 0x4000)
			{
				extra = buffer.getInt();
			}
		}
		catch (BufferUnderflowException e)
		{
			// Underflow means the payload is shorter than the fields it claims; 32 is the size
			// with all eight ints present.
			throw new CommandException(src.length, 32);
		}		
	}
	
	@Override
	public IncomingPacket encode()
	{
		// 32 bytes hold eight 4-byte ints; extra is always written, whatever the flags say.
		IncomingPacket packet = MessageFactory.createWithBuffer(Command2.CommandId.CMD_IDENTIFY, 32);

		ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		buffer.putInt(field1);
		buffer.putInt(field2);
		buffer.putInt(field3);		
		buffer.putInt(field4);
		buffer.putInt(field5);	
		buffer.putInt(flags);
		buffer.putInt(field7);
		buffer.putInt(extra);
		
		// Rotation comes last, after every field is written.
		MessageCrypto.rotateLeft(packet);

		return packet;
	} 
}
