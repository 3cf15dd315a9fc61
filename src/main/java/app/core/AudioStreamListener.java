/*
 * Event listener that restarts the audio manager's stream when an event reports the audio stream
 * type with the enable flag set. Other stream types, and disable events, are ignored.
 */
package app.core;

class AudioStreamListener implements EventListener {

    final AudioManager2 audioManager;

    AudioStreamListener(AudioManager2 audioManager) {

        this.audioManager = audioManager;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData properties) {
        OutgoingStreams.OutgoingStreamType streamType = (OutgoingStreams.OutgoingStreamType) properties.getEnumValue(EventKeys.EP_STREAM_TYPE);
        switch (streamType) {
            case StreamType_Audio:
                if (properties.getBool(EventKeys.EP_STREAM_ENABLE)) {
                    audioManager.restartStream();
                }
                break;
            default:
                break;
        }
    }

}
