/*
 * A Command3 whose type byte maps to MeetingCommand. The nested factory makes command creation
 * return TVCommand instances, and toString prints the type name with its numeric code.
 */
package app.core;

import java.util.Map;

public class TVCommand extends Command3
{
    public static class TVCommandFactory implements CommandFactory
    {
        @Override
        public Command3 create(byte commandType)
        {
            return new TVCommand(commandType);
        }

        @Override
        public Command3 create(byte commandType, Map<Byte, byte[]> params)
        {
            return new TVCommand(commandType, params);
        }
    }



    public TVCommand(MeetingCommand commandType)
    {
        super(commandType.getCode());
    }

    public TVCommand(byte commandType)
    {
        super(commandType);
    }

    public TVCommand(byte commandType, Map<Byte, byte[]> params)
    {
        super(commandType, params);
    }

    /**
     * Maps the raw command byte through MeetingCommand.fromCode on every call; no value is cached.
     */
    public MeetingCommand initCommandType()
    {
        return MeetingCommand.fromCode(commandByte);
    }

    @Override
    public String toString()
    {
        return "TVCommand cmdtype=" + initCommandType() + "(" + getCommandCode() + ") " + paramsToString();
    }
}
