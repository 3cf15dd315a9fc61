package app.core;

/**
 * Switch for verbose fragment logging.
 */
final class FragmentDebug
{
    static boolean enabled = false;
}
