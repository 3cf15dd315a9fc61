package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import app.core.EventBus.EventType;
import app.core.SessionTypes.StreamType;

import com.ixnevan.corelib.logging.Logging;

import java.util.LinkedList;
import java.util.Queue;

public class UiEventHandler extends Handler{
	
	/**
	 * Receives session and meeting events and dispatches them on the handler's thread.
	 */
	
	public UiEventHandler(){
		super();
		// Field initialisers run after super() and before this body, so listener is already set
		// when it is registered here.
		EventBus bus = EventBus.getInstance();
		bus.addListener(listener, EventType.EVENT_SESSION_CONNECTION_STATE_UPDATE);
		bus.addListener(listener, EventType.EVENT_MEETING_MEETING_SETTINGS_CHANGED);
		bus.addListener(listener, EventType.EVENT_MEETING_MEETING_STREAM_RIGHTS_CHANGED);
		bus.addListener(listener, EventType.EVENT_MEETING_PARTICIPANT_ADDED);
		bus.addListener(listener, EventType.EVENT_MEETING_PARTICIPANT_REMOVED);
		bus.addListener(listener, EventType.EVENT_MEETING_PARTICIPANT_RIGHT_CHANGED);
		bus.addListener(listener, EventType.EVENT_MEETING_PARTICIPANT_ROLE_CHANGED);
		bus.addListener(listener, EventType.EVENT_MEETING_CHAT_MESSAGE_RECEIVED);
		bus.addListener(listener, EventType.EVENT_MEETING_CONFERENCE_LIST_RECEIVED);
		bus.addListener(listener, EventType.EVENT_MEETING_CONFERENCE_SESSION_ID_RECEIVED);
		bus.addListener(listener, EventType.EVENT_MEETING_CONFERENCE_CUSTOM_TEXT_RECEIVED);
		bus.addListener(listener, EventType.EVENT_MEETING_CONFERENCE_DISPLAY_MODE_RECEIVED);
		bus.addListener(listener, EventType.EVENT_SESSION_SHUTDOWN);
		bus.addListener(listener, EventType.EVENT_MEETING_CONFIRM_SESSION_RECORDING_RECEIVED);
	}
	
	/**
	 * Removes this handler's one listener from the bus. Call it when the handler is no longer
	 * needed, because the constructor registered it.
	 */
	public void unregister(){
		EventBus bus = EventBus.getInstance();
		bus.removeListener(listener);
	}
	
	/**
	 * Queue to pass the event to UI thread of the activity.
	 */
	Queue<EventType> eventQueue = new LinkedList<EventBus.EventType>();
	/**
	 * Both queues are polled together under the eventQueue lock. A producer must add to both in
	 * the same order under that lock, or types get paired with the wrong data.
	 */
	Queue<EventData> paramQueue = new LinkedList<EventData>();
	
	private EventListener listener = new EventForwarder(this);
	
	/**
	 * Takes the next enqueued event and its data and dispatches them.
	 */
	@Override
	public void handleMessage(Message msg) {
		
		EventType type = null;
		EventData data = null;
		// Each message takes at most one type/data pair. The message content itself is not used.
		synchronized (eventQueue) {
			type=eventQueue.poll();
			data=paramQueue.poll();	
		}
		// If either queue was empty, nothing is dispatched and the event is only logged.
		if(type != null && data != null){
			dispatchEvent(type, data);
		}else{
			Logging.error("UIEventHandler", "handleMessage: queue was empty");
			
		}
		super.handleMessage(msg);
	}

