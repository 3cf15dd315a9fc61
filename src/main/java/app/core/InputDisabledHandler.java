package app.core;

/**
 * Follows remote control being switched on or off: the remote cursor bitmap is the cursor bitmap
 * only while remote control is active, as in MouseController.setBitmap.
 */
class InputDisabledHandler implements EventListener
{
	final MouseController owner;

	InputDisabledHandler(MouseController owner)
	{
		this.owner = owner;
	}

	@Override
	public void onEvent(EventBus.EventType type, EventData data)
	{
		Session session = SessionManager.getCurrentSession();
		if (session != null && session.getRemoteControl() != null)
		{
			owner.remoteCursorBitmap = session.getRemoteControl().isRemoteControlActive() ? owner.cursorBitmap : null;
		}
	}
}
