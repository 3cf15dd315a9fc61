/*
 * A Command3 tagged with an RSCommandType. The copy constructor re-wraps the command byte and
 * params of an existing command, and toString prints the type name with its numeric code.
 */
package app.core;

public class RSCommand extends Command3
{
    public RSCommand(RSCommandType commandType)
    {
        super(commandType.getCode());
    }

    public RSCommand(Command3 cmd)
    {
        super(cmd.commandByte, cmd.params);
    }

    public RSCommandType initCommandType()
    {
        return RSCommandType.fromCode(commandByte);
    }

    @Override
    public String toString()
    {
        return "RSCommand cmdtype=" + initCommandType() + "(" + getCommandCode() + ") " + paramsToString();
    }

}
