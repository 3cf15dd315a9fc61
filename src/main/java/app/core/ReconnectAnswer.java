/*
 * Decodes and encodes the reconnect-to-session answer, a four-byte little-endian payload holding a
 * session id followed by a result code. The constructor calls rotateRight on the command before
 * reading the fields. encode mirrors this by writing the fields into a fresh buffer and then
 * calling rotateLeft.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReconnectAnswer implements Command2 {

	public static enum ReconnectResult {
		Result_Invalid((short) 0x00),
		Result_Success((short) 0x01),
		Result_Failed_Session_NotFound((short) 0x02);
		private final short code;

		private ReconnectResult(short code) {
			this.code = code;
		}

		public short getCode() {
			return code;
		}

		/**
		 * Unknown codes map to Result_Invalid instead of failing, e.g. 0x05 yields Result_Invalid.
		 */
		public static ReconnectResult fromCode(short code) {

			for (ReconnectResult tmp : ReconnectResult.values()) {
				if (tmp.code == code)
					return tmp;
			}
			return Result_Invalid;
		}
	}

	public final short sessionId;
	public final ReconnectResult result;

	public ReconnectAnswer(Command2 cmd) throws ProtocolDataException {
		MessageCrypto.rotateRight(cmd);
		byte[] data = cmd.getData();

		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		try {
			sessionId = bb.getShort();
			result = ReconnectResult.fromCode(bb.getShort());
		} catch (BufferUnderflowException e) {
			// Reports the actual payload length against the four bytes the two shorts need.
			throw new ProtocolDataException(data.length, 4);
		}

	}


	@Override
	public Command2 encode() {
		// Sized for exactly the two shorts written below.
		Command2 cmd = MessageFactory.createWithBuffer(CommandId.CMD_RECONNECT_TO_SESSION_ANSWER, 4);
		ByteBuffer buffer = ByteBuffer.wrap(cmd.getData());
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(sessionId);
		buffer.putShort(result.getCode());
		MessageCrypto.rotateLeft(cmd);
		return cmd;
	}
}
