/*
 * Maps symbolic names to int resource identifiers, grouped into three nested holder classes for
 * strings, drawables and dimensions, so other code can refer to an entry by name instead of by its
 * raw number. Nothing here computes anything: each field is a public static final int that callers
 * read directly. Some String fields get their value in the declaration and are compile-time
 * constants. The other String fields, and every field in the other two holders, are blank finals
 * filled in by that holder's static initializer, which runs on the first read of one of them.
 */
package app.core;

/**
 * Has no fields or methods of its own and only scopes the three holders. A reference therefore
 * reads as Resources2.Strings.ok, and the same short name could exist in more than one holder
 * without clashing.
 */
public final class Resources2 {

	/**
	 * Holds identifiers for text entries, from app_name (2131165184) at the low end to
	 * IDS_LOCKED_MEETING_REJECTED (2131165829) at the high end, apart from the ranges in Drawables
	 * and Dimens. Declarations are listed by name in character-code order, so uppercase names
	 * precede lowercase ones and numeric suffixes sort as text. Value order is unrelated to this
	 * listing, which is why neighbours such as DemoInfo5 (2131165709) and DemoInfoText
	 * (2131165708) run backwards.
	 */
	public static final class Strings {
		/**
		 * A field with its value in the declaration is a compile-time constant. javac copies
		 * 2131165754 into every class that reads it, and such a read does not initialize Strings.
		 * A changed number therefore reaches a caller only when that caller is recompiled as well.
		 */
		public static final int ActivityNotFoundException = 2131165754;
		/**
		 * DemoInfoText (2131165708), DemoInfo5 (2131165709) and next (2131165710) are consecutive
		 * values even though their declarations are far apart. The number, not the position in
		 * this list, identifies the entry.
		 */
		public static final int DemoInfo5 = 2131165709;
		public static final int DemoInfoText = 2131165708;
		/**
		 * Declared without a value, this is a blank final that must be assigned exactly once in
		 * the static block below, or compilation fails. It is not a constant expression, so it
		 * cannot serve as a switch case label or an annotation argument. The first read of it
		 * initializes Strings, which runs every assignment in that block.
		 */
		public static final int IDS_AUTH_RETRY;
		public static final int IDS_AUTH_RETRY_DYN_OR_FIXED_PWD;
		public static final int IDS_AUTH_RETRY_PRES_PWD;
		/**
		 * The series is numbered 1 to 66 with no gap, and its values are consecutive:
		 * IDS_BUDDY_SERVERERROR_n equals 2131165513 + n. So _1 is 2131165514, _10 is 2131165523
		 * and _66 is 2131165579. Because the names are sorted as text, _10 to _19 are declared
		 * between _1 and _2.
		 */
		public static final int IDS_BUDDY_SERVERERROR_1;
		public static final int IDS_BUDDY_SERVERERROR_10;
		public static final int IDS_BUDDY_SERVERERROR_11;
		public static final int IDS_BUDDY_SERVERERROR_12;
		public static final int IDS_BUDDY_SERVERERROR_13;
		public static final int IDS_BUDDY_SERVERERROR_14;
		public static final int IDS_BUDDY_SERVERERROR_15;
		public static final int IDS_BUDDY_SERVERERROR_16;
		public static final int IDS_BUDDY_SERVERERROR_17;
		public static final int IDS_BUDDY_SERVERERROR_18;
		public static final int IDS_BUDDY_SERVERERROR_19;
		public static final int IDS_BUDDY_SERVERERROR_2;
		public static final int IDS_BUDDY_SERVERERROR_20;
		public static final int IDS_BUDDY_SERVERERROR_21;
		public static final int IDS_BUDDY_SERVERERROR_22;
		public static final int IDS_BUDDY_SERVERERROR_23;
		public static final int IDS_BUDDY_SERVERERROR_24;
		public static final int IDS_BUDDY_SERVERERROR_25;
		public static final int IDS_BUDDY_SERVERERROR_26;
		public static final int IDS_BUDDY_SERVERERROR_27;
		public static final int IDS_BUDDY_SERVERERROR_28;
		public static final int IDS_BUDDY_SERVERERROR_29;
		public static final int IDS_BUDDY_SERVERERROR_3;
		public static final int IDS_BUDDY_SERVERERROR_30;
		public static final int IDS_BUDDY_SERVERERROR_31;
		public static final int IDS_BUDDY_SERVERERROR_32;
		public static final int IDS_BUDDY_SERVERERROR_33;
		public static final int IDS_BUDDY_SERVERERROR_34;
		public static final int IDS_BUDDY_SERVERERROR_35;
		public static final int IDS_BUDDY_SERVERERROR_36;
		public static final int IDS_BUDDY_SERVERERROR_37;
		public static final int IDS_BUDDY_SERVERERROR_38;
		public static final int IDS_BUDDY_SERVERERROR_39;
		public static final int IDS_BUDDY_SERVERERROR_4;
		public static final int IDS_BUDDY_SERVERERROR_40;
		public static final int IDS_BUDDY_SERVERERROR_41;
		public static final int IDS_BUDDY_SERVERERROR_42;
		public static final int IDS_BUDDY_SERVERERROR_43;
		public static final int IDS_BUDDY_SERVERERROR_44;
		public static final int IDS_BUDDY_SERVERERROR_45;
		public static final int IDS_BUDDY_SERVERERROR_46;
		public static final int IDS_BUDDY_SERVERERROR_47;
		public static final int IDS_BUDDY_SERVERERROR_48;
		public static final int IDS_BUDDY_SERVERERROR_49;
		public static final int IDS_BUDDY_SERVERERROR_5;
		public static final int IDS_BUDDY_SERVERERROR_50;
		public static final int IDS_BUDDY_SERVERERROR_51;
		public static final int IDS_BUDDY_SERVERERROR_52;
		public static final int IDS_BUDDY_SERVERERROR_53;
		public static final int IDS_BUDDY_SERVERERROR_54;
		public static final int IDS_BUDDY_SERVERERROR_55;
		public static final int IDS_BUDDY_SERVERERROR_56;
		public static final int IDS_BUDDY_SERVERERROR_57;
		public static final int IDS_BUDDY_SERVERERROR_58;
		public static final int IDS_BUDDY_SERVERERROR_59;
		public static final int IDS_BUDDY_SERVERERROR_6;
		public static final int IDS_BUDDY_SERVERERROR_60;
		public static final int IDS_BUDDY_SERVERERROR_61;
		public static final int IDS_BUDDY_SERVERERROR_62;
		/**
		 * This is the only member of the series with its value in the declaration, so it is
		 * inlined while _62 and _64 are read at runtime. Its 2131165576 still fits 2131165513 +
		 * 63. It has no assignment in the static block, because a final that already has an
		 * initializer cannot be assigned again.
		 */
		public static final int IDS_BUDDY_SERVERERROR_63 = 2131165576;
		public static final int IDS_BUDDY_SERVERERROR_64;
		public static final int IDS_BUDDY_SERVERERROR_65;
		public static final int IDS_BUDDY_SERVERERROR_66;
		public static final int IDS_BUDDY_SERVERERROR_7;
		public static final int IDS_BUDDY_SERVERERROR_8;
		public static final int IDS_BUDDY_SERVERERROR_9;
		/**
		 * IDS_COMMERCIAL_TITLE (2131165450), IDS_COMMERCIAL_DETECTED (2131165451),
		 * IDS_COMMERCIAL_SUSPECTED (2131165452), IDS_NONCOMMERCIAL_TITLE (2131165453) and
		 * IDS_NONCOMMERCIAL (2131165454) form one consecutive run. Each title value sits just
		 * below its text.
		 */
		public static final int IDS_COMMERCIAL_DETECTED = 2131165451;
		public static final int IDS_COMMERCIAL_SUSPECTED = 2131165452;
		public static final int IDS_COMMERCIAL_TITLE = 2131165450;
		/**
		 * These three get 2131165825, 2131165824 and 2131165826 in the static block. Together with
		 * IDS_STATUS_MOBILE_LICENSE_REQUIRED (2131165823), IDS_YOU_GOT_KICKED (2131165827),
		 * IDS_WAITING_ROOM_INFO_MEETING_LOCKED (2131165828) and IDS_LOCKED_MEETING_REJECTED
		 * (2131165829), they fill the top of the string range.
		 */
		public static final int IDS_INCOMING_BLOCKED_DUE_MEETING;
		public static final int IDS_INCOMING_BLOCKED_DUE_MULTIPLE_CONNECTIONS;
		public static final int IDS_INCOMING_BLOCKED_DUE_REMOTECONTROL;
		/**
		 * The license activation names take 2131165711 to 2131165720 without a gap. Their value
		 * order is CONNECTION_ERROR, WRONGVERSION, INVALID, EXPIREDCLIENT, EXPIRED, SAMEID,
		 * ACTIVATED_OK, ACTIVATED_OK_SHOW_MOVES, MOVE, MOVE_CAPTION, which differs from the name
		 * order used here.
		 */
		public static final int IDS_LICENSE_ACTIVATED_OK = 2131165717;
		public static final int IDS_LICENSE_ACTIVATED_OK_SHOW_MOVES = 2131165718;
		public static final int IDS_LICENSE_ACTIVATE_CONNECTION_ERROR = 2131165711;
		public static final int IDS_LICENSE_ACTIVATE_EXPIRED = 2131165715;
		public static final int IDS_LICENSE_ACTIVATE_EXPIREDCLIENT = 2131165714;
		public static final int IDS_LICENSE_ACTIVATE_INVALID = 2131165713;
		public static final int IDS_LICENSE_ACTIVATE_MOVE = 2131165719;
		public static final int IDS_LICENSE_ACTIVATE_MOVE_CAPTION = 2131165720;
		public static final int IDS_LICENSE_ACTIVATE_SAMEID = 2131165716;
		public static final int IDS_LICENSE_ACTIVATE_WRONGVERSION = 2131165712;
		public static final int IDS_LOCKED_MEETING_REJECTED;
		public static final int IDS_NONCOMMERCIAL = 2131165454;
		public static final int IDS_NONCOMMERCIAL_TITLE = 2131165453;
		public static final int IDS_QUICK_ACCESS_REJECTED;
		/**
		 * Static-block values for this area run from NewMajorVersion (2131165455) through
		 * IDS_STATUS_AUTHENTICATION_FAILED (2131165456), BLOCKED, NOINCOMING, NOLANCONNECTION,
		 * BLACKLISTED, IDS_STATUS_INCOMPATIBLE and IDS_QUICK_ACCESS_REJECTED up to
		 * IDS_STATUS_AUTHENTICATIONREJECTED (2131165463). The IDS_STATUS_MSG_NOROUTE group then
		 * continues at 2131165464.
		 */
		public static final int IDS_STATUS_AUTHENTICATIONREJECTED;
		public static final int IDS_STATUS_AUTHENTICATION_BLACKLISTED;
		public static final int IDS_STATUS_AUTHENTICATION_BLOCKED;
		public static final int IDS_STATUS_AUTHENTICATION_FAILED;
		public static final int IDS_STATUS_AUTHENTICATION_NOINCOMING;
		public static final int IDS_STATUS_AUTHENTICATION_NOLANCONNECTION;
		/**
		 * These four are assigned 2131165490 to 2131165493, in the order ConnectToMasterFailed,
		 * ConnectMasterError, ConnectNoRoute, ConnectToOwnID. They are followed directly by the
		 * three IDS_AUTH_RETRY values at 2131165494 to 2131165496, which are declared at the top
		 * of the class. Adjacency in value says nothing about adjacency in the source.
		 */
		public static final int IDS_STATUS_ConnectMasterError;
		public static final int IDS_STATUS_ConnectNoRoute;
		public static final int IDS_STATUS_ConnectToMasterFailed;
		public static final int IDS_STATUS_ConnectToOwnID;
		public static final int IDS_STATUS_INCOMPATIBLE;
		public static final int IDS_STATUS_MOBILE_LICENSE_REQUIRED;
		/**
		 * The 26 IDS_STATUS_MSG_NOROUTE names occupy 2131165464 to 2131165489, one value each with
		 * none skipped. KeepAliveLost is the first (2131165464), LoggedOut the second (2131165465)
		 * and SessionClosed the last (2131165489). All of them are blank finals, so none can be a
		 * case label.
		 */
		public static final int IDS_STATUS_MSG_NOROUTE_CommercialUse;
		public static final int IDS_STATUS_MSG_NOROUTE_ConnectAlreadyJoined;
		public static final int IDS_STATUS_MSG_NOROUTE_ControlIDNotFound;
		public static final int IDS_STATUS_MSG_NOROUTE_DenyIncoming;
		public static final int IDS_STATUS_MSG_NOROUTE_ExcessiveUse;
		public static final int IDS_STATUS_MSG_NOROUTE_FreeRoutersInUse;
		public static final int IDS_STATUS_MSG_NOROUTE_IdNotFound;
		public static final int IDS_STATUS_MSG_NOROUTE_InvalidCustomerID;
		public static final int IDS_STATUS_MSG_NOROUTE_InvalidLicense;
		public static final int IDS_STATUS_MSG_NOROUTE_InvalidSupporterID;
		public static final int IDS_STATUS_MSG_NOROUTE_KeepAliveInactive;
		public static final int IDS_STATUS_MSG_NOROUTE_KeepAliveLost;
		public static final int IDS_STATUS_MSG_NOROUTE_KeepAliveTimeout;
		public static final int IDS_STATUS_MSG_NOROUTE_LicenseBlocked;
		public static final int IDS_STATUS_MSG_NOROUTE_LicenseExpired;
		public static final int IDS_STATUS_MSG_NOROUTE_LoggedOut;
		public static final int IDS_STATUS_MSG_NOROUTE_MeetingIncompatibleVersion;
		public static final int IDS_STATUS_MSG_NOROUTE_NoControlSupport;
		public static final int IDS_STATUS_MSG_NOROUTE_NoMachineAvailable;
		public static final int IDS_STATUS_MSG_NOROUTE_NoServer;
		public static final int IDS_STATUS_MSG_NOROUTE_SessionClosed;
		public static final int IDS_STATUS_MSG_NOROUTE_SessionExpired;
		public static final int IDS_STATUS_MSG_NOROUTE_SessionLimit;
		public static final int IDS_STATUS_MSG_NOROUTE_SmartAccessDenied;
		public static final int IDS_STATUS_MSG_NOROUTE_TimeoutBlock;
		public static final int IDS_STATUS_MSG_NOROUTE_UnknownSupportSessionID;
		/**
		 * The IDS_UIEVENT values run from CTRLEVENTS (2131165701) and STARTMENU_CENTER
		 * (2131165702) to SNAP (2131165707). Unlike most IDS_ names they are compile-time
		 * constants and may appear in switch labels. The value sequence continues into
		 * DemoInfoText at 2131165708.
		 */
		public static final int IDS_UIEVENT_APPSBAR = 2131165703;
		public static final int IDS_UIEVENT_CHARMBAR = 2131165704;
		public static final int IDS_UIEVENT_CTRLEVENTS = 2131165701;
		public static final int IDS_UIEVENT_MOVEMENU = 2131165706;
		public static final int IDS_UIEVENT_SNAP = 2131165707;
		public static final int IDS_UIEVENT_STARTMENU_CENTER = 2131165702;
		public static final int IDS_UIEVENT_SWITCHAPP = 2131165705;
		/**
		 * Its neighbours in value, IDS_YOU_GOT_KICKED (2131165827) and IDS_LOCKED_MEETING_REJECTED
		 * (2131165829), are set in the static block, but this one is a constant. The two kinds mix
		 * freely; only constants are inlined into callers and readable without initializing
		 * Strings.
		 */
		public static final int IDS_WAITING_ROOM_INFO_MEETING_LOCKED = 2131165828;
		public static final int IDS_YOU_GOT_KICKED;
		public static final int NewMajorVersion;
		/**
		 * TutorialStep1Text to TutorialStep4Text hold 2131165367 to 2131165370, so step k has the
		 * value 2131165366 + k; step 3, for example, gives 2131165369. The values just below
		 * belong to accName (2131165364) and the two details_ entries (2131165365, 2131165366).
		 */
		public static final int TutorialStep1Text = 2131165367;
		public static final int TutorialStep2Text = 2131165368;
		public static final int TutorialStep3Text = 2131165369;
		public static final int TutorialStep4Text = 2131165370;
		public static final int accName = 2131165364;
		/**
		 * The action_ names fill 2131165680 to 2131165690, starting with action_Caption, except
		 * action_SelectMachine (2131165513), which sits just before the IDS_BUDDY_SERVERERROR run.
		 * The Block/Allow pair is 2131165682/2131165683 and MonitorOff/MonitorOn is
		 * 2131165684/2131165685. The run continues with closeConnection_Text at 2131165691.
		 */
		public static final int action_BlockRemoteInput_Allow = 2131165683;
		public static final int action_BlockRemoteInput_Block = 2131165682;
		public static final int action_BlockRemoteInput_MonitorOff = 2131165684;
		public static final int action_BlockRemoteInput_MonitorOn = 2131165685;
		public static final int action_Caption = 2131165680;
		public static final int action_ChangeMonitor = 2131165688;
		public static final int action_CtrlAltDel = 2131165686;
		public static final int action_MouseActivated = 2131165689;
		public static final int action_RemoteReboot = 2131165681;
		public static final int action_SelectMachine = 2131165513;
		public static final int action_TouchActivated = 2131165690;
		public static final int action_lock_computer = 2131165687;
		/**
		 * app_name has 2131165184, the lowest value in Strings. app_name_meeting (2131165188)
		 * follows the three options_autolock_key values (2131165185 to 2131165187), while
		 * app_name_quicksupport lies far off at 2131165722.
		 */
		public static final int app_name = 2131165184;
		public static final int app_name_meeting = 2131165188;
		public static final int app_name_quicksupport = 2131165722;
		public static final int back = 2131165387;
		/**
		 * The buddy detail labels take buddyAlias 2131165506, buddyGroup 2131165507, buddyPassword
		 * 2131165508 and buddyNote 2131165509. Then buddyOnline (2131165510) comes before
		 * buddyOffline (2131165511), the reverse of their declaration order. enterGroupName
		 * (2131165503) and newGroup (2131165504) sit just below.
		 */
		public static final int buddyAlias = 2131165506;
		public static final int buddyGroup = 2131165507;
		public static final int buddyLoginText = 2131165334;
		public static final int buddyNote = 2131165509;
		public static final int buddyOffline = 2131165511;
		public static final int buddyOnline = 2131165510;
		public static final int buddyPassword = 2131165508;
		/**
		 * connectNoConnection (2131165326), buttonConnect (2131165327), connectBubbleText
		 * (2131165328) and testconnection_bubble (2131165329) start a run of connect-screen and
		 * sign-in text. The run continues through passwordHeader (2131165330), login_title
		 * (2131165332) and loginKeepSignedIn (2131165337).
		 */
		public static final int buttonConnect = 2131165327;
		public static final int cancel = 2131165382;
		public static final int chat_to_partner;
		/**
		 * clientDialogQuit (2131165245), clientDialogAbort (2131165246),
		 * clientDialogNewConnectionText (2131165247) and clientDialogOpenNewConnection
		 * (2131165248) are consecutive and directly follow the widget_audio entries, which end at
		 * 2131165244.
		 */
		public static final int clientDialogAbort = 2131165246;
		public static final int clientDialogNewConnectionText = 2131165247;
		public static final int clientDialogOpenNewConnection = 2131165248;
		public static final int clientDialogQuit = 2131165245;
		public static final int close = 2131165679;
		public static final int closeConnection_Text = 2131165691;
		public static final int connect = 2131165437;
		public static final int connectBubbleText = 2131165328;
		/**
		 * The connection status texts run from connectionOkStatusMessage (2131165438) to
		 * protocolNegotiationFailed (2131165449). Within that run, connectFailedTimeout
		 * (2131165442), connectingPleaseWait (2131165445), connectFailedVersion (2131165447) and
		 * protocolNegotiationFailed are set in the static block, and the rest are constants. A
		 * switch over these values could therefore list only the constant ones as labels.
		 */
		public static final int connectFailedTimeout;
		public static final int connectFailedVersion;
		public static final int connectNoConnection = 2131165326;
		public static final int connectUnableToConnect = 2131165443;
		public static final int connected = 2131165444;
		/**
		 * connectfailed, lowercase after connect, is a separate field from connectFailedTimeout
		 * and connectFailedVersion, because Java names are case-sensitive. In character-code order
		 * the capitalized names sort first, which places them above it.
		 */
		public static final int connectfailed = 2131165441;
		public static final int connecting = 2131165440;
		public static final int connectingInstantSupport = 2131165446;
		public static final int connectingPleaseWait;
		public static final int connectingToKeepAlive = 2131165439;
		public static final int connectingWaitForAccept;
		public static final int connectionClosed = 2131165448;
		public static final int connectionOkStatusMessage = 2131165438;
		/**
		 * deleteHistory (2131165323), deleteHistory_dialogText (2131165324) and
		 * deleteHistory_dialogPositive (2131165325) are consecutive. In the source,
		 * _dialogPositive is listed before _dialogText because P sorts before T.
		 */
		public static final int deleteHistory = 2131165323;
		public static final int deleteHistory_dialogPositive = 2131165325;
		public static final int deleteHistory_dialogText = 2131165324;
		public static final int details_newComputer = 2131165366;
		public static final int details_newContact = 2131165365;
		public static final int diaInternetLost = 2131165338;
		/**
		 * The dialog_TFA_request entries follow the buddy server errors directly: title
		 * 2131165580, message 2131165581, hint 2131165582, link text 2131165583 and link target
		 * 2131165584. After them come error_TFA_format_invalid at 2131165585 and
		 * error_pl_login_timeout at 2131165586.
		 */
		public static final int dialog_TFA_request_hint = 2131165582;
		public static final int dialog_TFA_request_link_target = 2131165584;
		public static final int dialog_TFA_request_link_text = 2131165583;
		public static final int dialog_TFA_request_message = 2131165581;
		public static final int dialog_TFA_request_title = 2131165580;
		/**
		 * dialog_change_name_description (2131165675) precedes the screen-resolution dialog, whose
		 * message, AlwaysBestFit and DontShowAgain entries take 2131165676 to 2131165678. close
		 * follows at 2131165679.
		 */
		public static final int dialog_change_name_description = 2131165675;
		public static final int dialog_screenresolution_AlwaysBestFit = 2131165677;
		public static final int dialog_screenresolution_DontShowAgain = 2131165678;
		public static final int dialog_screenresolution_message = 2131165676;
		public static final int domain_registerPL = 2131165395;
		public static final int done = 2131165388;
		public static final int dyngateID = 2131165505;
		public static final int enterGroupName = 2131165503;
		/**
		 * The two crash message entries, 2131165406 and 2131165407, begin a block of error texts.
		 * Its blank-final members InternalAndroidError, UdpReceiveTimeout and TcpReconnectFailed
		 * take 2131165408 to 2131165410 in the static block. The errorMessage_connect entries
		 * continue from 2131165411.
		 */
		public static final int errorMessage_CrashMessageCaption = 2131165406;
		public static final int errorMessage_CrashMessageText = 2131165407;
		public static final int errorMessage_Download_failed = 2131165748;
		public static final int errorMessage_InternalAndroidError;
		/**
		 * This message is a constant at 2131165733, while its _Caption is a blank final set to
		 * 2131165732. Reading the message is inlined, but reading the caption initializes Strings.
		 */
		public static final int errorMessage_LoadingNativeScreenshotLibrary = 2131165733;
		public static final int errorMessage_LoadingNativeScreenshotLibrary_Caption;
		public static final int errorMessage_NoStorageAvailableText;
		public static final int errorMessage_NoStorageAvailableTitle;
		public static final int errorMessage_PARTNER_NEW_MAJOR_VERSION;
		/**
		 * Each errorMessage_QS caption sits one below its text: Addon_Available
		 * 2131165734/2131165735, Addon_Too_Old 2131165736/2131165737, Addon_Old_Contact_Vendor
		 * 2131165738/2131165739, Addon_Contact_Vendor 2131165740/2131165741 and No_Method
		 * 2131165743/2131165744. The button and business entries fill 2131165742 and 2131165745 to
		 * 2131165747.
		 */
		public static final int errorMessage_QS_AOSP_Pos_Button = 2131165747;
		public static final int errorMessage_QS_Addon_Available = 2131165735;
		public static final int errorMessage_QS_Addon_Available_Caption = 2131165734;
		public static final int errorMessage_QS_Addon_Available_Pos_Button = 2131165742;
		public static final int errorMessage_QS_Addon_Business_Pos_Button = 2131165746;
		public static final int errorMessage_QS_Addon_Business_Text = 2131165745;
		public static final int errorMessage_QS_Addon_Contact_Vendor = 2131165741;
		public static final int errorMessage_QS_Addon_Contact_Vendor_Caption = 2131165740;
		public static final int errorMessage_QS_Addon_Old_Contact_Vendor = 2131165739;
		public static final int errorMessage_QS_Addon_Old_Contact_Vendor_Caption = 2131165738;
		public static final int errorMessage_QS_Addon_Too_Old = 2131165737;
		public static final int errorMessage_QS_Addon_Too_Old_Caption = 2131165736;
		public static final int errorMessage_QS_No_Method = 2131165744;
		public static final int errorMessage_QS_No_Method_Caption = 2131165743;
		public static final int errorMessage_TcpReconnectFailed;
		public static final int errorMessage_UNSUPPORTED_CONNECTION_TYPE;
		public static final int errorMessage_UdpReceiveTimeout;
		/**
		 * All eight errorMessage_connect names are blank finals, filled with 2131165411
		 * (ERROR_CONNECT_PENDING) through 2131165418 (ERROR_AUTHENTIFICATION). In value order,
		 * ACTION_CONNECT_ABORT (2131165415) comes before the three authentication entries.
		 */
		public static final int errorMessage_connect_ACTION_CONNECT_ABORT;
		public static final int errorMessage_connect_ERROR_AUTHENTIFICATION;
		public static final int errorMessage_connect_ERROR_AUTHENTIFICATION_CANCELED;
		public static final int errorMessage_connect_ERROR_AUTHENTIFICATION_MEETING_AUTH_ATTEMPT;
		public static final int errorMessage_connect_ERROR_CONNECT_PENDING;
		public static final int errorMessage_connect_ERROR_MASTER_RESPONSE;
		public static final int errorMessage_connect_ERROR_MASTER_UNKNOWN_MEETING_ID;
		public static final int errorMessage_connect_MEETING_OVER;
		public static final int error_TFA_format_invalid = 2131165585;
		public static final int error_pl_login_timeout;
		public static final int featureNotSupported = 2131165428;
		/**
		 * File transfer text covers filetransfer_title (2131165261) to filetransfer_access_confirm
		 * (2131165322). Interleaved with it are of (2131165297) and were_copied_successfully
		 * (2131165298), which are declared elsewhere in this list because their names do not share
		 * the prefix.
		 */
		public static final int filetransfer_access_confirm;
		public static final int filetransfer_access_denied;
		public static final int filetransfer_bubble_clip = 2131165287;
		public static final int filetransfer_bubble_to_local = 2131165286;
		public static final int filetransfer_bubble_to_remote = 2131165285;
		public static final int filetransfer_button_show_remote = 2131165312;
		public static final int filetransfer_clip_clear_selection = 2131165275;
		public static final int filetransfer_clip_download_selection = 2131165276;
		public static final int filetransfer_context_delete = 2131165274;
		public static final int filetransfer_context_rename = 2131165273;
		public static final int filetransfer_createfolder_cant = 2131165270;
		public static final int filetransfer_delete_cant = 2131165268;
		public static final int filetransfer_delete_dialog_body = 2131165267;
		public static final int filetransfer_delete_dialog_header = 2131165266;
		public static final int filetransfer_dialog_close_session_text = 2131165311;
		/**
		 * The four file-exists entries are consecutive blank finals: the header at 2131165307,
		 * then override, resume and skip at 2131165308 to 2131165310.
		 */
		public static final int filetransfer_dialog_file_exists_header;
		public static final int filetransfer_dialog_file_exists_override;
		public static final int filetransfer_dialog_file_exists_resume;
		public static final int filetransfer_dialog_file_exists_skip;
		public static final int filetransfer_dropdown_switch_to_local = 2131165279;
		public static final int filetransfer_dropdown_switch_to_remote = 2131165280;
		public static final int filetransfer_error_create_dir_failed;
		public static final int filetransfer_error_drop_root;
		public static final int filetransfer_error_filesystem;
		public static final int filetransfer_error_opdenied;
		public static final int filetransfer_error_sdcard_lost = 2131165306;
		public static final int filetransfer_error_writing = 2131165302;
		public static final int filetransfer_errordialog_inet_lost = 2131165304;
		public static final int filetransfer_errordialog_partner_cancel = 2131165303;
		public static final int filetransfer_external_storage;
		public static final int filetransfer_files_of = 2131165283;
		public static final int filetransfer_files_of_android = 2131165284;
		public static final int filetransfer_load_title = 2131165277;
		public static final int filetransfer_login_bubble = 2131165313;
		public static final int filetransfer_login_text = 2131165282;
		public static final int filetransfer_login_title = 2131165278;
		public static final int filetransfer_menu_disconnect = 2131165272;
		public static final int filetransfer_menu_newfolder = 2131165271;
		/**
		 * The filetransfer_my_ names mix constants with blank finals. desktop (2131165293),
		 * documents (2131165294) and network (2131165295) are constants. music (2131165288),
		 * downloads (2131165289), movies (2131165290), pictures (2131165291) and photos
		 * (2131165292) are set in the static block and precede the constants in value.
		 */
		public static final int filetransfer_my_desktop = 2131165293;
		public static final int filetransfer_my_documents = 2131165294;
		public static final int filetransfer_my_downloads;
		public static final int filetransfer_my_movies;
		public static final int filetransfer_my_music;
		public static final int filetransfer_my_network = 2131165295;
		public static final int filetransfer_my_photos;
		public static final int filetransfer_my_pictures;
		public static final int filetransfer_noactfound = 2131165262;
		public static final int filetransfer_rename_cant = 2131165269;
		public static final int filetransfer_rename_dialog_header = 2131165265;
		/**
		 * filetransfer_session_abort is 2131165320, just after the session error entries. Those
		 * run getdir 2131165314, invalsession 2131165315, fserror 2131165316, servererror
		 * 2131165317, getdiraccess 2131165318 and other 2131165319, and all are assigned in the
		 * static block.
		 */
		public static final int filetransfer_session_abort;
		public static final int filetransfer_session_err_fserror;
		public static final int filetransfer_session_err_getdir;
		public static final int filetransfer_session_err_getdiraccess;
		public static final int filetransfer_session_err_invalsession;
		public static final int filetransfer_session_err_other;
		public static final int filetransfer_session_err_servererror;
		public static final int filetransfer_spinner_loading = 2131165281;
		public static final int filetransfer_switch_to_local = 2131165264;
		public static final int filetransfer_switch_to_remote = 2131165263;
		public static final int filetransfer_title = 2131165261;
		public static final int groups = 2131165391;
		public static final int help_button_text = 2131165260;
		public static final int help_checkbox_text = 2131165259;
		/**
		 * The help_mouse_ entries run from left click (2131165249) to zoom (2131165254), and the
		 * touch entries from 2131165255 to 2131165258. Then come help_checkbox_text (2131165259)
		 * and help_button_text (2131165260), which are declared first because b and c sort before
		 * m and t.
		 */
		public static final int help_mouse_drag_drop = 2131165252;
		public static final int help_mouse_left_click = 2131165249;
		public static final int help_mouse_movement = 2131165251;
		public static final int help_mouse_right_click = 2131165250;
		public static final int help_mouse_scroll = 2131165253;
		public static final int help_mouse_zoom = 2131165254;
		public static final int help_touch2touch_control = 2131165258;
		public static final int help_touch_drag_drop = 2131165255;
		public static final int help_touch_mouse_over = 2131165256;
		public static final int help_touch_move = 2131165257;
		public static final int license = 2131165385;
		/**
		 * The license_ names are blank finals valued 2131165650 (license_Free) to 2131165662
		 * (license_Channel_String_P). In value order: Free, Trial, FreeReg, Host, SB, Business,
		 * Enterprise, Premium, Corporate, then license_server_trial, license_server_Enterprise,
		 * license_Channel_String_S and license_Channel_String_P. The plain license label at
		 * 2131165385 is separate and constant.
		 */
		public static final int license_Business;
		public static final int license_Channel_String_P;
		public static final int license_Channel_String_S;
		public static final int license_Corporate;
		public static final int license_Enterprise;
		public static final int license_Free;
		public static final int license_FreeReg;
		public static final int license_Host;
		public static final int license_Premium;
		public static final int license_SB;
		public static final int license_Trial;
		public static final int license_server_Enterprise;
		public static final int license_server_trial;
		public static final int loginKeepSignedIn = 2131165337;
		public static final int loginNoConnection = 2131165336;
		public static final int login_title = 2131165332;
		public static final int login_user_hint = 2131165333;
		/**
		 * Two mail_Addon subject/content pairs follow errorMessage_Download_failed (2131165748).
		 * In each pair the subject is one below its content: 2131165749/2131165750 and
		 * 2131165751/2131165752.
		 */
		public static final int mail_Addon_ASUS_content = 2131165750;
		public static final int mail_Addon_ASUS_subject = 2131165749;
		public static final int mail_Addon_Panasonic_content = 2131165752;
		public static final int mail_Addon_Panasonic_subject = 2131165751;
		/**
		 * By name the three are listed as content, receiver, subject. By value the order is the
		 * reverse: subject 2131165663, receiver 2131165664, content 2131165665.
		 */
		public static final int mail_feedback_content = 2131165665;
		public static final int mail_feedback_receiver = 2131165664;
		public static final int mail_feedback_subject = 2131165663;
		/**
		 * meeting_all (2131165668) and meeting_all_organizers (2131165669) are blank finals. They
		 * sit between meeting_participant (2131165666) and meeting_you (2131165667) below them and
		 * the constant role labels meeting_role_presenter (2131165670) and meeting_role_organizer
		 * (2131165671) above them.
		 */
		public static final int meeting_all;
		public static final int meeting_all_organizers;
		/**
		 * The askrecord header (2131165221) and body (2131165222) close the meeting block. The
		 * widget_conference text entries then begin at 2131165223.
		 */
		public static final int meeting_dialog_askrecord_body = 2131165222;
		public static final int meeting_dialog_askrecord_header = 2131165221;
		public static final int meeting_domain_teamviewer = 2131165201;
		/**
		 * Meeting screen text fills most of 2131165188 to 2131165222. It starts with
		 * app_name_meeting and the options_meeting_name pair (2131165189, 2131165190), then the
		 * login fragment entries (2131165191 to 2131165193) and the main activity entries
		 * (2131165194 to 2131165200).
		 */
		public static final int meeting_fragment_login_button_connect = 2131165191;
		public static final int meeting_fragment_login_button_connect_hint = 2131165192;
		public static final int meeting_fragment_login_description_meeting_id = 2131165193;
		public static final int meeting_help_multitouch = 2131165721;
		public static final int meeting_instant_meeting = 2131165202;
		public static final int meeting_leave_session_positive = 2131165674;
		public static final int meeting_leave_session_text = 2131165673;
		public static final int meeting_leave_session_title = 2131165672;
		public static final int meeting_main_activity_button_link = 2131165196;
		public static final int meeting_main_activity_button_more = 2131165194;
		public static final int meeting_main_activity_button_settings = 2131165195;
		public static final int meeting_main_activity_connecting_to_meeting = 2131165200;
		public static final int meeting_main_activity_description_meeting_info = 2131165198;
		public static final int meeting_main_activity_description_text = 2131165197;
		public static final int meeting_meetinginfo_conference_how_to_desc = 2131165204;
		public static final int meeting_meetinginfo_organized_by = 2131165203;
		/**
		 * The three participant-limit messages are blank finals: kicked 2131165397, declined
		 * 2131165398 and limit reached 2131165399. TcpReconnectStarted, whose title is 2131165400,
		 * follows them.
		 */
		public static final int meeting_message_license_limit_participants_declined;
		public static final int meeting_message_license_limit_participants_kicked;
		public static final int meeting_message_license_participant_limit_reached;
		public static final int meeting_participant;
		public static final int meeting_role_organizer = 2131165671;
		public static final int meeting_role_presenter = 2131165670;
		public static final int meeting_session_description_meeting_info = 2131165199;
		public static final int meeting_toolbar_free_session_badge = 2131165211;
		public static final int meeting_toolbar_free_session_badge_extra_text = 2131165212;
		public static final int meeting_widget_chat_send_to = 2131165209;
		public static final int meeting_widget_name_audio = 2131165208;
		public static final int meeting_widget_name_chat = 2131165207;
		public static final int meeting_widget_name_conference_call = 2131165206;
		public static final int meeting_widget_name_sessionlist = 2131165205;
		public static final int meeting_widget_name_whiteboard = 2131165213;
		/**
		 * The whiteboard entries are consecutive constants: the widget name at 2131165213, then
		 * control 2131165214, make_input 2131165215, use_pen 2131165216, tools 2131165217, colors
		 * 2131165218, size 2131165219 and fontsize 2131165220.
		 */
		public static final int meeting_widget_whiteboard_colors = 2131165218;
		public static final int meeting_widget_whiteboard_control = 2131165214;
		public static final int meeting_widget_whiteboard_fontsize = 2131165220;
		public static final int meeting_widget_whiteboard_make_input = 2131165215;
		public static final int meeting_widget_whiteboard_size = 2131165219;
		public static final int meeting_widget_whiteboard_tools = 2131165217;
		public static final int meeting_widget_whiteboard_use_pen = 2131165216;
		public static final int meeting_you;
		public static final int menuSave = 2131165360;
		public static final int message_RemoteRebootConfirmation = 2131165403;
		public static final int message_RemoteRebootConfirmation_Title = 2131165402;
		public static final int message_TcpReconnectStarted;
		public static final int message_TcpReconnectStarted_Title;
		public static final int monitor = 2131165389;
		/**
		 * The navigation_ entries take 2131165375 (connect), 2131165376 (buddylist), 2131165377
		 * (buddylist_phone) and 2131165378 (filetransfer). They directly follow the notification
		 * and ticker texts.
		 */
		public static final int navigation_buddylist = 2131165376;
		public static final int navigation_buddylist_phone = 2131165377;
		public static final int navigation_connect = 2131165375;
		public static final int navigation_filetransfer = 2131165378;
		public static final int newGroup = 2131165504;
		public static final int next = 2131165710;
		public static final int no = 2131165384;
		public static final int noteRegister = 2131165335;
		/**
		 * Each tickertext value is one below the matching notificationtext value: 1min_left is
		 * 2131165371/2131165372 and still_connected is 2131165373/2131165374.
		 */
		public static final int notificationtext_1min_left = 2131165372;
		public static final int notificationtext_still_connected = 2131165374;
		public static final int of = 2131165297;
		/**
		 * Unlike cancel (2131165382), yes (2131165383) and no (2131165384), ok is a blank final
		 * whose value 2131165381 comes from the static block. Reading ok therefore initializes
		 * Strings, and it cannot be a case label next to the other three.
		 */
		public static final int ok;
		public static final int options = 2131165434;
		public static final int options_Advanced = 2131165613;
		/**
		 * options_Automatic (2131165593), options_OptimizeQuality (2131165594) and
		 * options_OptimizeSpeed (2131165595) are blank finals placed just after options_Quality
		 * (2131165592). The quality heading and its three choices therefore form one run.
		 */
		public static final int options_Automatic;
		public static final int options_ConnectionClearLog = 2131165633;
		public static final int options_ConnectionClearLogText = 2131165634;
		public static final int options_ConnectionInfo = 2131165644;
		public static final int options_ConnectionLogEmailText = 2131165636;
		public static final int options_ConnectionLogSubject = 2131165635;
		public static final int options_ConnectionType = 2131165645;
		public static final int options_Control = 2131165606;
		public static final int options_Copyright = 2131165379;
		public static final int options_CrashLogDefaultReceiver;
		public static final int options_CrashLogDefaultSubject;
		public static final int options_CrashLogDefaultText;
		/**
		 * The auto-lock setting is a heading at 2131165600, followed by Always 2131165601, Disable
		 * 2131165602 and AutoSelect 2131165603. The separate options_autolock_key_ entries use the
		 * low values 2131165185 to 2131165187 instead.
		 */
		public static final int options_EnableAutoLocking = 2131165600;
		public static final int options_EnableAutoLocking_Always = 2131165601;
		public static final int options_EnableAutoLocking_AutoSelect = 2131165603;
		public static final int options_EnableAutoLocking_Disable = 2131165602;
		public static final int options_EnableRemoteAudio = 2131165597;
		public static final int options_EnableUDP = 2131165598;
		public static final int options_EnableUDPDesc = 2131165599;
		/**
		 * The event-log options span 2131165621 (options_EventLog) to 2131165625
		 * (options_EventClearLogText). The blank-final default receiver, subject and e-mail text
		 * follow at 2131165626 to 2131165628, and the crash-log defaults at 2131165629 to
		 * 2131165631.
		 */
		public static final int options_EventClearLog = 2131165624;
		public static final int options_EventClearLogText = 2131165625;
		public static final int options_EventLog = 2131165621;
		public static final int options_EventLogDefaultReceiver;
		public static final int options_EventLogDefaultSubject;
		public static final int options_EventLogDesc = 2131165622;
		public static final int options_EventLogEmailText;
		public static final int options_EventLogLevel = 2131165623;
		public static final int options_EventLogTitleLogLevel = 2131165632;
		public static final int options_General = 2131165587;
		public static final int options_Help = 2131165607;
		public static final int options_HelpDesc = 2131165608;
		public static final int options_HelpOnStart = 2131165609;
		public static final int options_HelpOnStartDesc = 2131165610;
		/**
		 * The input method heading (2131165614) is constant. Its two choices,
		 * options_InputMethodMouse (2131165615) and options_InputMethodTouch (2131165616), are
		 * assigned in the static block.
		 */
		public static final int options_InputMethod = 2131165614;
		public static final int options_InputMethodMouse;
		public static final int options_InputMethodTouch;
		public static final int options_LegalInfo = 2131165643;
		public static final int options_LicenseEnterKeyCaption = 2131165648;
		public static final int options_Loggin = 2131165620;
		public static final int options_OptimizeQuality;
		public static final int options_OptimizeSpeed;
		public static final int options_PartnerID = 2131165646;
		/**
		 * The preferred resolution heading (2131165617) is followed by its blank-final choices:
		 * DontChange at 2131165618 and BestFit at 2131165619, the reverse of their name order.
		 */
		public static final int options_PreferredResolution = 2131165617;
		public static final int options_PreferredResolutionBestFit;
		public static final int options_PreferredResolutionDontChange;
		public static final int options_Quality = 2131165592;
		public static final int options_QualitySettings = 2131165612;
		public static final int options_RememberHistoryPasswords = 2131165605;
		public static final int options_RemoveWallpaper = 2131165596;
		public static final int options_Security = 2131165604;
		public static final int options_SessionDuration = 2131165647;
		/**
		 * The show entries take consecutive values in a different order from their names:
		 * ShowEventlog 2131165637, ShowConnectionlog 2131165638, ShowSessionInfo 2131165639,
		 * ShowRemoteCursor 2131165640 and ShowHelpVideo 2131165641.
		 */
		public static final int options_ShowConnectionlog = 2131165638;
		public static final int options_ShowEventlog = 2131165637;
		public static final int options_ShowHelpVideo = 2131165641;
		public static final int options_ShowRemoteCursor = 2131165640;
		public static final int options_ShowSessionInfo = 2131165639;
		public static final int options_Tutorial = 2131165611;
		public static final int options_UseDynamicPassword = 2131165777;
		public static final int options_Version = 2131165591;
		public static final int options_VersionInfo = 2131165642;
		public static final int options_VersionInfoDesc = 2131165590;
		public static final int options_VersionInformation = 2131165589;
		public static final int options_autolock_key_always = 2131165187;
		public static final int options_autolock_key_automatic = 2131165185;
		public static final int options_autolock_key_disable = 2131165186;
		public static final int options_meeting_name = 2131165189;
		public static final int options_meeting_name_default_value = 2131165649;
		public static final int options_meeting_name_desc = 2131165190;
		/**
		 * The partner_ entries begin with the delete dialogs: buddy header and body at 2131165342
		 * and 2131165343, machine variants at 2131165344 and 2131165345, and group at 2131165346
		 * and 2131165347. The group menu (2131165348, 2131165349) and the context menu (2131165350
		 * to 2131165358) follow, ending with partner_no_items at 2131165359.
		 */
		public static final int partner_context_menu_delete = 2131165353;
		public static final int partner_context_menu_delete_machine = 2131165355;
		public static final int partner_context_menu_iss_close = 2131165358;
		public static final int partner_context_menu_iss_connect = 2131165356;
		public static final int partner_context_menu_iss_notes = 2131165357;
		public static final int partner_context_menu_properties = 2131165352;
		public static final int partner_context_menu_properties_machine = 2131165354;
		public static final int partner_context_menu_remoteConfirm = 2131165351;
		public static final int partner_context_menu_remoteUsingPW = 2131165350;
		public static final int partner_dialog_deleteBuddyBody = 2131165343;
		public static final int partner_dialog_deleteBuddyBody_machine = 2131165345;
		public static final int partner_dialog_deleteBuddyHeader = 2131165342;
		public static final int partner_dialog_deleteBuddyHeader_machine = 2131165344;
		public static final int partner_dialog_deleteGroupBody = 2131165347;
		public static final int partner_dialog_deleteGroupHeader = 2131165346;
		public static final int partner_list_takeOver = 2131165341;
		public static final int partner_menu_delete_group = 2131165349;
		public static final int partner_menu_rename_group = 2131165348;
		public static final int partner_no_items = 2131165359;
		public static final int passwordHeader = 2131165330;
		public static final int passwordHint = 2131165436;
		public static final int passwordText = 2131165331;
		public static final int plAccountPasswordHint = 2131165502;
		public static final int popupSaveChanges = 2131165362;
		public static final int popupSaveChangesHead = 2131165361;
		public static final int presentaionDisabledByPartner = 2131165497;
		public static final int protocolNegotiationFailed;
		/**
		 * The qs_ text starts with qs_actionbarTitle (2131165723), qs_exitApp (2131165724) and
		 * qs_continue (2131165725). Then come the blank finals qs_allow (2131165726) and qs_deny
		 * (2131165727), followed by qs_contactSupport and qs_install_addon at 2131165728 and
		 * 2131165729.
		 */
		public static final int qs_actionbarTitle = 2131165723;
		public static final int qs_addon_playstore_template = 2131165775;
		public static final int qs_addon_samsung_template = 2131165776;
		public static final int qs_allow;
		public static final int qs_buttonDisconnect = 2131165765;
		public static final int qs_buttonSendID = 2131165766;
		public static final int qs_cancel_is_connect = 2131165787;
		public static final int qs_contactSupport = 2131165728;
		public static final int qs_continue = 2131165725;
		public static final int qs_deny;
		public static final int qs_dyngateBubbleText = 2131165771;
		public static final int qs_dyngateIDLabel = 2131165760;
		public static final int qs_exitApp = 2131165724;
		/**
		 * The remote control and remote support prompts interleave: control message 2131165755,
		 * support message 2131165756, control title 2131165757, support title 2131165758. Only the
		 * support pair are blank finals.
		 */
		public static final int qs_incomingRemoteControlConnectionMessage = 2131165755;
		public static final int qs_incomingRemoteControlConnectionTitle = 2131165757;
		public static final int qs_incomingRemoteSupportConnectionMessage;
		public static final int qs_incomingRemoteSupportConnectionTitle;
		public static final int qs_install_addon = 2131165729;
		public static final int qs_menuOptions = 2131165774;
		public static final int qs_menuShowLogFile = 2131165772;
		public static final int qs_menuShowVersionInfo = 2131165773;
		public static final int qs_notification_connect_text = 2131165762;
		public static final int qs_notification_connect_ticker = 2131165763;
		public static final int qs_notification_disconnect_text;
		public static final int qs_notification_title = 2131165759;
		public static final int qs_notification_waiting_content = 2131165788;
		public static final int qs_passwordLabel = 2131165761;
		public static final int qs_sendIDChooser = 2131165767;
		public static final int qs_sendIDMessageBody = 2131165769;
		public static final int qs_sendIDMessageSubject = 2131165768;
		public static final int qs_sendIDMessage_ActivityNotFoundException = 2131165770;
		public static final int qs_session_id = 2131165785;
		/**
		 * In value order the qs_state_ labels read ready (2131165778), not_ready, activating,
		 * incoming, waitforauth, rejected and failed (2131165784). These are seven consecutive
		 * constants, so unlike blank finals they may be used as case labels.
		 */
		public static final int qs_state_activating = 2131165780;
		public static final int qs_state_failed = 2131165784;
		public static final int qs_state_incoming = 2131165781;
		public static final int qs_state_not_ready = 2131165779;
		public static final int qs_state_ready = 2131165778;
		public static final int qs_state_rejected = 2131165783;
		public static final int qs_state_waitforauth = 2131165782;
		public static final int qs_waiting_message = 2131165786;
		public static final int register = 2131165498;
		/**
		 * All seven remoteControl answers are blank finals. WasAllowed (2131165692) and WasDenied
		 * (2131165693) come first, then TVDenied and TVAllowed, PermanentlyDenied (2131165696),
		 * and the DisableRemoteInput pair (2131165697, 2131165698). viewScreenWasDenied follows at
		 * 2131165699.
		 */
		public static final int remoteControlDisableRemoteInputAllowed;
		public static final int remoteControlDisableRemoteInputDenied;
		public static final int remoteControlPermanentlyDenied;
		public static final int remoteControlTVAllowed;
		public static final int remoteControlTVDenied;
		public static final int remoteControlWasAllowed;
		public static final int remoteControlWasDenied;
		public static final int resolution = 2131165390;
		/**
		 * The rs_ notification entries take 2131165789 to 2131165799. They run: screen
		 * notification title, text and ticker (2131165789 to 2131165791); the general notification
		 * title, connect text and ticker (2131165792 to 2131165794); the nudge title, text and
		 * ticker (2131165795 to 2131165797); then rs_chat_notification_title and
		 * rs_error_message_too_long.
		 */
		public static final int rs_chat_notification_title = 2131165798;
		public static final int rs_error_message_too_long = 2131165799;
		public static final int rs_event_app_installed;
		public static final int rs_event_app_removed;
		public static final int rs_event_clipboard;
		public static final int rs_event_directory_created;
		public static final int rs_event_directory_sent;
		public static final int rs_event_file_deleted;
		/**
		 * The upload and download events mirror each other four apart. Upload progress, aborted
		 * and error are 2131165806 to 2131165808, and download progress, aborted and error are
		 * 2131165810 to 2131165812. file_received (2131165809) sits between the two groups.
		 */
		public static final int rs_event_file_download_aborted = 2131165811;
		public static final int rs_event_file_download_error = 2131165812;
		public static final int rs_event_file_download_notification = 2131165815;
		public static final int rs_event_file_download_progress = 2131165810;
		public static final int rs_event_file_received = 2131165809;
		public static final int rs_event_file_sent = 2131165813;
		public static final int rs_event_file_upload_aborted = 2131165807;
		public static final int rs_event_file_upload_error = 2131165808;
		public static final int rs_event_file_upload_notification = 2131165814;
		public static final int rs_event_file_upload_progress = 2131165806;
		public static final int rs_event_process_stopped;
		public static final int rs_event_screenshot_requested;
		public static final int rs_event_screenshot_sent;
		public static final int rs_event_session_started;
		public static final int rs_event_wifi_added;
		public static final int rs_event_wifi_changed;
		public static final int rs_event_wifi_removed;
		public static final int rs_notification_connect_text;
		public static final int rs_notification_connect_ticker;
		public static final int rs_notification_title;
		public static final int rs_nudge_notification_text = 2131165796;
		public static final int rs_nudge_notification_ticker = 2131165797;
		public static final int rs_nudge_notification_title;
		public static final int rs_screen_notification_text;
		public static final int rs_screen_notification_ticker;
		public static final int rs_screen_notification_title;
		public static final int search = 2131165512;
		public static final int send = 2131165392;
		public static final int sendEmail_ActivityNotFoundException = 2131165753;
		public static final int send_feedback = 2131165393;
		public static final int session_settings = 2131165588;
		public static final int signIn = 2131165499;
		public static final int signOut = 2131165500;
		public static final int signOutAction = 2131165501;
		public static final int successfully_registered = 2131165340;
		/**
		 * featureNotSupported (2131165428) heads the supportedFeatureMessage entries. They follow
		 * as NoRemoteReboot 2131165429, NoSAS 2131165430, NoBlockInput 2131165431,
		 * NoRemoveWallpaper 2131165432 and NoScreenResChange 2131165433, which is the only blank
		 * final of the five.
		 */
		public static final int supportedFeatureMessage_NoBlockInput = 2131165431;
		public static final int supportedFeatureMessage_NoRemoteReboot = 2131165429;
		public static final int supportedFeatureMessage_NoRemoveWallpaper = 2131165432;
		public static final int supportedFeatureMessage_NoSAS = 2131165430;
		public static final int supportedFeatureMessage_NoScreenResChange;
		public static final int teamViewerID = 2131165386;
		public static final int teamViewerIDHint = 2131165435;
		public static final int teamviewer;
		public static final int testconnection_bubble = 2131165329;
		public static final int tickertext_1min_left = 2131165371;
		public static final int tickertext_still_connected = 2131165373;
		public static final int toastSavingFailed = 2131165363;
		public static final int url_tvconsoleCommentSession = 2131165396;
		public static final int viewScreenWasDenied;
		public static final int waitForViewScreen = 2131165700;
		/**
		 * The three low-memory warnings come first in value (2131165419 to 2131165421).
		 * LowOnCaption (2131165422) follows, then the max-texture-size entries from the remote
		 * control title (2131165423) to the meeting message (2131165427). LowOnCaption, the remote
		 * control message and the two answer labels are the constants in this group.
		 */
		public static final int warningMessage_LowOnCaption = 2131165422;
		public static final int warningMessage_LowOnMemory;
		public static final int warningMessage_LowOnMemoryInMeetingSession;
		public static final int warningMessage_LowOnMemoryInRemoteControlSession;
		public static final int warningMessage_MaxTextureSizeMeetingMessage;
		public static final int warningMessage_MaxTextureSizeRemoteControlAnswerNegative = 2131165425;
		public static final int warningMessage_MaxTextureSizeRemoteControlAnswerPositive = 2131165426;
		public static final int warningMessage_MaxTextureSizeRemoteControlMessage = 2131165424;
		public static final int warningMessage_MaxTextureSizeRemoteControlTitle;
		public static final int were_copied_successfully = 2131165298;
		/**
		 * The four audio state labels are consecutive: microphone muted 2131165241, recording
		 * 2131165242, playback paused 2131165243, playing 2131165244.
		 */
		public static final int widget_audio_microphone_muted = 2131165241;
		public static final int widget_audio_microphone_recording = 2131165242;
		public static final int widget_audio_playback_paused = 2131165243;
		public static final int widget_audio_playback_playing = 2131165244;
		public static final int widget_chat_text_hint_entertext_field = 2131165210;
		/**
		 * The UK and US entries (2131165238, 2131165239) are declared before the other countries
		 * because uppercase letters sort first, but in value they come after switzerland. In value
		 * order, netherlands (2131165230) precedes ireland and italy, and other (2131165240) is
		 * last.
		 */
		public static final int widget_conference_country_name_UK_code44 = 2131165238;
		public static final int widget_conference_country_name_US_code1 = 2131165239;
		public static final int widget_conference_country_name_austria = 2131165226;
		public static final int widget_conference_country_name_belgium = 2131165227;
		public static final int widget_conference_country_name_france = 2131165228;
		public static final int widget_conference_country_name_germany = 2131165229;
		public static final int widget_conference_country_name_ireland = 2131165231;
		public static final int widget_conference_country_name_italy = 2131165232;
		public static final int widget_conference_country_name_netherlands = 2131165230;
		public static final int widget_conference_country_name_other = 2131165240;
		public static final int widget_conference_country_name_poland = 2131165233;
		public static final int widget_conference_country_name_skypeout = 2131165234;
		public static final int widget_conference_country_name_spain = 2131165235;
		public static final int widget_conference_country_name_sweden = 2131165236;
		public static final int widget_conference_country_name_switzerland = 2131165237;
		/**
		 * The three conference text entries run please_dial 2131165223, conference_pin 2131165224,
		 * no_conference_setup 2131165225. The country names then follow from 2131165226.
		 */
		public static final int widget_conference_text_conference_pin = 2131165224;
		public static final int widget_conference_text_no_conference_setup = 2131165225;
		public static final int widget_conference_text_please_dial = 2131165223;
		public static final int yes = 2131165383;

