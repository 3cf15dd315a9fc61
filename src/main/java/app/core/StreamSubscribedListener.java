/*
 * Listens for outgoing stream subscription events. When a remote support stream is subscribed, it
 * sends a session request with protocol version 2 and feature flags 1, then removes
 * handler.streamListener from the event bus.
 */
package app.core;

class StreamSubscribedListener implements EventListener {

    final RemoteSupportSession handler;

    StreamSubscribedListener(RemoteSupportSession handler)
    {
        this.handler = handler;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData eventData) {

        // Every other event type is ignored.
        if (eventType != EventBus.EventType.EVENT_STREAM_OUT_SUBSCRIBED)
            return;

        OutgoingStreams.OutgoingStreamType streamType = (OutgoingStreams.OutgoingStreamType) eventData.getEnumValue(EventKeys.EP_STREAM_TYPE);

        // Subscriptions to other stream types leave the listener registered and send nothing.
        if (streamType == OutgoingStreams.OutgoingStreamType.StreamType_RemoteSupport) {
            RSCommand command = new RSCommand(RSCommandType.RSCmdRequestSession);
            command.setInt(RSCommandType.ProtocolFeaturesField.ProtocolVersion, 2);
            command.setLong(RSCommandType.ProtocolFeaturesField.FeatureFlags, 1L);

            handler.sendCommand(command);
            // Once the request is sent, the listener held in handler.streamListener is removed, so
            // if that is this listener, later subscriptions do not send another request.
            EventBus.getInstance().removeListener(handler.streamListener);
        }


    }
}
