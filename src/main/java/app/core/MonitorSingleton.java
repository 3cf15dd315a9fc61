/*
 * Keeps a single lazily created ObserverManager instance, built with false, whose Controller is
 * created through ModuleFactory on first request.
 */
package app.core;

public class MonitorSingleton extends ObserverManager
{
  private static MonitorSingleton instance = null;
  private Controller delegate = null;

  private MonitorSingleton()
  {
    super(false);
  }

  public static synchronized ObserverManager getInstance()
  {
    if (instance == null)
      instance = new MonitorSingleton();
    return instance;
  }

  /**
   * Resets the current instance and drops it, so the next getInstance builds a fresh one with a
   * new controller.
   */
  public static synchronized void reset2()
  {
    if (instance != null)
    {
      instance.reset();
      instance.delegate = null;
    }
    instance = null;
  }

  @Override
  protected Controller getMonitorManager()
  {
    if (this.delegate == null)
      this.delegate = ModuleFactory.create();
    return this.delegate;
  }
}
