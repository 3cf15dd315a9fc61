package app.core;

/**
 * Sends RSCommands to the remote support partner. A queued command stays pending until its
 * response arrives.
 */
public interface RsCommandSender
{
    void sendRsCommand(RSCommand rsCommand);
    void sendRsCommandQueued(RSCommand rsCommand);
}
