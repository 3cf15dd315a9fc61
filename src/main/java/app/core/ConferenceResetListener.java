package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

class ConferenceResetListener implements EventListener {
    final AudioManager2 audioManager;

    ConferenceResetListener(AudioManager2 audioManager) {

        this.audioManager = audioManager;
    }

    @Override
    public void onEvent(EventHub.EventType eventType, EventProperties properties) {
        // The quality limit update always runs. The remote audio and tone calls with false happen
        // only when remote audio is enabled.
        audioManager.updateQualityLimit(false);
        if (TVApplication.isRemoteAudioEnabled()) {
            audioManager.enableRemoteAudio(false);
            audioManager.enableTonePlayback(false);
        }
    }
}
