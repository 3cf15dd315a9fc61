package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Follows the device log (logcat) and hands each new line to the task until it is asked to stop.
 */
class SystemLogsRunnable implements Runnable
{
	private static final long IDLE_WAIT_MS = 100L;

	final SystemLogsObserver.SystemLogsTask task;

	SystemLogsRunnable(SystemLogsObserver.SystemLogsTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "threadtime" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while (!task.stopRequested)
			{
				if (reader.ready())
				{
					String line = reader.readLine();
					if (line == null)
					{
						break;
					}
					task.onLogLine(line);
				}
				else
				{
					Thread.sleep(IDLE_WAIT_MS);
				}
			}
		}
		catch (IOException e)
		{
			Logging.error("ObserverSystemLogs", "reading the system log failed: " + e.getMessage());
		}
		catch (InterruptedException e)
		{
			Logging.error("ObserverSystemLogs", "interrupted while reading the system log");
		}
		finally
		{
			if (process != null)
			{
				process.destroy();
			}
		}
	}
}
