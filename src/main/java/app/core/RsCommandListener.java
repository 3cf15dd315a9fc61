/*
 * Receiver of RS commands. CommandHandler.setSessionHelper calls reset when a different helper
 * replaces it.
 */
package app.core;

public interface RsCommandListener
{
    void reset();
    void handle(RSCommand command);
}
