package app.core;

/**
 * Callback that receives each TVCommand.
 */
public interface CommandHandler
{
    void handle(TVCommand cmd);
}