		static {
			// This block assigns each blank final declared above exactly once. The JVM runs it a
			// single time, during initialization of Strings. Every right-hand side is a literal,
			// so the order of these assignments has no effect on the resulting values.
			IDS_AUTH_RETRY = 2131165496;
			IDS_AUTH_RETRY_DYN_OR_FIXED_PWD = 2131165495;
			IDS_AUTH_RETRY_PRES_PWD = 2131165494;
			IDS_BUDDY_SERVERERROR_1 = 2131165514;
			IDS_BUDDY_SERVERERROR_10 = 2131165523;
			IDS_BUDDY_SERVERERROR_11 = 2131165524;
			IDS_BUDDY_SERVERERROR_12 = 2131165525;
			IDS_BUDDY_SERVERERROR_13 = 2131165526;
			IDS_BUDDY_SERVERERROR_14 = 2131165527;
			IDS_BUDDY_SERVERERROR_15 = 2131165528;
			IDS_BUDDY_SERVERERROR_16 = 2131165529;
			IDS_BUDDY_SERVERERROR_17 = 2131165530;
			IDS_BUDDY_SERVERERROR_18 = 2131165531;
			IDS_BUDDY_SERVERERROR_19 = 2131165532;
			IDS_BUDDY_SERVERERROR_2 = 2131165515;
			IDS_BUDDY_SERVERERROR_20 = 2131165533;
			IDS_BUDDY_SERVERERROR_21 = 2131165534;
			IDS_BUDDY_SERVERERROR_22 = 2131165535;
			IDS_BUDDY_SERVERERROR_23 = 2131165536;
			IDS_BUDDY_SERVERERROR_24 = 2131165537;
			IDS_BUDDY_SERVERERROR_25 = 2131165538;
			IDS_BUDDY_SERVERERROR_26 = 2131165539;
			IDS_BUDDY_SERVERERROR_27 = 2131165540;
			IDS_BUDDY_SERVERERROR_28 = 2131165541;
			IDS_BUDDY_SERVERERROR_29 = 2131165542;
			IDS_BUDDY_SERVERERROR_3 = 2131165516;
			IDS_BUDDY_SERVERERROR_30 = 2131165543;
			IDS_BUDDY_SERVERERROR_31 = 2131165544;
			IDS_BUDDY_SERVERERROR_32 = 2131165545;
			IDS_BUDDY_SERVERERROR_33 = 2131165546;
			IDS_BUDDY_SERVERERROR_34 = 2131165547;
			IDS_BUDDY_SERVERERROR_35 = 2131165548;
			IDS_BUDDY_SERVERERROR_36 = 2131165549;
			IDS_BUDDY_SERVERERROR_37 = 2131165550;
			IDS_BUDDY_SERVERERROR_38 = 2131165551;
			IDS_BUDDY_SERVERERROR_39 = 2131165552;
			IDS_BUDDY_SERVERERROR_4 = 2131165517;
			IDS_BUDDY_SERVERERROR_40 = 2131165553;
			IDS_BUDDY_SERVERERROR_41 = 2131165554;
			IDS_BUDDY_SERVERERROR_42 = 2131165555;
			IDS_BUDDY_SERVERERROR_43 = 2131165556;
			IDS_BUDDY_SERVERERROR_44 = 2131165557;
			IDS_BUDDY_SERVERERROR_45 = 2131165558;
			IDS_BUDDY_SERVERERROR_46 = 2131165559;
			IDS_BUDDY_SERVERERROR_47 = 2131165560;
			IDS_BUDDY_SERVERERROR_48 = 2131165561;
			IDS_BUDDY_SERVERERROR_49 = 2131165562;
			IDS_BUDDY_SERVERERROR_5 = 2131165518;
			IDS_BUDDY_SERVERERROR_50 = 2131165563;
			IDS_BUDDY_SERVERERROR_51 = 2131165564;
			IDS_BUDDY_SERVERERROR_52 = 2131165565;
			IDS_BUDDY_SERVERERROR_53 = 2131165566;
			IDS_BUDDY_SERVERERROR_54 = 2131165567;
			IDS_BUDDY_SERVERERROR_55 = 2131165568;
			IDS_BUDDY_SERVERERROR_56 = 2131165569;
			IDS_BUDDY_SERVERERROR_57 = 2131165570;
			IDS_BUDDY_SERVERERROR_58 = 2131165571;
			IDS_BUDDY_SERVERERROR_59 = 2131165572;
			IDS_BUDDY_SERVERERROR_6 = 2131165519;
			IDS_BUDDY_SERVERERROR_60 = 2131165573;
			IDS_BUDDY_SERVERERROR_61 = 2131165574;
			IDS_BUDDY_SERVERERROR_62 = 2131165575;
			// _63 does not appear here because its declaration already gives it 2131165576.
			// Assigning it in this block would not compile.
			IDS_BUDDY_SERVERERROR_64 = 2131165577;
			IDS_BUDDY_SERVERERROR_65 = 2131165578;
			IDS_BUDDY_SERVERERROR_66 = 2131165579;
			IDS_BUDDY_SERVERERROR_7 = 2131165520;
			IDS_BUDDY_SERVERERROR_8 = 2131165521;
			IDS_BUDDY_SERVERERROR_9 = 2131165522;
			IDS_INCOMING_BLOCKED_DUE_MEETING = 2131165825;
			IDS_INCOMING_BLOCKED_DUE_MULTIPLE_CONNECTIONS = 2131165824;
			IDS_INCOMING_BLOCKED_DUE_REMOTECONTROL = 2131165826;
			IDS_LOCKED_MEETING_REJECTED = 2131165829;
			IDS_QUICK_ACCESS_REJECTED = 2131165462;
			IDS_STATUS_AUTHENTICATIONREJECTED = 2131165463;
			IDS_STATUS_AUTHENTICATION_BLACKLISTED = 2131165460;
			IDS_STATUS_AUTHENTICATION_BLOCKED = 2131165457;
			IDS_STATUS_AUTHENTICATION_FAILED = 2131165456;
			IDS_STATUS_AUTHENTICATION_NOINCOMING = 2131165458;
			IDS_STATUS_AUTHENTICATION_NOLANCONNECTION = 2131165459;
			IDS_STATUS_ConnectMasterError = 2131165491;
			IDS_STATUS_ConnectNoRoute = 2131165492;
			IDS_STATUS_ConnectToMasterFailed = 2131165490;
			IDS_STATUS_ConnectToOwnID = 2131165493;
			IDS_STATUS_INCOMPATIBLE = 2131165461;
			IDS_STATUS_MOBILE_LICENSE_REQUIRED = 2131165823;
			IDS_STATUS_MSG_NOROUTE_CommercialUse = 2131165483;
			IDS_STATUS_MSG_NOROUTE_ConnectAlreadyJoined = 2131165479;
			IDS_STATUS_MSG_NOROUTE_ControlIDNotFound = 2131165474;
			IDS_STATUS_MSG_NOROUTE_DenyIncoming = 2131165469;
			IDS_STATUS_MSG_NOROUTE_ExcessiveUse = 2131165476;
			IDS_STATUS_MSG_NOROUTE_FreeRoutersInUse = 2131165468;
			IDS_STATUS_MSG_NOROUTE_IdNotFound = 2131165480;
			IDS_STATUS_MSG_NOROUTE_InvalidCustomerID = 2131165487;
			IDS_STATUS_MSG_NOROUTE_InvalidLicense = 2131165484;
			IDS_STATUS_MSG_NOROUTE_InvalidSupporterID = 2131165486;
			IDS_STATUS_MSG_NOROUTE_KeepAliveInactive = 2131165466;
			IDS_STATUS_MSG_NOROUTE_KeepAliveLost = 2131165464;
			IDS_STATUS_MSG_NOROUTE_KeepAliveTimeout = 2131165467;
			IDS_STATUS_MSG_NOROUTE_LicenseBlocked = 2131165477;
			IDS_STATUS_MSG_NOROUTE_LicenseExpired = 2131165482;
			IDS_STATUS_MSG_NOROUTE_LoggedOut = 2131165465;
			IDS_STATUS_MSG_NOROUTE_MeetingIncompatibleVersion = 2131165478;
			IDS_STATUS_MSG_NOROUTE_NoControlSupport = 2131165475;
			IDS_STATUS_MSG_NOROUTE_NoMachineAvailable = 2131165481;
			IDS_STATUS_MSG_NOROUTE_NoServer = 2131165470;
			IDS_STATUS_MSG_NOROUTE_SessionClosed = 2131165489;
			IDS_STATUS_MSG_NOROUTE_SessionExpired = 2131165488;
			IDS_STATUS_MSG_NOROUTE_SessionLimit = 2131165471;
			IDS_STATUS_MSG_NOROUTE_SmartAccessDenied = 2131165472;
			IDS_STATUS_MSG_NOROUTE_TimeoutBlock = 2131165473;
			IDS_STATUS_MSG_NOROUTE_UnknownSupportSessionID = 2131165485;
			IDS_YOU_GOT_KICKED = 2131165827;
			NewMajorVersion = 2131165455;
			chat_to_partner = 2131165394;
			connectFailedTimeout = 2131165442;
			connectFailedVersion = 2131165447;
			connectingPleaseWait = 2131165445;
			connectingWaitForAccept = 2131165339;
			errorMessage_InternalAndroidError = 2131165408;
			errorMessage_LoadingNativeScreenshotLibrary_Caption = 2131165732;
			errorMessage_NoStorageAvailableText = 2131165405;
			errorMessage_NoStorageAvailableTitle = 2131165404;
			errorMessage_PARTNER_NEW_MAJOR_VERSION = 2131165731;
			errorMessage_TcpReconnectFailed = 2131165410;
			errorMessage_UNSUPPORTED_CONNECTION_TYPE = 2131165730;
			errorMessage_UdpReceiveTimeout = 2131165409;
			errorMessage_connect_ACTION_CONNECT_ABORT = 2131165415;
			errorMessage_connect_ERROR_AUTHENTIFICATION = 2131165418;
			errorMessage_connect_ERROR_AUTHENTIFICATION_CANCELED = 2131165416;
			errorMessage_connect_ERROR_AUTHENTIFICATION_MEETING_AUTH_ATTEMPT = 2131165417;
			errorMessage_connect_ERROR_CONNECT_PENDING = 2131165411;
			errorMessage_connect_ERROR_MASTER_RESPONSE = 2131165412;
			errorMessage_connect_ERROR_MASTER_UNKNOWN_MEETING_ID = 2131165413;
			errorMessage_connect_MEETING_OVER = 2131165414;
			error_pl_login_timeout = 2131165586;
			filetransfer_access_confirm = 2131165322;
			filetransfer_access_denied = 2131165321;
			filetransfer_dialog_file_exists_header = 2131165307;
			filetransfer_dialog_file_exists_override = 2131165308;
			filetransfer_dialog_file_exists_resume = 2131165309;
			filetransfer_dialog_file_exists_skip = 2131165310;
			filetransfer_error_create_dir_failed = 2131165300;
			filetransfer_error_drop_root = 2131165305;
			filetransfer_error_filesystem = 2131165301;
			filetransfer_error_opdenied = 2131165299;
			filetransfer_external_storage = 2131165296;
			filetransfer_my_downloads = 2131165289;
			filetransfer_my_movies = 2131165290;
			filetransfer_my_music = 2131165288;
			filetransfer_my_photos = 2131165292;
			filetransfer_my_pictures = 2131165291;
			filetransfer_session_abort = 2131165320;
			filetransfer_session_err_fserror = 2131165316;
			filetransfer_session_err_getdir = 2131165314;
			filetransfer_session_err_getdiraccess = 2131165318;
			filetransfer_session_err_invalsession = 2131165315;
			filetransfer_session_err_other = 2131165319;
			filetransfer_session_err_servererror = 2131165317;
			license_Business = 2131165655;
			license_Channel_String_P = 2131165662;
			license_Channel_String_S = 2131165661;
			license_Corporate = 2131165658;
			license_Enterprise = 2131165656;
			license_Free = 2131165650;
			license_FreeReg = 2131165652;
			license_Host = 2131165653;
			license_Premium = 2131165657;
			license_SB = 2131165654;
			license_Trial = 2131165651;
			license_server_Enterprise = 2131165660;
			license_server_trial = 2131165659;
			meeting_all = 2131165668;
			meeting_all_organizers = 2131165669;
			meeting_message_license_limit_participants_declined = 2131165398;
			meeting_message_license_limit_participants_kicked = 2131165397;
			meeting_message_license_participant_limit_reached = 2131165399;
			meeting_participant = 2131165666;
			meeting_you = 2131165667;
			message_TcpReconnectStarted = 2131165401;
			message_TcpReconnectStarted_Title = 2131165400;
			ok = 2131165381;
			options_Automatic = 2131165593;
			options_CrashLogDefaultReceiver = 2131165629;
			options_CrashLogDefaultSubject = 2131165630;
			options_CrashLogDefaultText = 2131165631;
			options_EventLogDefaultReceiver = 2131165626;
			options_EventLogDefaultSubject = 2131165627;
			options_EventLogEmailText = 2131165628;
			options_InputMethodMouse = 2131165615;
			options_InputMethodTouch = 2131165616;
			options_OptimizeQuality = 2131165594;
			options_OptimizeSpeed = 2131165595;
			options_PreferredResolutionBestFit = 2131165619;
			options_PreferredResolutionDontChange = 2131165618;
			protocolNegotiationFailed = 2131165449;
			qs_allow = 2131165726;
			qs_deny = 2131165727;
			qs_incomingRemoteSupportConnectionMessage = 2131165756;
			qs_incomingRemoteSupportConnectionTitle = 2131165758;
			qs_notification_disconnect_text = 2131165764;
			remoteControlDisableRemoteInputAllowed = 2131165697;
			remoteControlDisableRemoteInputDenied = 2131165698;
			remoteControlPermanentlyDenied = 2131165696;
			remoteControlTVAllowed = 2131165695;
			remoteControlTVDenied = 2131165694;
			remoteControlWasAllowed = 2131165692;
			remoteControlWasDenied = 2131165693;
			// The rs_event names set here span 2131165800 (session_started) to 2131165822
			// (wifi_removed). The file upload and download events between them are constants in
			// their declarations, so this block skips 2131165806 to 2131165815.
			rs_event_app_installed = 2131165801;
			rs_event_app_removed = 2131165802;
			rs_event_clipboard = 2131165803;
			rs_event_directory_created = 2131165805;
			rs_event_directory_sent = 2131165816;
			rs_event_file_deleted = 2131165804;
			rs_event_process_stopped = 2131165817;
			rs_event_screenshot_requested = 2131165818;
			rs_event_screenshot_sent = 2131165819;
			rs_event_session_started = 2131165800;
			rs_event_wifi_added = 2131165820;
			rs_event_wifi_changed = 2131165821;
			rs_event_wifi_removed = 2131165822;
			rs_notification_connect_text = 2131165793;
			rs_notification_connect_ticker = 2131165794;
			rs_notification_title = 2131165792;
			rs_nudge_notification_title = 2131165795;
			rs_screen_notification_text = 2131165790;
			rs_screen_notification_ticker = 2131165791;
			rs_screen_notification_title = 2131165789;
			supportedFeatureMessage_NoScreenResChange = 2131165433;
			teamviewer = 2131165380;
			viewScreenWasDenied = 2131165699;
			warningMessage_LowOnMemory = 2131165421;
			warningMessage_LowOnMemoryInMeetingSession = 2131165420;
			warningMessage_LowOnMemoryInRemoteControlSession = 2131165419;
			warningMessage_MaxTextureSizeMeetingMessage = 2131165427;
			warningMessage_MaxTextureSizeRemoteControlTitle = 2131165423;
		}
	}

