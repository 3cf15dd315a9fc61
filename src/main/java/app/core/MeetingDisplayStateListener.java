package app.core;

class MeetingDisplayStateListener implements EventListener
{
    final MeetingSession meetingSession;

    MeetingDisplayStateListener(MeetingSession meetingSession)
    {
        this.meetingSession = meetingSession;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData eventData)
    {
        // The display state moves to State_Stop and a change event fires once no presenter is left;
        // otherwise the event is ignored.
        if (FileTransferManager.getInstance().getParticipantIdsByType(ParticipantFlags.ParticipantType.ParticipantType_PRESENTER).isEmpty())
        {
            meetingSession.displayState = TVCommandType.DisplayStateField.DisplayState.State_Stop;
            EventData displayStateData = new EventData();
            displayStateData.setEnumValue(EventKeys.EP_MEETING_DISPLAY_STATE, meetingSession.displayState);
            EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_MEETING_DISPLAY_STATE_CHANGE, displayStateData);
        }
    }
}
