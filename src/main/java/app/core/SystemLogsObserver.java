package app.core;

import com.ixnevan.corelib.logging.Logging;

class SystemLogsObserver extends ToggledObserver
{	
	boolean started = false;
	
	public SystemLogsObserver(final AuthCallback callback)
	{
		super(callback, new SystemInfoType[] {SystemInfoType.SystemLogs} );
	}
	
	@Override
	protected MonitorBase createMonitor()
	{
		return new SystemLogsTask();
	}

	//---------------------------------------------------
	// internals
	//---------------------------------------------------
	class SystemLogsTask extends AbstractSessionBase
	{
		/**
		 * Volatile because the worker thread started in onStart reads it while another thread sets
		 * it.
		 */
		volatile boolean stopRequested = false;
		 
		private Thread thread = null;
		private Runnable runnable = new SystemLogsRunnable(this);
		
		private SystemLogsTask()
		{
		}
		
		//---------------------------------------------------
		// overrides
		//---------------------------------------------------
		@Override
		protected void onDestroy()
		{
			
		}

		void onLogLine(String line)
		{
			dispatch(SystemInfoType.SystemLogs, new StringValue(line));
		}
		
		@Override
		protected void onStart()
		{
			// Reset so the task can be started again after a stop.
			stopRequested = false;
			thread = new Thread(runnable, "ObserverSystemLogs");
			thread.start();
		}

		@Override
		protected void onStop2()
		{
			stopRequested = true;

			try
			{
				// Waits at most 500 ms. The reference is dropped even if the thread is still
				// running.
				thread.join(500);
			}
			catch (InterruptedException e)
			{
				Logging.error("ObserverSystemLogs", "InterruptedException in onStop()");
			}
			
			thread = null;
		}
	}
}
