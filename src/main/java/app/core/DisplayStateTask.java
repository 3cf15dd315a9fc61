/*
 * Runs on the UI thread and turns the meeting display state from the event data into waiting-room
 * visibility: Run hides it, Stop shows it, and Pause leaves it as it is.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class DisplayStateTask implements Runnable
{
	final DisplayStateEventHandler owner;
	final EventData eventData;

	DisplayStateTask(DisplayStateEventHandler owner, EventData eventData)
	{
		this.owner = owner;
		this.eventData = eventData;
	}

	@Override
	public void run()
	{
		// If getEnumValue returns null, the switch throws NullPointerException.
		TVCommandType.DisplayStateField.DisplayState displayState = (TVCommandType.DisplayStateField.DisplayState) eventData.getEnumValue(EventKeys.EP_MEETING_DISPLAY_STATE);
		switch (displayState)
		{
		case State_Pause:
			break;
		case State_Run:
			owner.activity.showWaitingRoom(false);
			break;
		case State_Stop:
			owner.activity.showWaitingRoom(true);
			break;
		// Other values are logged; the assert fires only when assertions are enabled.
		default:
			Logging.error("SessionActivity", "unknown display state");
			assert false : "unknown display state " + displayState;
		}
	}
};
