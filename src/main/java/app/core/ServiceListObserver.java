/*
 * Reports the list of running services as SystemInfoType.ServiceList. getServiceList takes a
 * one-off snapshot. The monitor built by createMonitor polls ActivityManager every pollIntervalMs
 * and dispatches a fresh list on each tick, without checking for a change. Both ask for at most
 * maxCount services.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;

import com.ixnevan.teamviewerlib.TVApplication;

public class ServiceListObserver extends ToggledObserver
{
  private static int maxCount = 500;
  /**
   * Read when each monitor is constructed, so a new value applies only to monitors created
   * afterwards.
   */
  public static int pollIntervalMs = 10000;

  public ServiceListObserver(AuthCallback callback)
  {
    super(callback, new SystemInfoType[] { SystemInfoType.ServiceList });
  }

  public static TypedValue getServiceList()
  {
    ActivityManager activityManager = (ActivityManager)TVApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    return new DataObjectValue(activityManager.getRunningServices(maxCount));
  }

  @Override
  protected MonitorBase createMonitor()
  {
    return new ServiceListMonitor();
  }

  class ServiceListMonitor extends PeriodicMonitor
  {
    public ServiceListMonitor()
    {
      super(pollIntervalMs);
    }

    @Override
    protected void onTick()
    {
      ActivityManager activityManager = (ActivityManager)TVApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
      ServiceListObserver.this.dispatch(SystemInfoType.ServiceList, new DataObjectValue(activityManager.getRunningServices(maxCount)));
    }
  }
}
