/*
 * Event listener that posts each event's data to a DisplayStateTask on the owning activity's UI
 * thread, where the view work is done.
 */
package app.core;

class DisplayStateEventHandler implements EventListener
{
	final SessionActivity activity;

	DisplayStateEventHandler(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onEvent(EventBus.EventType id, EventData props)
	{
		activity.runOnUiThread(new DisplayStateTask(this, props));
	}
}
