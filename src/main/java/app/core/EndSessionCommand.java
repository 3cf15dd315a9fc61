/*
 * Tells the peer why a session ends, using a 4-byte little-endian body: a short struct size
 * followed by a short reason code. Decoding rotates the body right, reads both shorts and maps the
 * code through DisconnectReason.fromCode. Encoding writes the struct size and the reason's code,
 * then rotates left.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EndSessionCommand implements Command2 {

    public enum DisconnectReason {
        Reason_Invalid (0),
        Reason_UserDisconnect (1),
        Reason_TVConnectFailed (2),
        Reason_PartnerDisconnected_WithError (3),
        Reason_PartnerDisconnected_OldVersion (4),
        Reason_KeepAliveTimeout (5),
        Reason_SessionTimeout (6),
        Reason_UnspecifiedError (7),
        Reason_LogoffUser (8),
        Reason_ShutdownTeamViewer (9),
        Reason_GoingOffline (10),
        Reason_PlannedDisconnect (11),
        Reason_IPC_Error (12),
        Reason_PartnerDidNotConnectToRouter (13),
        Reason_DisconnectSwitchToUDP (14),
        Reason_DisconnectSwitchToMeeting (15),
        Reason_InvalidMeetingID (16),
        Reason_MeetingAccessDenied (17),
        Reason_ParticipantLicenseLimitReached (18),
        Reason_ParticipantNotGracefullyRemoved (19),
        Reason_MeetingPresenterDisconnect (20),
        Reason_MeetingPresenterTimeout (21),
        Reason_TooMuchDataOnRouter (22),
        Reason_UserDisconnectedByOtherUser (23),
        Reason_EncryptionFailed (24),
        Reason_GUICheckFailed (25),
        Reason_LoginFailed (26),
        Reason_LockedMeetingRejected (27),
        ;

        /**
         * Lookup table indexed by code. It only works while the codes run from 0 to
         * values().length-1 without gaps; a code at or past the length would make the static
         * initializer throw.
         */
        static final DisconnectReason byCode[] = new DisconnectReason[DisconnectReason.values().length];
        
        static {
        	for(DisconnectReason each : DisconnectReason.values()) {
        		byCode[each.code] = each;
        	}
        }
        
        private final short code;
        DisconnectReason(int code) {this.code = (short)code; }
        public short getCode() { return code;}
        public static DisconnectReason fromCode(short code) {
            // Codes outside the table, for example 28 or -1, fall back to Reason_Invalid instead
            // of throwing.
            if (code >= 0 && code < byCode.length) {
                return byCode[code];
            } else {
            	return Reason_Invalid;
            }
        }
    }

    public final short structSize;
    public final DisconnectReason reason;

    public EndSessionCommand(Command2 cmd) throws ProtocolDataException {
        MessageCrypto.rotateRight(cmd);
        byte[] data = cmd.getData();
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            // structSize is kept as sent and is not checked against 4.
            structSize = bb.getShort();
            short reasonCode = bb.getShort();
            this.reason = DisconnectReason.fromCode(reasonCode);
            assert bb.remaining() == 0;
        } catch (BufferUnderflowException e) {
            // A body shorter than 4 bytes underflows and is reported with the expected 2+2.
            throw new ProtocolDataException(data.length, 2+2);
        }
    }

    public EndSessionCommand(DisconnectReason reason) {
       // Locally built commands always announce a 4-byte struct, which matches the body size
       // encode allocates.
       structSize = 4;
       this.reason = reason;
    }

    @Override
    public Command2 encode() {
        Command2 cmd = MessageFactory.createWithBuffer(CommandId.CMD_ENDSESSION, 4);
        ByteBuffer bb = ByteBuffer.wrap(cmd.getData());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(structSize);
        bb.putShort(reason.getCode());
        MessageCrypto.rotateLeft(cmd);
        return cmd;
    }
}
