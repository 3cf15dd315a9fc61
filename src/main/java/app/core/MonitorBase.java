/*
 * A lifecycle state machine for monitors with three states. Stopped goes to Running through start,
 * Running goes back to Stopped through stop, and Stopped or Running goes to Destroyed through
 * destroy. Each transition changes the state under a private lock and then calls the subclass hook
 * while still holding it. Calls that are invalid in the current state only log a warning.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public abstract class MonitorBase
{
  private final Object lock = new Object();
  /**
   * A new monitor starts out Stopped, so start is the first valid transition.
   */
  private State state = State.Stopped;
  
  public final boolean isDestroyed()
  {
    return this.state == State.Destroyed;
  }
  
  public final boolean isRunning()
  {
    return this.state == State.Running;
  }
  
  protected abstract void onDestroy();
  
  protected abstract void onStart();
  
  protected abstract void onStop2();
  
  public final void start()
  {
    synchronized (this.lock)
    {
      switch (this.state)
      {
      case Running: 
        Logging.warning("TVMonitor", "Trying to start an already running monitor");
        break;
      case Stopped: 
        // The state is set before the hook, so isRunning is already true inside onStart.
        this.state = State.Running;
        onStart();
        break;
      case Destroyed: 
        Logging.warning("TVMonitor", "Trying to start an already destroyed monitor");
        break;
      default: 
        Logging.error("TVMonitor", "Unknown enum value " + this.state);
        // Trips only when assertions are enabled; otherwise only the log entry remains.
        assert false : "Unknown state " + this.state;
        break;
      }
    }
  }
  
  public final void stop()
  {
    synchronized (this.lock)
    {
      switch (this.state)
      {
      case Running: 
        this.state = State.Stopped;
        onStop2();
        break;
      case Stopped: 
        Logging.warning("TVMonitor", "Trying to stop an already stopped monitor");
        break;
      case Destroyed: 
        Logging.warning("TVMonitor", "Trying to stop a destroyed monitor");
        break;
      default: 
        Logging.error("TVMonitor", "Unknown enum value " + this.state);
        assert false : "Unknown state " + this.state;
        break;
      }
    }
  }
  
  public final void destroy()
  {
    synchronized (this.lock)
    {
      switch (this.state)
      {
      case Running: 
        // a running monitor is stopped first, then destroyed
        stop();
      // Running falls through to this case. The nested stop takes the same lock again, which Java
      // monitors allow, so onStop2 runs before onDestroy.
      case Stopped: 
        this.state = State.Destroyed;
        onDestroy();
        break;
      case Destroyed: 
        Logging.warning("TVMonitor", "Trying to destroy an already destroyed monitor");
        break;
      default: 
        Logging.error("TVMonitor", "Unknown enum value " + this.state);
        assert false : "Unknown state " + this.state;
        break;
      }
    }
  }
  
  /**
   * Destroyed is terminal: start, stop and destroy all leave it unchanged.
   */
  enum State
  {
    Running,  Stopped,  Destroyed;
    
    private State() {}
  }
}
