package app.core;

/**
 * Its class object is the lock that guards the shared array caches of CompactArrayMap.
 */
final class PoolLock
{
    private PoolLock()
    {
    }
}