	/**
	 * Holds identifiers for images. All ten are blank finals, so every read goes through
	 * initialization of this class and none is inlined into callers. Values lie between
	 * button_back (2130837544) and tv_notification_icon (2130837630), a range separate from
	 * Strings.
	 */
	public static final class Drawables {
		/**
		 * The button_ and buttonbar_ images are consecutive from button_home (2130837557) and
		 * button_menu (2130837558) through buttonbar_separator (2130837561). button_back sits
		 * apart at 2130837544.
		 */
		public static final int button_back;
		public static final int button_home;
		public static final int button_menu;
		public static final int buttonbar_background;
		public static final int buttonbar_logo;
		public static final int buttonbar_separator;
		public static final int cursor;
		public static final int mouse_off;
		public static final int rs_control_notification_icon;
		public static final int tv_notification_icon;

		static {
			// Assigns the ten image identifiers in declaration order. Gaps between values, such as
			// cursor at 2130837569 and mouse_off at 2130837606, are not relied on anywhere in this
			// class.
			button_back = 2130837544;
			button_home = 2130837557;
			button_menu = 2130837558;
			buttonbar_background = 2130837559;
			buttonbar_logo = 2130837560;
			buttonbar_separator = 2130837561;
			cursor = 2130837569;
			mouse_off = 2130837606;
			rs_control_notification_icon = 2130837616;
			tv_notification_icon = 2130837630;
		}
	}

	/**
	 * Holds identifiers for size values named for the qs_virtualbuttonbar. It has three blank
	 * finals, set in the static block to values from 2131361792 to 2131361794.
	 */
	public static final class Dimens {
		/**
		 * height is 2131361792, margin_logo 2131361793 and margin_items 2131361794. The value
		 * order therefore differs from the declaration order, which places margin_items before
		 * margin_logo by name.
		 */
		public static final int qs_virtualbuttonbar_height;
		public static final int qs_virtualbuttonbar_margin_items;
		public static final int qs_virtualbuttonbar_margin_logo;

		static {
			// The first read of any of the three fields runs this block once, after which the
			// values stay fixed.
			qs_virtualbuttonbar_height = 2131361792;
			qs_virtualbuttonbar_margin_items = 2131361794;
			qs_virtualbuttonbar_margin_logo = 2131361793;
		}
	}
}
