package app.core;

import java.util.TimerTask;

class RepeatTask extends TimerTask
{
	final SessionCleaner cleaner;

	RepeatTask(SessionCleaner cleaner)
	{
		super();
		this.cleaner = cleaner;
	}

	@Override
	public void run()
	{
		// Runs on the timer's thread, not the UI thread.
		cleaner.dismiss();
	}
}
