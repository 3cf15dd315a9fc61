package app.core;

class AudioStreamListener implements EventListener {

    final AudioManager2 audioManager;

    AudioStreamListener(AudioManager2 audioManager) {

        this.audioManager = audioManager;
    }

    @Override
    public void onEvent(EventHub.EventType eventType, EventProperties properties) {
        MediaStream.StreamType streamType = (MediaStream.StreamType) properties.getEnumValue(EventParam.EP_STREAM_TYPE);
        // Only audio streams being enabled restart the stream. Disabling and other stream types
        // are ignored. A null type would throw NullPointerException.
        switch (streamType) {
            case StreamType_Audio:
                if (properties.getBool(EventParam.EP_STREAM_ENABLE)) {
                    audioManager.restartStream();
                }
                break;
            default:
                break;
        }
    }

}
