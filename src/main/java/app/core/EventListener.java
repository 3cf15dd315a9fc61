package app.core;

/**
 * Receives the events it was registered for on the EventBus.
 */
public interface EventListener
{
    public void onEvent(EventBus.EventType type, EventData data);
}
