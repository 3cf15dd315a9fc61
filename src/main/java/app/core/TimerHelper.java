package app.core;

import java.util.TimerTask;

/**
 * Runs a Runnable once or repeatedly on a shared timer.
 *
 */

public class TimerHelper
{
	class ScheduledTask extends TimerTask
	{
		private ScheduledTask()
		{
		}

		@Override
		public void run()
		{
			// Checking task under the lock drops a run the timer already started if cancel() got
			// the lock first.
			synchronized (lock)
			{
				if (task == null)
					return;
				// The runnable runs while the lock is held, so schedule() and cancel() on other
				// threads wait until it returns.
				runnable.run();
			}
		}
	}

	private final Runnable runnable;
	private ScheduledTask task = null;
	private final Object lock = new Object();

	public TimerHelper(Runnable r)
	{
		runnable = r;
	}

	/**
	 * Schedule a one shot timer task.
	 *
	 * @param delayMilliseconds the initial delay
	 */
	public final void schedule(long delayMilliseconds)
	{
		synchronized (lock)
		{
			// Any earlier task is cancelled first, so each helper has at most one pending task.
			cancel();
			task = new ScheduledTask();
			ByteEncoder.timer.schedule(task, delayMilliseconds);
		}
	}

	/**
	 * Schedule a repeated timer task.
	 *
	 * @param periodMilliseconds the milliseconds between every repeated run.
	 */
	public final void scheduleRepeating(long periodMilliseconds)
	{
		synchronized (lock)
		{
			cancel();
			task = new ScheduledTask();
			// The first run is immediate (delay 0), then one run every period.
			ByteEncoder.timer.schedule(task, 0, periodMilliseconds);
		}
	}

	/**
	 * Cancel the scheduled task.
	 */
	public final void cancel()
	{
		// Java monitors are reentrant, so schedule() can call this while already holding the lock.
		synchronized (lock)
		{
			if (task != null)
				task.cancel();
			task = null;
			// Removes cancelled tasks from the shared timer's queue.
			ByteEncoder.timer.purge();
		}
	}
}
