package app.core;

/**
 * Key of a NamedValue; pushType() is the name the value is sent under.
 */
public interface ValueKey
{
    String pushType();
}
