package app.core;

/**
 * Keys that name the parameters carried with events. The prefix of each constant groups it by the
 * kind of event that carries it.
 */
public enum EventKeys {

    /**
     * Login State
     */
    EP_MEETING_LOGIN_STATE,

    EP_MEETING_LOGIN_WAITFORUNLOCK,

    /**
     * Display State
     */
    EP_MEETING_DISPLAY_STATE,

    EP_SESSION_CONNECTION_STATE,

    EP_SESSION_CONNECTION_STATE_INFO,

    /**
     * ParticipantId
     */
    EP_PARTICIPANT_ID,

    /**
     *  Timer
     */
    EP_TIMER,

    /** Stream ID
    */
    EP_STREAM_ID,
	
	/**
     * StreamType
     */
    EP_STREAM_TYPE,

	/**
     * Stream Enable/Disable
     */
    EP_STREAM_ENABLE,

    /**
     * SettingType
     */
    EP_MEETING_MEETING_SETTING_TYPE,

    /**
     * SettingValue
     */
    EP_MEETING_MEETING_SETTING_VALUE,

    EP_MEETING_CONFERENCE_DISPLAY_MODE,

    /**
     * Custom Text
     */
    EP_MEETING_CONFERENCE_CUSTOM_TEXT,

    /**
     * PhoneList
     */
    EP_MEETING_CONFERENCE_PHONE_LIST,

    /**
     * Conference Pin
     */
    EP_MEETING_CONFERENCE_CONFERENCE_PIN,

    /**
     * User Pin
     */
    EP_MEETING_CONFERENCE_USER_PIN,

    /**
     * Remote Desktop Id
     */
    EP_MEETING_CONFIRMRECORD_REMOTEDESKTOPID,

    /**
     * Stream Right
     */
    EP_MEETING_STREAM_RIGHT_RIGHT_TYPE,
 
    /** 
     * StreamType
     */
    EP_MEETING_STREAM_RIGHT_STREAM_TYPE,

	/**
	 * The chat keys identify sender and receiver by participant id, and carry the message, its
	 * type and its status.
	 */
	EP_CHAT_SENDER_PARTICIPANT_ID,

	EP_CHAT_RECEIVER_PARTICIPANT_ID,

	EP_CHAT_MESSAGE_TYPE,
	EP_CHAT_MESSAGE,
	/**
	 * Message Status
	 */
	EP_CHAT_STATUS,

    /**
     * Each conference list entry is described by country, country code, DNIS, cost and feature.
     */
    EP_CONFERENCE_LIST_COUNTRY ,
    EP_CONFERENCE_LIST_COUNTRY_CODE ,
    EP_CONFERENCE_LIST_DNIS ,
    EP_CONFERENCE_LIST_COST ,
    EP_CONFERENCE_LIST_FEATURE ,	
	
    EP_CONFERENCE_LIST_SESSION_NUMBER,
    EP_CONFERENCE_CUSTOM_TEXT,
    EP_CONFERENCE_DISPLAY_MODE,

    /*
    * Key
    */
    EP_SETTINGS_KEY ,
	
    /**
     * The RS keys carry info messages with level and icon, the module type, and file transfer
     * progress.
     */
    EP_COMMENT_SESSION_GUID,

    // Message
    EP_RS_INFO_MESSAGE,
    // Level
    EP_RS_INFO_LVL,
    // IconId
    EP_RS_INFO_ICON,

    // Module type
    EP_RS_MODULE_TYPE,

    //Filetrasfer file
    EP_RS_FILETRANSFER_FILE,
    //Filetrasfer action
    EP_RS_FILETRANSFER_ACTION,
    //Filetrasfer overalsize
    EP_RS_FILETRANSFER_OVERALLSIZE,
    //Filetrasfer datasize
    EP_RS_FILETRANSFER_DATASIZE
}
