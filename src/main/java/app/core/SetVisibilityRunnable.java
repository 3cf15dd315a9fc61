/*
 * Applies a stored visibility to the owner's widget view when run, and does nothing if that view
 * is null.
 */
package app.core;

class SetVisibilityRunnable implements Runnable
{
	final ToolbarWidget	owner;
	final int visibility;
	
	SetVisibilityRunnable(ToolbarWidget owner, int visibility)
	{
		this.owner = owner;
		this.visibility = visibility;
	}
	
	@Override
	public void run()
	{
		if (this.owner.widgetView != null)
			this.owner.widgetView.setVisibility(this.visibility);
	}
}
