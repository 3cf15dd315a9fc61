/*
 * Defines the command protocol's shared vocabulary: a CommandId enum mapping one-byte wire codes
 * to command kinds, checked exceptions for input that is too short, and a Command2 contract whose
 * encode step yields the packet that data and type are read from. CommandId fills a lookup table
 * once when the class loads, so decoding a code is a bounds check plus an array read. Codes with
 * no constant, and codes at or past LAST_COMMAND, decode to UnkwownCommandType.
 */
package app.core;

public interface Command2 {
	public static enum CommandId {
		UnkwownCommandType(0),
		
		CMD_IDENTIFY(0x0a),
		CMD_REQUESTCONNECT(0xb),
		CMD_DISCONNECT(0xd),
		CMD_TVCONNECTIONFAILED(0xf),
		CMD_VNCDISCONNECT(0xe),
		CMD_PING(0x10),
		CMD_PINGOK(0x11),
		CMD_MASTERCOMMAND(0x12),
		CMD_MASTERRESPONSE(0x13),
		CMD_CHANGECONNECTION(0x14),
		CMD_NOPARTNERCONNECT(0x15),
		CMD_CONNECTTOWAITINGTHREAD(0x16),
		CMD_SESSIONMODE(0x17),
		CMD_REQUESTROUTINGSESSION(0x18),
		CMD_TIMEOUT(0x19),
		CMD_JAVACONNECT(0x1a),
		CMD_KEEPALIVEBEEP(0x1b),
		CMD_REQUESTKEEPALIVE(0x1c),
		CMD_MASTERCOMMAND_ENCRYPTED(0x1d),
		CMD_MASTERRESPONSE_ENCRYPTED(0x1e),
		CMD_REQUESTRECONNECT(0x1f),
		CMD_RECONNECTTOWAITINGTHREAD(0x20),
		CMD_STARTLOGGING(0x21),
		CMD_SERVERAVAILABLE(0x22),
		CMD_KEEPALIVEREQUEST(0x23),
		CMD_OK(0x24),
		CMD_FAILED(0x25),
		CMD_PING_PERFORMANCE(0x26),
		CMD_PING_PERFORMANCE_RESPONSE(0x27),
		CMD_REQUESTKEEPALIVE2(0x28),
		CMD_DISCONNECT_SWITCHEDTOUDP(0x29),
		CMD_SENDMODE_UDP(0x2A),
		CMD_KEEPALIVEREQUEST_ANSWER(0x2B),
		CMD_ROUTE_CMD_TO_CLIENT(0x2C),
		CMD_NEW_MASTERLOGIN(0x2D),
		CMD_BUDDY(0x2E),
		CMD_ACCEPTROUTINGSESSION(0x2F),
		CMD_NEW_MASTERLOGIN_ANSWER(0x30),
		CMD_BUDDY_ENCRYPTED(0x31),
		CMD_REQUESTROUTE_BUDDY(0x32),
		CMD_CONTACT_OTHER_MASTER(0x33),
		CMD_REQUESTROUTE_ENCRYPTED(0x34),
		CMD_ENDSESSION(0x35),
		CMD_SESSIONID(0x36),
		CMD_RECONNECT_TO_SESSION(0x37),
		CMD_RECONNECT_TO_SESSION_ANSWER(0x38),
		CMD_MEETING_CONTROL(0x39),
		CMD_CARRIER_SWITCH(0x3A),
		CMD_MEETING_AUTHENTICATION(0x3B),
		CMD_ROUTERCMD(0x3c),
		CMD_PARTNERRECONNECT(0x3D),
		CMD_CONGESTION_CONTROL(0x3E),
		CMD_ACK(0x3F),
		CMD_BANDWIDTH_TEST(0x40),

		CMD_UDPREQUESTCONNECT(0x46),
		CMD_UDPPING(0x47),
		CMD_UDPREQUESTCONNECT_VPN(0x48),

