/*
 * Reacts to every event bus event, whatever its type or data, by posting a MeetingSessionRunnable
 * for this handler to the main dispatch target.
 */
package app.core;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentSessionInfo;

public class SessionInfoHandler implements EventListener {

    //Variables

    final MeetingFragmentSessionInfo info;

    //Constructors

    public SessionInfoHandler(MeetingFragmentSessionInfo _info) {
        info = _info;
    }

    //Methods

    @Override
    public void onEvent(final EventBus.EventType eventType, final EventData eventData) {
        DispatchTarget.MAIN.dispatch(new MeetingSessionRunnable(this));
    }
}
