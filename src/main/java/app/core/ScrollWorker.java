package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.Vector;

/**
 * Sends the queued scroll requests one after another.
 */
class ScrollWorker implements Runnable
{
	final ScrollManager manager;

	ScrollWorker(ScrollManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		// Without a channel nothing is sent, but the worker reference is still cleared at the end.
		ControlChannel channel = manager.inputSink;

		if (null != channel)
		{
			Vector<ScrollRequest> pending = manager.pending;

			if (null != pending)
				while (pending.size() > 0)
				{
					// The request is read first and removed only after it is sent, so it stays at
					// the head of the queue while it is being sent.
					ScrollRequest job = pending.get(0);

					if (job.getDirection() == ScrollManager.ScrollDirection.ScrollUp)
						manager.sendScrollDown(job.getPointX(), job.getPointY(), channel);
					else
						manager.sendScrollUp(job.getPointX(), job.getPointY(), channel);

					pending.remove(0);

					try
					{
						// A 100 ms pause between requests spaces out the scrolls.
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						Logging.error("ScrollManager", "sleeping in scroll worker thread failed");
					}
				}
		}

		// Clearing the reference marks that no worker is running.
		manager.workerThread = null;
	}

}
