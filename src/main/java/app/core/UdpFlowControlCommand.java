package app.core;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * CMD_UDPFLOWCONTROL as used for hole punching, in the same 156-byte little-endian frame as
 * FlowControlCommand: mode(1), reserved(3), flags(4, punch id), count(2, internal port or MTU),
 * externalIp(16), 20 external ports(40), internal IPs comma-separated(80), reserved(10).
 */
public class UdpFlowControlCommand implements Command2 {
	public UdpFlowType mode;
	public int flags;
	public short count;
	public String externalIp = "";
	public ArrayList<Short> nonZeroValues = new ArrayList<Short>();
	public String description = "";

	public UdpFlowControlCommand(UdpFlowType mode) {
		this.mode = mode;
	}

	public UdpFlowControlCommand(Command2 cmd) throws ProtocolDataException {
		MessageCrypto.rotateRight(cmd);
		byte[] data = cmd.getData();
		ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		try {
			mode = UdpFlowType.fromValue(bb.get());
			((Buffer) bb).position(bb.position() + 3);
			flags = bb.getInt();
			count = bb.getShort();
			byte[] ip = new byte[16];
			bb.get(ip);
			externalIp = ByteEncoder.decodeAscii(ip);
			for (int i = 0; i < 20; i++) {
				short port = bb.getShort();
				// Empty slots are left out.
				if (port != 0) {
					nonZeroValues.add(port);
				}
			}
			byte[] ips = new byte[80];
			bb.get(ips);
			description = ByteEncoder.decodeAscii(ips);
		} catch (BufferUnderflowException e) {
			throw new ProtocolDataException(data.length, 1 + 3 + 4 + 2 + 34 * 4 + 1 + 9);
		}
	}

	@Override
	public Command2 encode() {
		IncomingPacket cmd = MessageFactory.createWithBuffer(CommandId.CMD_UDPFLOWCONTROL, 1 + 3 + 4 + 2 + 34 * 4 + 1 + 9);
		ByteBuffer bb = ByteBuffer.wrap(cmd.getData()).order(ByteOrder.LITTLE_ENDIAN);
		bb.put(mode.getValue());
		((Buffer) bb).position(bb.position() + 3);
		bb.putInt(flags);
		bb.putShort(count);
		int start = bb.position();
		byte[] ip = ByteEncoder.encodeAscii(externalIp);
		bb.put(ip, 0, Math.min(ip.length, 16));
		((Buffer) bb).position(start + 16);
		for (int i = 0; i < nonZeroValues.size() && i < 20; i++) {
			bb.putShort(nonZeroValues.get(i));
		}
		((Buffer) bb).position(start + 16 + 40);
		byte[] ips = ByteEncoder.encodeAscii(description);
		bb.put(ips, 0, Math.min(ips.length, 80));

		MessageCrypto.rotateLeft(cmd);
		return cmd;
	}
}
