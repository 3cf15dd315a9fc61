/*
 * Bundles a request id, session id, payload bytes, connection type and flags as final fields set
 * once by the constructor; only extraInfo can change afterwards.
 */
package app.core;

public class DataMessage extends ConnectionRequest
{
	public final int requestId;
	public final int sessionId;
	public final byte[] payload;
	public final RequestConnectPacket.ConnectionType type;
	public final int flags;
	public String extraInfo;
	
	public DataMessage(int requestId, int sessionId, byte[] payload, RequestConnectPacket.ConnectionType type, int flags)
	{
		super("", "");
		this.requestId = requestId;
		this.sessionId = sessionId;
		this.payload = payload;
		this.type = type;
		this.flags = flags;
	}
}
