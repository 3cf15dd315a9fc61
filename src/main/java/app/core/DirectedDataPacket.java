/*
 * Converts a directed data command to and from a fixed 16-byte little-endian header followed by a
 * payload. The first constructor reads a received packet and the second takes field values. encode
 * writes those values into a new CMD_DATA_DIRECTED packet. Decoding applies rotateRight before
 * reading anything, and encoding applies rotateLeft after writing everything.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
    This entry contains various convenient helpers
	for creating from or serializing into a TVCmdDataDirected.
**/
public class DirectedDataPacket implements Command2
{
	public DirectedDataPacket(IncomingPacket decodedPacket) throws Command2.CommandException
	{
		MessageCrypto.rotateRight(decodedPacket);
		byte[] data = decodedPacket.getData();
		
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		try
		{
			// The stored offset is skipped, and the payload is taken from byte 16 onward.
			buffer.getShort(); // data offset
			
			dataId = buffer.getShort();
			type = buffer.get();
			flags = buffer.get();
			
			buffer.getShort(); // reserved
			
			timestamp = buffer.getLong();
			
			// The header is 2+2+1+1+2+8 = 16 bytes, so a 20-byte packet gives a 4-byte payload. A
			// shorter packet underflows while the header is read, and that is reported as a
			// CommandException carrying the actual and required lengths.
			payload = new byte[data.length - 16];
			buffer.get(payload);
		}
		catch(BufferUnderflowException error)
		{
			throw new Command2.CommandException(decodedPacket.getData().length, 16);
		}
	}
	
	public DirectedDataPacket(short dataId, byte type, byte flags, long timestamp, byte[] payload)
	{
		this.dataId = dataId;
		this.type = type;
		this.flags = flags;
		this.timestamp = timestamp;
		this.payload = payload;
	}
	
	@Override
	public IncomingPacket encode()
	{
		IncomingPacket packet = MessageFactory.createWithBuffer(Command2.CommandId.CMD_DATA_DIRECTED, 16 + payload.length);
		
		ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		// Writes 16 as the data offset, matching the fixed header size the decoding constructor
		// assumes.
		buffer.putShort((short)16);
		buffer.putShort(dataId);
		buffer.put(type);
		buffer.put(flags);
		buffer.putShort((short)0);
		buffer.putLong(timestamp);
		buffer.put(payload);
		
		MessageCrypto.rotateLeft(packet);
		return packet;
	}
	
	public final short dataId;
	public final byte type;
	public final byte flags;
	public final long timestamp;
	public final byte[] payload;
}
