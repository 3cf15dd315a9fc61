package app.core;

/**
 * Event listener that removes a departed participant's entry, keyed by the event's participant ID,
 * from the audio manager's mute-state map.
 */
class ParticipantRemovedListener implements EventListener {

    final AudioManager2 audioManager;

    ParticipantRemovedListener(AudioManager2 audioManager) {

        this.audioManager = audioManager;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData properties) {
        final long id = properties.getLong(EventKeys.EP_PARTICIPANT_ID);
        audioManager.sourceMuteStates.remove(Long.valueOf(id));
    }

}
