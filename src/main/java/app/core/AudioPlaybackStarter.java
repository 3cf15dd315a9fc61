/*
 * Reacts to outgoing-stream events. When an event reports the audio stream enabled and the owning
 * audio manager is not already in the PLAYING external state, it starts playback with
 * playAudio(true); other stream types and disable events do nothing.
 */
package app.core;

class AudioPlaybackStarter implements EventListener {

    AudioPlaybackStarter(AudioManager2 host) {
        owner = host;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData data) {
        OutgoingStreams.OutgoingStreamType which = (OutgoingStreams.OutgoingStreamType) data.getEnumValue(EventKeys.EP_STREAM_TYPE);
        switch (which) {
            case StreamType_Audio:
                boolean bEnable = data.getBool(EventKeys.EP_STREAM_ENABLE);
                // As on the first incoming media in handleMMInit, playback starts once.
                if (bEnable && owner.getExternalPlaybackState() != AudioManager2.ExternalPlaybackState.PLAYING) {
                    owner.playAudio(true);
                }
                break;
            default:
                break;
        }
    }

    final AudioManager2 owner;
}
