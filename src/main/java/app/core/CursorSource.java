package app.core;

/**
 * Source of the local cursor shape for a MouseController; MouseController only holds and drops it.
 */
interface CursorSource
{
}
