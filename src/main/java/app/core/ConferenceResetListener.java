package app.core;

class ConferenceResetListener implements EventListener {
    final AudioManager2 audioManager;

    ConferenceResetListener(AudioManager2 audioManager) {

        this.audioManager = audioManager;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData properties) {
        // Pauses the native recorder and players; SessionEventListener restores them on resume.
        audioManager.pauseAudio();
    }
}
