package app.core;

/**
 * Callback that receives each TVCommand.
 */
public interface AuxCommandHandler
{
    void handle(TVCommand cmd);
}
