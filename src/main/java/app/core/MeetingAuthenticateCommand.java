/*
 * Command3 subclass whose command code maps to a ConferenceMessage; the nested factory builds
 * instances from a code, with or without a parameter map, for code that works with
 * Command3.CommandFactory.
 */
package app.core;

import java.util.Map;

public class MeetingAuthenticateCommand extends Command3 {
    public MeetingAuthenticateCommand(ConferenceMessage cmdType) {
        super(cmdType.getCode());
    }

    public MeetingAuthenticateCommand(byte commandCode) {
        super(commandCode);
    }

    public MeetingAuthenticateCommand(byte commandCode, Map<Byte, byte[]> params) {
        super(commandCode, params);
    }

    /**
     * Maps the stored command byte back to a ConferenceMessage through fromCode; toString prints
     * it next to the raw code.
     */
    public ConferenceMessage initCommandType() {
        return ConferenceMessage.fromCode(commandByte);
    }

    @Override
    public String toString() {
        return "MeetingAuthenticateCommand cmdtype=" + this.initCommandType() + "(" + getCommandCode() + ") " + paramsToString();
    }

    public static class CommandFactory implements Command3.CommandFactory {
        public CommandFactory() {
        }

        @Override
        public Command3 create(byte commandCode) {
            return new MeetingAuthenticateCommand(commandCode);
        }

        @Override
        public Command3 create(byte commandCode, Map<Byte, byte[]> params) {
            return new MeetingAuthenticateCommand(commandCode, params);
        }
    }
}
