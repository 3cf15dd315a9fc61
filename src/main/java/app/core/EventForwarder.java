/*
 * Appends each event and its data to the owner's two queues under one lock, keeping them
 * index-aligned, then posts a message so the handler drains them.
 */
package app.core;

import android.os.Message;

/*
* queues the event and its data, then notifies the handler
*/
class EventForwarder implements EventListener
{
  final UiEventHandler owner;

  EventForwarder(UiEventHandler controlActivity)
  {
    owner = controlActivity;
  }

  @Override
  public void onEvent(EventBus.EventType event, EventData data)
  {
    synchronized (owner.eventQueue)
    {
      owner.eventQueue.add(event);
      owner.paramQueue.add(data);
    }
    Message message = owner.obtainMessage();
    owner.sendMessage(message);
  }
}
