/*
 * Holds an immutable pair: the status of one authentication step and the command to send next.
 * SrpClientAuthentication.processMessage builds one of these for each call.
 */
package app.core;

public class AuthResult
{
    public enum AuthStatus
    {
        InProgress,
        CancelledOrError,
        Done
    }

    private final AuthStatus    state;
    private final Command3      command;


    public AuthResult(AuthStatus state, DecodedCommand cmd)
    {
        this.state      = state;
        this.command    = cmd;
    }

    public AuthStatus getState()
    {
        return state;
    }


    public Command3 getCommand()
    {
        return command;
    }
}
