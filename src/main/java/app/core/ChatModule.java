package app.core;

import app.core.ParticipantList.EntryType;
import app.core.OutgoingStreams.OutgoingStreamType;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

//==============================================================================
/**
 * The ChatModule class handles incoming chat messages and notifies listeners
 * about them through the EventBus. Messages to be sent are picked up by a
 * listener registered on the EventBus.
 *
 */
public class ChatModule extends RsModule {
    //==========================================================================
    /**
     * Constructor
     *
     * Initializes the base class for the Chat module type.
     */
    public ChatModule(){
        // The send handler is created once here and registered or removed on every start and stop.
        super(ModuleType.Chat, 1L);
        this.messageListener = new ChatSendHandler(this);
    }

    //==========================================================================
    // Data members
    //==========================================================================
    private EventListener messageListener;

    //==========================================================================
    /**
     * Adds the send listener to the event bus.
     */
    @Override
    protected boolean onStart() {
        // Start succeeds only if the listener could be registered.
        return EventBus.getInstance().addListener(this.messageListener, EventBus.EventType.EVENT_CHAT_SEND_MESSAGE);
    }

    //==========================================================================
    /**
     * Removes the listener from the event bus and cancels notification 4.
     */
    @Override
    protected boolean onStop() {
        // A failed removal is only logged; stop always reports success.
        if(!EventBus.getInstance().removeListener(this.messageListener))
            Logging.error("ModuleChat", "unregister listener failed!");

        TVApplication.getInstance().cancelNotification(4);
        return true;
    }

    //==========================================================================
    /**
     * Sets the RS chat stream type.
     */
    @Override
    protected boolean onInitialize() {
        this.setStreamType(OutgoingStreamType.StreamType_RS_Chat);
        return true;
    }

    //==========================================================================
    /**
     * Filters for chat messages and fires the according event type to notify
     * listeners and UI components about a new chat message.
     */
    @Override
    public boolean handleTvCommand(DecodedCommand cmd) {
        // Non-chat commands return false so another handler can take them.
        if (cmd.initCommandType() != TVCommandType.TVCmdChat)
            return false;

        // get text from command:
        String text = "";
        // A missing message leaves the text empty, but the event is still fired.
        Command3.StringParam messageResult = cmd.getNullTerminatedString(TVCommandType.ChatField.Message);
        if(messageResult.length > 0)
            text = messageResult.value;
        else
            Logging.error("ModuleChat", "processCommand: message missing");

        // get entry type:
        EntryType type = EntryType.ENTRY_UNDEFINED;
        // A missing type is not logged and leaves ENTRY_UNDEFINED.
        Command3.IntParam typeResult = cmd.getInt(TVCommandType.ChatField.MessageType);
        if(typeResult.length > 0)
            type = EntryType.fromValue(typeResult.value);

        // get sender ID:
        SessionKey partnerId = SessionKey.EMPTY;
        // A missing sender leaves SessionKey.EMPTY, and its bytes are sent on as the sender id.
        Command3.BytesParam senderIdResult = cmd.getBytes(Command3.ParamId.SenderParticipantID);
        if(senderIdResult.length > 0)
            partnerId = SessionKey.fromBytes(senderIdResult.value);
        else
            Logging.error("ModuleChat", "processCommand: sender missing");

        // notify listeners about the received message:
        EventData data = new EventData();
        data.setByteArray(EventKeys.EP_CHAT_SENDER_PARTICIPANT_ID, partnerId.toBytes());
        data.setInt(EventKeys.EP_CHAT_MESSAGE_TYPE, type.getValue());
        data.setString(EventKeys.EP_CHAT_MESSAGE, text);
        // Listeners are notified even when fields are missing, and the command counts as handled.
        EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_CHAT_MESSAGE_RECEIVED, data);
        return true;
    }

    //==========================================================================
    /**
     * Handles rs commands through the module base class
     */
    @Override
    public boolean handleRsCommand(RSCommand cmd){
        // Behaves the same as returning the base class result directly.
        if(super.handleRsCommand(cmd)) return true;
        return false;
    }
}
