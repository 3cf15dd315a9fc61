package app.core;

/**
 * After a reconnect the partner needs the display parameters again, so the next frame takes the
 * full path.
 */
class ZoomResultListener implements EventListener
{
    final ScreenUpdateSender owner;

    ZoomResultListener(ScreenUpdateSender owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(EventBus.EventType type, EventData data)
    {
        owner.displayParamsPending = true;
    }
}
