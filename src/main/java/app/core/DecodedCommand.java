package app.core;

import java.util.Map;

/**
 * Command3 whose command byte is read through TVCommandType. Most constructors also pick the outgoing
 * stream by setting the KnownStream parameter.
 */
public class DecodedCommand extends Command3 {
    /**
     * Lets generic decoding build DecodedCommand instances from a raw command byte, optionally
     * with already-parsed parameters.
     */
    public static class TVCommandFactory implements CommandFactory {
        @Override
        public Command3 create(byte commandId) {
            return new DecodedCommand(commandId);
        }

        @Override
        public Command3 create(byte commandId, Map<Byte, byte[]> params) {
            return new DecodedCommand(commandId, params);
        }
    }

    public DecodedCommand(TVCommandType commandId, OutgoingStreams.KnownStreamType stream) {
        super(commandId.getCode());
        // The stream is stored as its index in the KnownStream parameter, not as the enum itself.
        setInt(ParamId.KnownStream, stream.getIndex());
    }

    public DecodedCommand(TVCommandType commandId, SessionKey target) {
        // Commands aimed at one participant always go on PrivateStream, and the target key travels
        // in TargetParticipantID.
        this(commandId, OutgoingStreams.KnownStreamType.PrivateStream);
        setBytes(ParamId.TargetParticipantID, target.toBytes());
    }

    public DecodedCommand(FileTransferCommand commandId, SessionKey target) {
        super(commandId.getCode());
        // File transfer commands use DefaultStream_File in place of the Misc stream.
        setInt(ParamId.KnownStream, OutgoingStreams.KnownStreamType.DefaultStream_File.getIndex());
        setBytes(ParamId.TargetParticipantID, target.toBytes());
    }

    public DecodedCommand(TVCommandType commandId) {
        // Without an explicit stream or target, TVCommandType commands default to DefaultStream_Misc.
        this(commandId, OutgoingStreams.KnownStreamType.DefaultStream_Misc);
    }

    public DecodedCommand(Command3 other) {
        // Rewraps another command with the same command byte and params, so it can be read through
        // TVCommandType.
        super(other.commandByte, other.params);
    }

    /**
     * Sets no stream parameter. It is reached only through the factory, for bytes that arrive
     * already encoded.
     */
    private DecodedCommand(byte commandCode) {
        super(commandCode);
    }

    public DecodedCommand(byte commandCode, Map<Byte, byte[]> params) {
        super(commandCode, params);
    }

    public TVCommandType initCommandType() {
        // The result follows TVCommandType.fromCode for the stored byte, including that method's
        // handling of unknown codes.
        return TVCommandType.fromCode(commandByte);
    }

    public byte getCommandCode() {
        return commandByte;
    }

    @Override
    public String toString() {
        // Prints the decoded type name followed by the raw command id, so an unknown code can
        // still be identified.
        return "TVCommand cmdtype=" + initCommandType() +
                "(" + (int) getCommandCode() +
                ") " + paramsToString();
    }
}
