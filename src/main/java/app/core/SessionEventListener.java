/*
 * On every event, whatever its type or data, asks AudioManager2 to refresh remote playback, and
 * also local playback and send state while the app is in the foreground.
 */
package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

class SessionEventListener implements EventListener {
    final AudioManager2 owner;

    SessionEventListener(AudioManager2 audioManager) {
        this.owner = audioManager;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData eventData) {
        this.owner.updateRemotePlaybackState();
        if (TVApplication.isInForeground()) {
            this.owner.updatePlaybackState();
            this.owner.updateSendAudioState();
        }

    }
}
