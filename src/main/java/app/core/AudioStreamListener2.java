package app.core;

class AudioStreamListener2 implements EventListener {

    AudioStreamListener2(AudioManager2 host) {
        owner = host;
    }

    @Override
    public void onEvent(EventHub.EventType eventType, EventData data) {
        OutgoingStreams.OutgoingStreamType which = (OutgoingStreams.OutgoingStreamType) data.getEnumValue(EventKeys.EP_STREAM_TYPE);
        // Only enabling the audio stream has an effect. Disabling it, or any other stream type, is
        // ignored. A null stream type would throw in the switch.
        switch (which) {
            case StreamType_Audio:
                boolean bEnable = data.getBool(EventKeys.EP_STREAM_ENABLE);
                if (bEnable) {
                    AudioManager2.access$900(owner, true);
                }
                break;
            default:
                break;
        }
    }

    final AudioManager2 owner;
}
