/*
 * TimerTask that forwards each timer run to the owning monitor's onTick.
 */
package app.core;

import java.util.TimerTask;

class PeriodicTask extends TimerTask
{
  final PeriodicMonitor monitor;

  PeriodicTask(PeriodicMonitor monitor)
  {
    this.monitor = monitor;
  }

  @Override
  public void run()
  {
    this.monitor.onTick();
  }
}
