/*
 * Runs onTick repeatedly while started. The constructor wraps a PeriodicTask that calls onTick in
 * a TimerHelper; onStart schedules it at the current interval and onStop2 cancels it. onDestroy
 * drops both, after which onStart and onStop2 only log an error.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.TimerTask;

public abstract class PeriodicMonitor extends MonitorBase
{
  private long intervalMs = 5000L;
  private TimerHelper timer = null;
  private TimerTask task = new PeriodicTask(this);

  public PeriodicMonitor()
  {
    this.timer = new TimerHelper(this.task);
  }

  public PeriodicMonitor(long interval)
  {
    this();
    setIntervalMs(interval);
  }

  protected abstract void onTick();

  public final long getIntervalMs()
  {
    return this.intervalMs;
  }

  protected final void setIntervalMs(long interval)
  {
    // Intervals below 500 ms are raised to 500, so setIntervalMs(100) stores 500; the default is
    // 5000. A new value is used from the next onStart onward.
    if (interval < 500L)
      interval = 500L;
    this.intervalMs = interval;
  }

  @Override
  protected void onStart()
  {
    TimerHelper helper = this.timer;
    if (helper != null)
    {
      helper.scheduleRepeating(getIntervalMs());
      return;
    }
    Logging.error("PeriodicMonitor", "Timer is null");
  }

  @Override
  protected void onStop2()
  {
    TimerHelper helper = this.timer;
    if (helper != null)
    {
      helper.cancel();
      return;
    }
    Logging.error("PeriodicMonitor", "Timer is null");
  }

  @Override
  protected void onDestroy()
  {
    this.task = null;
    this.timer = null;
  }
}
