package app.core;

/**
 * Maps the UDP flow-step codes 0 to 12 to names, and converts a received byte back into a constant
 * through an array indexed by code.
 */
public enum UdpFlowType
{
	UnkwownFlowType(0),
    UDPFLOW_REQUESTUDP(1),
    UDPFLOW_PUNCHINIT(2),
    UDPFLOW_PUNCHREQUEST(3),
    UDPFLOW_PUNCHREQUEST2(4),
    UDPFLOW_PUNCHRECEIVED(5),
    UDPFLOW_MTUTESTRECEIVED(6),
    UDPFLOW_UDPSENDPOSSIBLE(7),
    UDPFLOW_UDP_PREPARE_SWITCHTOUDP(8),
    UDPFLOW_DISCONNECT_SWITCHEDTOUDP(9),
    UDPFLOW_SENDMODE_UDP_OK(10),
    UDPFLOW_VERSION_HANDSHAKE(11),
    UDPFLOW_VERSION_HANDSHAKE2(12);
	
    /**
     * Sized to the number of constants, 13, which works because the codes run from 0 to 12 without
     * gaps. Each code fills exactly the slot with its own index.
     */
    private static final UdpFlowType[] BY_VALUE = new UdpFlowType[values().length];
 
	static 
	{
        for (UdpFlowType item : values())
        {
             BY_VALUE[item.getValue()] = item;
        }
    }

    private final byte value;

	UdpFlowType(int value)
	{
		this.value = (byte) value;
	}
 
	public byte getValue()
    {
		return value;
    }
 
	public static UdpFlowType fromValue(byte value)
	{
		// Negative bytes or codes of 13 and above map to UnkwownFlowType instead of throwing: 5
		// gives UDPFLOW_PUNCHRECEIVED, and 13 gives UnkwownFlowType.
		return value >= 0 && value < BY_VALUE.length ? BY_VALUE[value] : UnkwownFlowType;
	}
}
