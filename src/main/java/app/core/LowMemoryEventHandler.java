/*
 * Event listener that posts a LowMemoryWarningTask on the owning activity's UI thread for every
 * event.
 */
package app.core;

class LowMemoryEventHandler implements EventListener
{
	final SessionActivity activity;

	LowMemoryEventHandler(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onEvent(EventBus.EventType id, EventData props)
	{
		activity.runOnUiThread(new LowMemoryWarningTask(this));
	}
}
