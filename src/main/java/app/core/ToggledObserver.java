/*
 * Starts a shared monitor on demand and stops it when no type is wanted. canHandle marks a
 * supported type as active, creating a monitor when there is none or the last one was destroyed,
 * and starting it if needed. handleFlag clears the mark and stops the monitor once no flags remain
 * set. onReset destroys the monitor so that the next canHandle builds a new one.
 */
package app.core;

public abstract class ToggledObserver extends AbstractFlowController
{
  private final Object lock = new Object();
  private MonitorBase monitor = null;

  public ToggledObserver(AuthCallback callback, SystemInfoType[] types)
  {
    super(callback, types);
  }

  protected abstract MonitorBase createMonitor();

  @Override
  public final boolean canHandle(SystemInfoType type)
  {
    // A null or unsupported type returns false, and an already active type returns true without
    // taking the lock.
    if ((type == null) || (!hasFlag(type)))
      return false;
    if (isFlagSet(type))
      return true;
    synchronized (this.lock)
    {
      if ((this.monitor == null) || (this.monitor.isDestroyed()))
        this.monitor = createMonitor();
      // If the subclass supplies no monitor, the type stays inactive and false is returned.
      if (this.monitor == null)
        return false;
      setFlag(type, true);
      if (!this.monitor.isRunning())
        this.monitor.start();
      return true;
    }
  }

  @Override
  public final void handleFlag(SystemInfoType type)
  {
    if ((type == null) || (!hasFlag(type)))
      return;
    if (!isFlagSet(type))
      return;
    synchronized (this.lock)
    {
      setFlag(type, false);
      if ((!anyFlagSet()) && (this.monitor.isRunning()))
        this.monitor.stop();
      return;
    }
  }

  @Override
  protected final void onReset()
  {
    synchronized (this.lock)
    {
      if (this.monitor != null)
        this.monitor.destroy();
      this.monitor = null;
      return;
    }
  }
}
