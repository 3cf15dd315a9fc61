/*
 * Runnable that asks the owning session activity to recompute its toolbar space each time it runs.
 */
package app.core;

class ActivityRefreshTask implements Runnable
{
	final SessionActivity owner;

	ActivityRefreshTask(SessionActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.updateToolbarSpace();
	}
};