	/**
	 * Dispatches an event to the matching handler.
	 * 
	 * @param type of the event that was forwarded
	 * @param data data of the event
	 */
	private void dispatchEvent(EventType type, EventData data) {
		
		switch(type){
		case EVENT_SESSION_CONNECTION_STATE_UPDATE: onSessionConnectionState(data); break;
		case EVENT_MEETING_MEETING_SETTINGS_CHANGED: onMeetingSettingsChanged(data); break;
		case EVENT_MEETING_MEETING_STREAM_RIGHTS_CHANGED: onStreamRightsChanged(data); break;
		case EVENT_MEETING_CHAT_MESSAGE_RECEIVED: onChatMessage(data); break;
		case EVENT_MEETING_CONFERENCE_LIST_RECEIVED:
		case EVENT_MEETING_CONFERENCE_SESSION_ID_RECEIVED:
		case EVENT_MEETING_CONFERENCE_CUSTOM_TEXT_RECEIVED:
		case EVENT_MEETING_CONFERENCE_DISPLAY_MODE_RECEIVED:onConferenceEvent(type, data); break;
		case EVENT_MEETING_PARTICIPANT_ADDED:
		case EVENT_MEETING_PARTICIPANT_REMOVED:
		case EVENT_MEETING_PARTICIPANT_RIGHT_CHANGED:
		case EVENT_MEETING_PARTICIPANT_ROLE_CHANGED:onParticipantEvent(type, data); break;
		// This type is accepted but has no effect here.
		case EVENT_AUDIO_NEW_INCOMING_AUDIO: break;
		case EVENT_SESSION_SHUTDOWN: onSessionShutdown();break;
		case EVENT_MEETING_CONFIRM_SESSION_RECORDING_RECEIVED:onConfirmSessionRecording(data); break;
		// Any type without a case, including ones registered later without a handler, is logged
		// and dropped.
		default: Logging.error("UIEventHandler", "excuteEvent: no handler for "+type);
		
		}
		
	}

	private void onSessionShutdown() {
		MeetingManager.getInstance().onSessionShutdown();
		
	}

	private void onSessionConnectionState(EventData data) {
		MeetingActivityManager.getInstance().onSessionEvent(data);
	}

	/**
	 * Passes the remote desktop ID of a recording confirmation request to the current
	 * session activity.
	 * 
	 * @param data contains the remote desktop ID
	 */
	private void onConfirmSessionRecording(EventData data) {
		Activity activity = ActivityTracker.getInstance().getActivity();
		
		// Only a SessionActivity can ask for the recording confirmation. Otherwise the request is
		// logged and not retried.
		if(activity!=null&&activity instanceof SessionActivity){
			SessionActivity sa = (SessionActivity) activity;
			String remoteDesktopID = data.getString(EventKeys.EP_MEETING_CONFIRMRECORD_REMOTEDESKTOPID);
			sa.askRecordingConfirmation(remoteDesktopID);
			
		}else{
			Logging.error("UIEventHandler", "handleConfirmSessionRecording: current session not a sessionactivity");
		}
		
		
		
	}

	/**
	 * This handles the addition, removal or modifying of a participant within the meeting.
	 * 
	 * @param type identifies which event was forwarded
	 * @param data data of the event
	 */
	private void onParticipantEvent(EventType type, EventData data) {
		

		SessionListeners mm = SessionListeners.getInstance();
		
		// Participant events that arrive before SessionListeners is ready are logged and dropped,
		// not kept for later.
		if(mm.isReady()){
			mm.handleParticipantEvent(type, data);
		}else{
			Logging.info("UIEventHandler", "handleEventMeetingParticipant: not ready");
		}
		
	}

	/**
	 * Forwards an incoming chat message.
	 * @param data data of the event
	 */
	private void onChatMessage(EventData data) {
		SessionListeners.getInstance().handleChatReceived(data);
		
	}

	
	/**
	 * Forwards an incoming event concerning a conference call.
	 * @param type identifies the event
	 * @param data data of the event
	 */
	private void onConferenceEvent(EventType type, EventData data) {
		SessionListeners.getInstance().handleConferenceEvent(type, data);
		
	}
	
	/**
	 * Forwards a meeting settings change.
	 */
	private void onMeetingSettingsChanged(EventData data) {

		SessionListeners mm = SessionListeners.getInstance();
		
		// Settings changes that arrive before SessionListeners is ready are logged and dropped.
		if(mm.isReady()){
			mm.handleMeetingSettingChanged(data);
		}else{
			Logging.info("UIEventHandler", "handleEventMeetingSettingUpdate: not ready");
		}	
	}
	
	/**
	 * Forwards a stream rights change.
	 * 
	 * @param data contains the right type and the stream type
	 */
	private void onStreamRightsChanged(EventData data) {
		int right = data.getInt(EventKeys.EP_MEETING_STREAM_RIGHT_RIGHT_TYPE);
		// The stored enum value must be a StreamType, or the cast throws ClassCastException.
		StreamType stream = (StreamType) data.getEnumValue(EventKeys.EP_MEETING_STREAM_RIGHT_STREAM_TYPE);
		SessionListeners.getInstance().handleStreamRightsChanged(stream, right);
	}
	
}
