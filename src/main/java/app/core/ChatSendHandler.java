package app.core;

/**
 * Turns a chat request event into a chat command on the default chat stream and always fires a
 * status event. The status carries the boolean result of sendCommand.
 */
class ChatSendHandler implements EventListener {
    final ChatModule chatSender;

    ChatSendHandler(ChatModule sender) {
        chatSender = sender;
    }

    @Override
    public void onEvent(EventBus.EventType eventType, EventData data)
    {
        int msgType = data.getInt(EventKeys.EP_CHAT_MESSAGE_TYPE);
        String msg = data.getString(EventKeys.EP_CHAT_MESSAGE);
        DecodedCommand command = new DecodedCommand(TVCommandType.TVCmdChat, OutgoingStreams.KnownStreamType.DefaultStream_Chat);
        command.setNullTerminatedString(TVCommandType.ChatField.Message, msg);
        command.setInt(TVCommandType.ChatField.MessageType, msgType);
        boolean send = chatSender.sendTvCommand(command);
        EventData sendData = new EventData();
        sendData.setBool(EventKeys.EP_CHAT_STATUS, send);
        EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_CHAT_SENDING_STATUS, sendData);
    }
}