		CMD_DATA(0x5A),
		CMD_DATA2(0x5B),
		CMD_DATA_ENCRYPTED(0x5C),
		CMD_REQUESTENCRYPTION(0x5D),
		CMD_CONFIRMENCRYPTION(0x5E),
		CMD_ENCRYPTIONREQUESTFAILED(0x5F),
		CMD_REQUESTNOENCRYPTION(0x60),
		CMD_UDPFLOWCONTROL(0x61),
		CMD_DATA3(0x62),
		CMD_DATA3_ENCRYPTED(0x63),

		CMD_DATA3_RESENDPACKETS(0x64),
		CMD_DATA3_ACKPACKET(0x65),
		CMD_AUTH_CHALLENGE(0x66),
		CMD_AUTH_RESPONSE(0x67),
		CMD_AUTH_RESULT(0x68),

		CMD_RIP_MESSAGES(0x69),
		CMD_DATA4(0x6A),

		CMD_DATA_STREAM(0x6B),

		CMD_UDP_HEARTBEAT(0x6C),
		CMD_DATA_DIRECTED(0x6D),
		CMD_UDP_RESENDPACKETS(0x6E),
		CMD_UDP_ACKPACKETS(0x6F),
		CMD_UDP_PROTECTED_CCOMMAND(0x70),
		CMD_UDP_FLUSH_SENDBUFFER(0x71),

		/** not encodable, just to get table sizes */
		LAST_COMMAND(0x72),
		;

		/**
		 * The table length is LAST_COMMAND's code, 0x72 (114), so it covers codes 0 through 113
		 * and LAST_COMMAND itself gets no slot.
		 */
		static private final CommandId[] commandsByCode = new CommandId[LAST_COMMAND.getCodeShort()];

		static {
			// Prefilling every slot makes gaps in the numbering, such as 0x0c or 0x41 to 0x45,
			// decode to UnkwownCommandType rather than null.
			for(int i = 0, a = commandsByCode.length; i < a; i++) {
				commandsByCode[i] = UnkwownCommandType;
			}
			for(CommandId type : CommandId.values()) {
				int code = type.getCodeShort() & 0xffff;
				// This skips LAST_COMMAND, whose code equals the table length and would overrun
				// the array.
				if(code < commandsByCode.length) {
					commandsByCode[code] = type;
				}
			}
		}

		private final byte code;

		private CommandId(int code) {
			// Every code here is below 0x80, so the narrowing cast keeps each one positive.
			this.code = (byte)code;
		}

		final public byte getCodeByte() {
			return code;
		}

		final public short getCodeShort() {
			return code;
		}
	    
		static final public CommandId fromByte(byte typeByte) {
			// Masking reads the byte as 0 to 255: for example (byte)0xF0 becomes 240, fails the
			// bound and yields UnkwownCommandType, while 0x5A gives 90 and maps to CMD_DATA.
			int unsignedByte = typeByte & 0xff;
			if(unsignedByte < (LAST_COMMAND.getCodeShort() & 0xffff)) {
				return commandsByCode[unsignedByte];
			}
			return UnkwownCommandType;
		}
		
		static final public CommandId fromShort(short typeShort) {
			int unsignedShort = typeShort & 0xffff;
			if(unsignedShort < (LAST_COMMAND.getCodeShort() & 0xffff)) {
				return commandsByCode[unsignedShort];
			}
			return UnkwownCommandType;
		}
	}


	public static class CommandException extends Exception {
        /**
         * For example, CommandException(3, 8) carries the message "8 bytes expected but only 3
         * available!".
         */
        public CommandException(int tooShort, int expected) {
            super(expected + " bytes expected but only " + tooShort + " available!");
        }
    }

	public static class ProtocolDataException extends CommandException {
        public ProtocolDataException(int tooShort, int expected) {
            super(tooShort, expected);
        }
    }

	/**
	 * The default methods below cast this result to IncomingPacket, so an implementation returning
	 * anything else makes them throw ClassCastException.
	 */
	public abstract Command2 encode();

	/** The data of the encoded packet; a packet encodes to itself. */
	default byte[] getData() {
		return ((IncomingPacket) encode()).getData();
	}

	/**
	 * Each call runs encode again instead of reusing an earlier result.
	 */
	default CommandId getType() {
		return ((IncomingPacket) encode()).getType();
	}
}
