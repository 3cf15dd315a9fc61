/*
 * UDP ping command with a fixed 80-byte little-endian body: type byte, reserved byte, 16-bit
 * flags, client and session ids, a 16-byte name, twenty 16-bit port slots, 10 reserved bytes and a
 * checksum. One constructor builds an outgoing packet from ClientInfo and the other parses an
 * IncomingPacket. encode writes the same layout into a buffer of 80 plus size bytes.
 */
package app.core;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class UdpPingPacket implements Command2 {

	public enum PingType {
		UnkwownPingType(0),
		UDPPING_PING0(1),
		UDPPING_PING(2),
		UDPPING_PING_OK(3),
		UDPPING_MTUTEST(4),
		UDPPING_PUNCH(5);

	    private final byte value;
	    /**
	     * Indexed by wire value, which works because the values run 0 to 5 with no gaps; a value
	     * at or past the array length would fail the static initialiser.
	     */
	    private static final PingType[] byValue = new PingType[values().length];
	    
	    static {
	      for (PingType value : PingType.values()) {
	          byValue[value.getValue()] = value;
	      }
	    }

		private PingType(int value) {
			this.value = (byte) value;
		}
	    public byte getValue() {
	        return value;
        }
	    public static PingType fromValue(byte value) {
	    	// Out-of-range bytes, negative ones included, map to UnkwownPingType; e.g. 7 and -1
	    	// both do.
	    	return (value < byValue.length && value >= 0) ? byValue[value] : UnkwownPingType;
	    }
	}
	public int clientId;//Client ID.
	public int sessionId;//Session ID.
	public String name = "";//Computer name, reserved.
	public ArrayList<Short> ports = new ArrayList<Short>();//List of UDP ports for other purposes that can be taken.
	public byte[] reserved = new byte[10];//reserved
	public short checksum = 0;//Checksum.

	public PingType type;

	public int flags;

	// Size of additional data appended after the fixed 80 bytes
	public int size = 0;

	public UdpPingPacket(PingType type, int sessionId){
        ClientInfo ci = ClientInfo.getInstance();
        this.type = type;
        this.sessionId = sessionId;
        this.clientId = ci.getClientId();
        this.flags = 0;

        // Bit 0 of flags is set only when RemoteFlags.hasFlag returns true for these arguments.
        if (RemoteFlags.hasFlag(1076235152, 512))
            this.flags |= 1;
    }

	public UdpPingPacket(IncomingPacket pkt) throws CommandException{

		byte[] data = pkt.getData();
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

		try {
			type = PingType.fromValue(buffer.get());
			((Buffer) buffer).position(buffer.position() + 1);/* reserved */
			// Masking keeps the full unsigned range; e.g. 0xFFFF read as -1 becomes 65535.
			flags = buffer.getShort() & 0xFFFF; // unsigned short
			clientId = buffer.getInt();
			sessionId = buffer.getInt();
			byte[] byteArr = new byte[16];// computer name
			buffer.get(byteArr);
			name = ByteEncoder.decodeAscii(byteArr);
			for (int i = 0; i < 20; i++) {// for each port
				short port = buffer.getShort();
				// Zero slots are dropped, so the list holds only the nonzero ports, in slot order.
				if(port != 0) {
					ports.add(port);
				}
			}
			buffer.get(reserved);//reserved
			checksum = buffer.getShort();
		} catch (BufferUnderflowException ex) {
			throw new CommandException(data.length, 80);
		}
	}

	@Override
	public IncomingPacket encode() {
		final int publicLength = 80;
		final int totalLength = publicLength + size;
		IncomingPacket pkt = MessageFactory.createWithBuffer(CommandId.CMD_UDPPING, totalLength);
		ByteBuffer buffer = ByteBuffer.wrap(pkt.getData()).order(ByteOrder.LITTLE_ENDIAN);

		//sizeof struct == 12
		buffer.put(type.getValue());
		((Buffer) buffer).position(buffer.position() + 1);//reserved
		buffer.putShort((short)flags);
		buffer.putInt(clientId);
		buffer.putInt(sessionId);

		//16
		byte[] nameByteArray;
		nameByteArray = ByteEncoder.encodeAscii(name);
		// For a name encoding to n bytes the position is now 12 + n, and adding 16 - n lands at
		// offset 28; e.g. a 5-byte name gives 17 + 11.
		buffer.put(nameByteArray);
		//position mark
		final int START_OF_PORTS = buffer.position() + (16 - nameByteArray.length);//16 - name.length for gap
		((Buffer) buffer).position(START_OF_PORTS);

		for (Short port : ports) {
			buffer.putShort(port);
		}

		// Ports start at 28 and take 40 bytes whatever the list length, so reserved always begins
		// at 68 and the checksum at 78; e.g. three ports use 6 bytes and the rest is skipped.
		final int END_OF_PORTS =  START_OF_PORTS + 40;//20 * sizeof(uint16)
		//position mark
		((Buffer) buffer).position(END_OF_PORTS);
		
		buffer.put(reserved);//reserved
		buffer.putShort(checksum);
		
		//No need for appending extra, already zero.
		
		return pkt;
	}
}
