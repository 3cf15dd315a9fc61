package app.core;

import java.util.TimerTask;

class UpdateTimerTask extends TimerTask
{
  /**
   *   Constructor. 
   * @param object - buffer that is flushed on every run
   * @param module - owning monitoring module
   */
  UpdateTimerTask( MonitoringModule.MonitorBuffer object, MonitoringModule module )
  {
    super();
    state = object;
    session = module;
  }

  public void run()
  {
    state.flush();
  }

  private final MonitoringModule.MonitorBuffer state;
  private final MonitoringModule session; //unused
}
