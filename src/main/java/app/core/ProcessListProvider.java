/*
 * Publishes the device's running app processes as ProcessList system info. The observer creates a
 * ProcessListTask monitor, which on each tick asks ActivityManager through the application context
 * and dispatches the list wrapped in a DataObjectValue.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;

import com.ixnevan.teamviewerlib.TVApplication;

import java.util.List;

public class ProcessListProvider extends ToggledObserver
{
	/**
	 * Tick period read by each task's constructor, so a change affects only tasks created
	 * afterwards.
	 */
	public static int timeoutMillis = 10000;
	
	public ProcessListProvider( AuthCallback dispatcher )
	{
		super( dispatcher, new SystemInfoType[]{ SystemInfoType.ProcessList } );
	}

	@Override
	protected MonitorBase createMonitor()
	{
		return new ProcessListTask();
	}
	
	public static TypedValue queryRunningProcesses()
	{
		ActivityManager manager = (ActivityManager) TVApplication.getInstance().getApplicationContext().getSystemService( Activity.ACTIVITY_SERVICE );
		List<RunningAppProcessInfo> procList = manager.getRunningAppProcesses();

		return new DataObjectValue( procList );
	}
	
	class ProcessListTask extends PeriodicMonitor
	{
		public ProcessListTask()
		{
			super( timeoutMillis );
		}
		
		@Override
		protected void onTick()
		{
			dispatch( SystemInfoType.ProcessList, queryRunningProcesses() );
		}
	}
}
