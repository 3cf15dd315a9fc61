package app.core;

/**
 * Interface for classes with a lifecycle state
 */
public interface LifecycleAware
{
  /**
   * the current {@link SessionState}
   */
  public SessionState getState();
  
  public enum SessionState
  {
    undefined,
    setup,
    run,
    teardown,
    teardownpending,
    ended
  }
}
