/*
 * Defines named int identifiers for strings, views, layouts, drawables, dimensions, styles,
 * attributes, colors, animations, a menu, a boolean and two misc entries, grouped by kind into
 * nested classes of AppResources. There is no logic and no shared state: every field is a public
 * static final int initialised with a literal, so each is a compile-time constant that javac
 * copies into any class that reads it. Strings, Ids, Layouts, Dimens and Drawables each have a
 * later counterpart (StringIds, ViewIds, LayoutIds, DimenIds, DrawableIds) that repeats their
 * names with the same values, and all but StringIds add entries of their own. Inside every class
 * the fields are sorted by name in case-sensitive character order, so their listing order says
 * nothing about numeric order.
 */
package app.core;

/**
 * Declared final, so it cannot be subclassed. Its public constructor builds an instance with no
 * fields of its own, so callers reach members through the class, for example
 * AppResources.Strings.ok, which evaluates to 2131165381.
 */
public final class AppResources {
    public AppResources() {
    }

    /**
     * Holds 646 string identifiers spread over a span of exactly 646 values, from app_name at
     * 2131165184 to IDS_LOCKED_MEETING_REJECTED at 2131165829. The values are compile-time
     * constants, so a caller compiled against an older number keeps that number until it is
     * recompiled. StringIds repeats every name here with the same value, and keeping the two in
     * step keeps lookups through either class in agreement.
     */
    public static final class Strings {
        /**
         * This is an int field, not the platform exception type of the same name. Java keeps field
         * names and type names in separate namespaces, so the two do not clash. Its value,
         * 2131165754, sits directly above sendEmail_ActivityNotFoundException at 2131165753.
         */
        public static final int ActivityNotFoundException = 2131165754;
        /**
         * Digits sort before letters, so DemoInfo5 (2131165709) is listed ahead of DemoInfoText
         * (2131165708) even though its value is one higher. The pair follows the UI-event block,
         * which ends at 2131165707, and next at 2131165710 comes right after them.
         */
        public static final int DemoInfo5 = 2131165709;
        public static final int DemoInfoText = 2131165708;
        /**
         * By value the three retry prompts run in reverse of their listing:
         * IDS_AUTH_RETRY_PRES_PWD is 2131165494, IDS_AUTH_RETRY_DYN_OR_FIXED_PWD is 2131165495 and
         * IDS_AUTH_RETRY is 2131165496. They start one above IDS_STATUS_ConnectToOwnID at
         * 2131165493.
         */
        public static final int IDS_AUTH_RETRY = 2131165496;
        public static final int IDS_AUTH_RETRY_DYN_OR_FIXED_PWD = 2131165495;
        public static final int IDS_AUTH_RETRY_PRES_PWD = 2131165494;
        /**
         * The 66 numbered server-error entries form one run in which suffix n has the value
         * 2131165513 + n: _1 is 2131165514, _10 is 2131165523 and _66 is 2131165579. The name sort
         * puts _10 through _19 between _1 and _2, so reading down the list does not follow the
         * numbers.
         */
        public static final int IDS_BUDDY_SERVERERROR_1 = 2131165514;
        public static final int IDS_BUDDY_SERVERERROR_10 = 2131165523;
        public static final int IDS_BUDDY_SERVERERROR_11 = 2131165524;
        public static final int IDS_BUDDY_SERVERERROR_12 = 2131165525;
        public static final int IDS_BUDDY_SERVERERROR_13 = 2131165526;
        public static final int IDS_BUDDY_SERVERERROR_14 = 2131165527;
        public static final int IDS_BUDDY_SERVERERROR_15 = 2131165528;
        public static final int IDS_BUDDY_SERVERERROR_16 = 2131165529;
        public static final int IDS_BUDDY_SERVERERROR_17 = 2131165530;
        public static final int IDS_BUDDY_SERVERERROR_18 = 2131165531;
        public static final int IDS_BUDDY_SERVERERROR_19 = 2131165532;
        /**
         * Although nine entries separate _2 from _1 in the listing, its value, 2131165515, is only
         * one above _1. _3 through _9 follow the same 2131165513 + n rule, for example _5 =
         * 2131165518.
         */
        public static final int IDS_BUDDY_SERVERERROR_2 = 2131165515;
        public static final int IDS_BUDDY_SERVERERROR_20 = 2131165533;
        public static final int IDS_BUDDY_SERVERERROR_21 = 2131165534;
        public static final int IDS_BUDDY_SERVERERROR_22 = 2131165535;
        public static final int IDS_BUDDY_SERVERERROR_23 = 2131165536;
        public static final int IDS_BUDDY_SERVERERROR_24 = 2131165537;
        public static final int IDS_BUDDY_SERVERERROR_25 = 2131165538;
        public static final int IDS_BUDDY_SERVERERROR_26 = 2131165539;
        public static final int IDS_BUDDY_SERVERERROR_27 = 2131165540;
        public static final int IDS_BUDDY_SERVERERROR_28 = 2131165541;
        public static final int IDS_BUDDY_SERVERERROR_29 = 2131165542;
        public static final int IDS_BUDDY_SERVERERROR_3 = 2131165516;
        public static final int IDS_BUDDY_SERVERERROR_30 = 2131165543;
        public static final int IDS_BUDDY_SERVERERROR_31 = 2131165544;
        public static final int IDS_BUDDY_SERVERERROR_32 = 2131165545;
        public static final int IDS_BUDDY_SERVERERROR_33 = 2131165546;
        public static final int IDS_BUDDY_SERVERERROR_34 = 2131165547;
        public static final int IDS_BUDDY_SERVERERROR_35 = 2131165548;
        public static final int IDS_BUDDY_SERVERERROR_36 = 2131165549;
        public static final int IDS_BUDDY_SERVERERROR_37 = 2131165550;
        public static final int IDS_BUDDY_SERVERERROR_38 = 2131165551;
        public static final int IDS_BUDDY_SERVERERROR_39 = 2131165552;
        public static final int IDS_BUDDY_SERVERERROR_4 = 2131165517;
        public static final int IDS_BUDDY_SERVERERROR_40 = 2131165553;
        public static final int IDS_BUDDY_SERVERERROR_41 = 2131165554;
        public static final int IDS_BUDDY_SERVERERROR_42 = 2131165555;
        public static final int IDS_BUDDY_SERVERERROR_43 = 2131165556;
        public static final int IDS_BUDDY_SERVERERROR_44 = 2131165557;
        public static final int IDS_BUDDY_SERVERERROR_45 = 2131165558;
        public static final int IDS_BUDDY_SERVERERROR_46 = 2131165559;
        public static final int IDS_BUDDY_SERVERERROR_47 = 2131165560;
        public static final int IDS_BUDDY_SERVERERROR_48 = 2131165561;
        public static final int IDS_BUDDY_SERVERERROR_49 = 2131165562;
        public static final int IDS_BUDDY_SERVERERROR_5 = 2131165518;
        public static final int IDS_BUDDY_SERVERERROR_50 = 2131165563;
        public static final int IDS_BUDDY_SERVERERROR_51 = 2131165564;
        public static final int IDS_BUDDY_SERVERERROR_52 = 2131165565;
        public static final int IDS_BUDDY_SERVERERROR_53 = 2131165566;
        public static final int IDS_BUDDY_SERVERERROR_54 = 2131165567;
        public static final int IDS_BUDDY_SERVERERROR_55 = 2131165568;
        public static final int IDS_BUDDY_SERVERERROR_56 = 2131165569;
        public static final int IDS_BUDDY_SERVERERROR_57 = 2131165570;
        public static final int IDS_BUDDY_SERVERERROR_58 = 2131165571;
        public static final int IDS_BUDDY_SERVERERROR_59 = 2131165572;
        public static final int IDS_BUDDY_SERVERERROR_6 = 2131165519;
        /**
         * This is the last numbered entry, at 2131165579. The next value, 2131165580, belongs to
         * dialog_TFA_request_title, so a suffix of 67 under the 2131165513 + n rule would land on
         * an unrelated string.
         */
        public static final int IDS_BUDDY_SERVERERROR_60 = 2131165573;
        public static final int IDS_BUDDY_SERVERERROR_61 = 2131165574;
        public static final int IDS_BUDDY_SERVERERROR_62 = 2131165575;
        public static final int IDS_BUDDY_SERVERERROR_63 = 2131165576;
        public static final int IDS_BUDDY_SERVERERROR_64 = 2131165577;
        public static final int IDS_BUDDY_SERVERERROR_65 = 2131165578;
        public static final int IDS_BUDDY_SERVERERROR_66 = 2131165579;
        public static final int IDS_BUDDY_SERVERERROR_7 = 2131165520;
        public static final int IDS_BUDDY_SERVERERROR_8 = 2131165521;
        public static final int IDS_BUDDY_SERVERERROR_9 = 2131165522;
        /**
         * By value the title comes before its messages: IDS_COMMERCIAL_TITLE is 2131165450,
         * DETECTED 2131165451 and SUSPECTED 2131165452. The non-commercial pair follows with its
         * title at 2131165453 and its text at 2131165454.
         */
        public static final int IDS_COMMERCIAL_DETECTED = 2131165451;
        public static final int IDS_COMMERCIAL_SUSPECTED = 2131165452;
        public static final int IDS_COMMERCIAL_TITLE = 2131165450;
        /**
         * The three blocked-incoming messages are 2131165824 (multiple connections), 2131165825
         * (meeting) and 2131165826 (remote control). They sit just above
         * IDS_STATUS_MOBILE_LICENSE_REQUIRED at 2131165823 and just below IDS_YOU_GOT_KICKED at
         * 2131165827.
         */
        public static final int IDS_INCOMING_BLOCKED_DUE_MEETING = 2131165825;
        public static final int IDS_INCOMING_BLOCKED_DUE_MULTIPLE_CONNECTIONS = 2131165824;
        public static final int IDS_INCOMING_BLOCKED_DUE_REMOTECONTROL = 2131165826;
        /**
         * The licence activation outcomes fill 2131165711 (CONNECTION_ERROR) to 2131165720
         * (MOVE_CAPTION) in the order CONNECTION_ERROR, WRONGVERSION, INVALID, EXPIREDCLIENT,
         * EXPIRED, SAMEID, ACTIVATED_OK, ACTIVATED_OK_SHOW_MOVES, MOVE, MOVE_CAPTION. Here the
         * caption is one above its text (2131165719), which is the opposite of most caption/text
         * pairs in this class.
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
        /**
         * At 2131165829 this is the largest value in Strings. IDS_WAITING_ROOM_INFO_MEETING_LOCKED
         * at 2131165828 and IDS_YOU_GOT_KICKED at 2131165827 sit just below it.
         */
        public static final int IDS_LOCKED_MEETING_REJECTED = 2131165829;
        public static final int IDS_NONCOMMERCIAL = 2131165454;
        public static final int IDS_NONCOMMERCIAL_TITLE = 2131165453;
        public static final int IDS_QUICK_ACCESS_REJECTED = 2131165462;
        /**
         * The authentication statuses run FAILED 2131165456, BLOCKED 457, NOINCOMING 458,
         * NOLANCONNECTION 459 and BLACKLISTED 460. IDS_STATUS_INCOMPATIBLE 461,
         * IDS_QUICK_ACCESS_REJECTED 462 and IDS_STATUS_AUTHENTICATIONREJECTED 463 follow.
         * AUTHENTICATIONREJECTED has no underscore after AUTHENTICATION, unlike its neighbours, so
         * the exact spelling matters.
         */
        public static final int IDS_STATUS_AUTHENTICATIONREJECTED = 2131165463;
        public static final int IDS_STATUS_AUTHENTICATION_BLACKLISTED = 2131165460;
        public static final int IDS_STATUS_AUTHENTICATION_BLOCKED = 2131165457;
        public static final int IDS_STATUS_AUTHENTICATION_FAILED = 2131165456;
        public static final int IDS_STATUS_AUTHENTICATION_NOINCOMING = 2131165458;
        public static final int IDS_STATUS_AUTHENTICATION_NOLANCONNECTION = 2131165459;
        /**
         * These four connect statuses switch to mixed case after the prefix. By value they run
         * ConnectToMasterFailed 2131165490, ConnectMasterError 2131165491, ConnectNoRoute
         * 2131165492 and ConnectToOwnID 2131165493.
         */
        public static final int IDS_STATUS_ConnectMasterError = 2131165491;
        public static final int IDS_STATUS_ConnectNoRoute = 2131165492;
        public static final int IDS_STATUS_ConnectToMasterFailed = 2131165490;
        public static final int IDS_STATUS_ConnectToOwnID = 2131165493;
        public static final int IDS_STATUS_INCOMPATIBLE = 2131165461;
        /**
         * At 2131165823 this sits above the no-route block and all other IDS_STATUS_ entries. It
         * shares a neighbourhood with the rs_ event strings, whose last member is at 2131165822.
         */
        public static final int IDS_STATUS_MOBILE_LICENSE_REQUIRED = 2131165823;
        /**
         * The 26 no-route messages take the values 2131165464 through 2131165489, but the name
         * sort scatters them. KeepAliveLost holds the lowest value and SessionClosed the highest,
         * and CommercialUse, though listed first, is 2131165483. Stepping through them by value
         * means using the numbers, not this listing.
         */
        public static final int IDS_STATUS_MSG_NOROUTE_CommercialUse = 2131165483;
        public static final int IDS_STATUS_MSG_NOROUTE_ConnectAlreadyJoined = 2131165479;
        public static final int IDS_STATUS_MSG_NOROUTE_ControlIDNotFound = 2131165474;
        public static final int IDS_STATUS_MSG_NOROUTE_DenyIncoming = 2131165469;
        public static final int IDS_STATUS_MSG_NOROUTE_ExcessiveUse = 2131165476;
        public static final int IDS_STATUS_MSG_NOROUTE_FreeRoutersInUse = 2131165468;
        public static final int IDS_STATUS_MSG_NOROUTE_IdNotFound = 2131165480;
        public static final int IDS_STATUS_MSG_NOROUTE_InvalidCustomerID = 2131165487;
        public static final int IDS_STATUS_MSG_NOROUTE_InvalidLicense = 2131165484;
        public static final int IDS_STATUS_MSG_NOROUTE_InvalidSupporterID = 2131165486;
        /**
         * The keep-alive trio is numerically spread around LoggedOut: KeepAliveLost 2131165464,
         * LoggedOut 2131165465, KeepAliveInactive 2131165466, KeepAliveTimeout 2131165467.
         */
        public static final int IDS_STATUS_MSG_NOROUTE_KeepAliveInactive = 2131165466;
        public static final int IDS_STATUS_MSG_NOROUTE_KeepAliveLost = 2131165464;
        public static final int IDS_STATUS_MSG_NOROUTE_KeepAliveTimeout = 2131165467;
        public static final int IDS_STATUS_MSG_NOROUTE_LicenseBlocked = 2131165477;
        public static final int IDS_STATUS_MSG_NOROUTE_LicenseExpired = 2131165482;
        public static final int IDS_STATUS_MSG_NOROUTE_LoggedOut = 2131165465;
        public static final int IDS_STATUS_MSG_NOROUTE_MeetingIncompatibleVersion = 2131165478;
        public static final int IDS_STATUS_MSG_NOROUTE_NoControlSupport = 2131165475;
        public static final int IDS_STATUS_MSG_NOROUTE_NoMachineAvailable = 2131165481;
        public static final int IDS_STATUS_MSG_NOROUTE_NoServer = 2131165470;
        public static final int IDS_STATUS_MSG_NOROUTE_SessionClosed = 2131165489;
        public static final int IDS_STATUS_MSG_NOROUTE_SessionExpired = 2131165488;
        public static final int IDS_STATUS_MSG_NOROUTE_SessionLimit = 2131165471;
        public static final int IDS_STATUS_MSG_NOROUTE_SmartAccessDenied = 2131165472;
        public static final int IDS_STATUS_MSG_NOROUTE_TimeoutBlock = 2131165473;
        public static final int IDS_STATUS_MSG_NOROUTE_UnknownSupportSessionID = 2131165485;
        /**
         * The seven UI-event labels run CTRLEVENTS 2131165701, STARTMENU_CENTER 702, APPSBAR 703,
         * CHARMBAR 704, SWITCHAPP 705, MOVEMENU 706 and SNAP 707. DemoInfoText at 2131165708 comes
         * directly after them.
         */
        public static final int IDS_UIEVENT_APPSBAR = 2131165703;
        public static final int IDS_UIEVENT_CHARMBAR = 2131165704;
        public static final int IDS_UIEVENT_CTRLEVENTS = 2131165701;
        public static final int IDS_UIEVENT_MOVEMENU = 2131165706;
        public static final int IDS_UIEVENT_SNAP = 2131165707;
        public static final int IDS_UIEVENT_STARTMENU_CENTER = 2131165702;
        public static final int IDS_UIEVENT_SWITCHAPP = 2131165705;
        public static final int IDS_WAITING_ROOM_INFO_MEETING_LOCKED = 2131165828;
        public static final int IDS_YOU_GOT_KICKED = 2131165827;
        /**
         * This is not the same entry as errorMessage_PARTNER_NEW_MAJOR_VERSION at 2131165731. The
         * names are close but the values differ by 276, so one cannot stand in for the other. Its
         * own value, 2131165455, sits between IDS_NONCOMMERCIAL (454) and
         * IDS_STATUS_AUTHENTICATION_FAILED (456).
         */
        public static final int NewMajorVersion = 2131165455;
        /**
         * Step n has the value 2131165366 + n, so TutorialStep1Text is 2131165367 and
         * TutorialStep4Text is 2131165370. The value just below the run, 2131165366, is
         * details_newComputer, so step 0 under that formula would hit an unrelated string.
         */
        public static final int TutorialStep1Text = 2131165367;
        public static final int TutorialStep2Text = 2131165368;
        public static final int TutorialStep3Text = 2131165369;
        public static final int TutorialStep4Text = 2131165370;
        /**
         * accName at 2131165364 sits between toastSavingFailed (363) and details_newContact (365).
         * It is separate from the buddy property labels, which start at 2131165505.
         */
        public static final int accName = 2131165364;
        /**
         * The action labels from action_Caption (2131165680) to action_TouchActivated (2131165690)
         * form one block: Caption, RemoteReboot, BlockRemoteInput_Block, _Allow, _MonitorOff,
         * _MonitorOn, CtrlAltDel, lock_computer, ChangeMonitor, MouseActivated, TouchActivated.
         * action_SelectMachine stands apart at 2131165513, one below IDS_BUDDY_SERVERERROR_1.
         */
        public static final int action_BlockRemoteInput_Allow = 2131165683;
        /**
         * Block (2131165682) is one below Allow (2131165683), and MonitorOff (2131165684) is one
         * below MonitorOn (2131165685). Each on/off pair is therefore adjacent, even though the
         * alphabetical listing puts Allow first.
         */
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
         * Together with the three options_autolock_key_ entries at 2131165185 to 2131165187,
         * app_name (2131165184) makes up the four lowest values in Strings. The other application
         * names are far away: app_name_meeting is 2131165188 and app_name_quicksupport is
         * 2131165722.
         */
        public static final int app_name = 2131165184;
        public static final int app_name_meeting = 2131165188;
        public static final int app_name_quicksupport = 2131165722;
        public static final int back = 2131165387;
        /**
         * By value the buddy property labels run dyngateID 2131165505, buddyAlias 506, buddyGroup
         * 507, buddyPassword 508, buddyNote 509, buddyOnline 510 and buddyOffline 511, ending
         * right before search at 512. buddyLoginText at 2131165334 is not part of that run.
         */
        public static final int buddyAlias = 2131165506;
        public static final int buddyGroup = 2131165507;
        public static final int buddyLoginText = 2131165334;
        public static final int buddyNote = 2131165509;
        public static final int buddyOffline = 2131165511;
        public static final int buddyOnline = 2131165510;
        public static final int buddyPassword = 2131165508;
        public static final int buttonConnect = 2131165327;
        /**
         * The common button labels sit together by value: ok 2131165381, cancel 2131165382, yes
         * 2131165383 and no 2131165384. license at 2131165385 follows them.
         */
        public static final int cancel = 2131165382;
        public static final int chat_to_partner = 2131165394;
        /**
         * By value the four client dialog strings run Quit 2131165245, Abort 2131165246,
         * NewConnectionText 2131165247 and OpenNewConnection 2131165248. For Quit and Abort this
         * is the reverse of their alphabetical listing.
         */
        public static final int clientDialogAbort = 2131165246;
        public static final int clientDialogNewConnectionText = 2131165247;
        public static final int clientDialogOpenNewConnection = 2131165248;
        public static final int clientDialogQuit = 2131165245;
        /**
         * close, at 2131165679, sits just below action_Caption (2131165680) and just above
         * dialog_screenresolution_DontShowAgain (2131165678). It is not grouped with ok or cancel.
         */
        public static final int close = 2131165679;
        public static final int closeConnection_Text = 2131165691;
        /**
         * The connection progress texts form the block connect 2131165437,
         * connectionOkStatusMessage 438, connectingToKeepAlive 439, connecting 440, connectfailed
         * 441, connectFailedTimeout 442, connectUnableToConnect 443, connected 444,
         * connectingPleaseWait 445, connectingInstantSupport 446, connectFailedVersion 447,
         * connectionClosed 448. protocolNegotiationFailed at 449 closes the block.
         */
        public static final int connect = 2131165437;
        public static final int connectBubbleText = 2131165328;
        public static final int connectFailedTimeout = 2131165442;
        public static final int connectFailedVersion = 2131165447;
        public static final int connectNoConnection = 2131165326;
        public static final int connectUnableToConnect = 2131165443;
        public static final int connected = 2131165444;
        /**
         * connectfailed (lower-case f, 2131165441) and connectFailedTimeout (2131165442) differ in
         * the case of a shared prefix. Java names are case-sensitive, so these are two distinct
         * fields with different values.
         */
        public static final int connectfailed = 2131165441;
        public static final int connecting = 2131165440;
        public static final int connectingInstantSupport = 2131165446;
        public static final int connectingPleaseWait = 2131165445;
        public static final int connectingToKeepAlive = 2131165439;
        /**
         * connectingWaitForAccept at 2131165339 is far from the other connecting texts. It sits
         * beside successfully_registered (340) and diaInternetLost (338).
         */
        public static final int connectingWaitForAccept = 2131165339;
        public static final int connectionClosed = 2131165448;
        public static final int connectionOkStatusMessage = 2131165438;
        /**
         * The delete-history trio is 2131165323 for the action, 2131165324 for the dialog text and
         * 2131165325 for the positive button. It comes just above filetransfer_access_confirm at
         * 2131165322.
         */
        public static final int deleteHistory = 2131165323;
        public static final int deleteHistory_dialogPositive = 2131165325;
        public static final int deleteHistory_dialogText = 2131165324;
        public static final int details_newComputer = 2131165366;
        public static final int details_newContact = 2131165365;
        public static final int diaInternetLost = 2131165338;
        /**
         * The dialog_TFA_request_ entries go title 2131165580, message 581, hint 582, link_text
         * 583 and link_target 584. error_TFA_format_invalid (585) and error_pl_login_timeout (586)
         * follow, and options_General begins at 587.
         */
        public static final int dialog_TFA_request_hint = 2131165582;
        public static final int dialog_TFA_request_link_target = 2131165584;
        public static final int dialog_TFA_request_link_text = 2131165583;
        public static final int dialog_TFA_request_message = 2131165581;
        public static final int dialog_TFA_request_title = 2131165580;
        public static final int dialog_change_name_description = 2131165675;
        /**
         * The screen-resolution dialog entries run message 2131165676, AlwaysBestFit 677 and
         * DontShowAgain 678, directly after dialog_change_name_description at 2131165675.
         */
        public static final int dialog_screenresolution_AlwaysBestFit = 2131165677;
        public static final int dialog_screenresolution_DontShowAgain = 2131165678;
        public static final int dialog_screenresolution_message = 2131165676;
        public static final int domain_registerPL = 2131165395;
        public static final int done = 2131165388;
        public static final int dyngateID = 2131165505;
        public static final int enterGroupName = 2131165503;
        /**
         * The crash caption and text are 2131165406 and 2131165407. As with
         * NoStorageAvailableTitle (404) and NoStorageAvailableText (405), the caption is the lower
         * value of the pair. InternalAndroidError follows at 408.
         */
        public static final int errorMessage_CrashMessageCaption = 2131165406;
        public static final int errorMessage_CrashMessageText = 2131165407;
        public static final int errorMessage_Download_failed = 2131165748;
        public static final int errorMessage_InternalAndroidError = 2131165408;
        /**
         * In this pair the caption comes first by value: LoadingNativeScreenshotLibrary_Caption is
         * 2131165732 and the text is 2131165733. errorMessage_PARTNER_NEW_MAJOR_VERSION (731) and
         * errorMessage_UNSUPPORTED_CONNECTION_TYPE (730) sit just below.
         */
        public static final int errorMessage_LoadingNativeScreenshotLibrary = 2131165733;
        public static final int errorMessage_LoadingNativeScreenshotLibrary_Caption = 2131165732;
        public static final int errorMessage_NoStorageAvailableText = 2131165405;
        public static final int errorMessage_NoStorageAvailableTitle = 2131165404;
        public static final int errorMessage_PARTNER_NEW_MAJOR_VERSION = 2131165731;
        public static final int errorMessage_QS_AOSP_Pos_Button = 2131165747;
        /**
         * Each QS add-on caption is one below its text: Addon_Available 2131165734/735, Too_Old
         * 736/737, Old_Contact_Vendor 738/739, Contact_Vendor 740/741 and No_Method 743/744. The
         * button labels at 742, 746 and 747, and Business_Text at 745, break that pairing.
         */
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
        /**
         * TcpReconnectFailed (2131165410) is one above UdpReceiveTimeout (2131165409). The
         * errorMessage_connect_ block starts right after, at 2131165411.
         */
        public static final int errorMessage_TcpReconnectFailed = 2131165410;
        public static final int errorMessage_UNSUPPORTED_CONNECTION_TYPE = 2131165730;
        public static final int errorMessage_UdpReceiveTimeout = 2131165409;
        /**
         * The errorMessage_connect_ entries fill 2131165411 to 2131165418 in the order
         * CONNECT_PENDING, MASTER_RESPONSE, MASTER_UNKNOWN_MEETING_ID, MEETING_OVER,
         * ACTION_CONNECT_ABORT, AUTHENTIFICATION_CANCELED, AUTHENTIFICATION_MEETING_AUTH_ATTEMPT,
         * AUTHENTIFICATION. The spelling AUTHENTIFICATION is part of the names and must be written
         * exactly so.
         */
        public static final int errorMessage_connect_ACTION_CONNECT_ABORT = 2131165415;
        public static final int errorMessage_connect_ERROR_AUTHENTIFICATION = 2131165418;
        public static final int errorMessage_connect_ERROR_AUTHENTIFICATION_CANCELED = 2131165416;
        public static final int errorMessage_connect_ERROR_AUTHENTIFICATION_MEETING_AUTH_ATTEMPT = 2131165417;
        public static final int errorMessage_connect_ERROR_CONNECT_PENDING = 2131165411;
        public static final int errorMessage_connect_ERROR_MASTER_RESPONSE = 2131165412;
        public static final int errorMessage_connect_ERROR_MASTER_UNKNOWN_MEETING_ID = 2131165413;
        public static final int errorMessage_connect_MEETING_OVER = 2131165414;
        public static final int error_TFA_format_invalid = 2131165585;
        public static final int error_pl_login_timeout = 2131165586;
        /**
         * featureNotSupported at 2131165428 heads a short block. The supportedFeatureMessage_
         * entries follow it from 429 to 433, and options at 434 ends the block.
         */
        public static final int featureNotSupported = 2131165428;
        /**
         * The file-transfer strings range from filetransfer_title (2131165261) to
         * filetransfer_access_confirm (2131165322). of (297) and were_copied_successfully (298)
         * lie inside that range without the filetransfer_ prefix, so a search by prefix misses
         * them.
         */
        public static final int filetransfer_access_confirm = 2131165322;
        public static final int filetransfer_access_denied = 2131165321;
        public static final int filetransfer_bubble_clip = 2131165287;
        public static final int filetransfer_bubble_to_local = 2131165286;
        public static final int filetransfer_bubble_to_remote = 2131165285;
        public static final int filetransfer_button_show_remote = 2131165312;
        public static final int filetransfer_clip_clear_selection = 2131165275;
        public static final int filetransfer_clip_download_selection = 2131165276;
        public static final int filetransfer_context_delete = 2131165274;
        public static final int filetransfer_context_rename = 2131165273;
        /**
         * The "can't" messages run delete 2131165268, rename 2131165269 and createfolder
         * 2131165270. They come just above the delete dialog header (266) and body (267).
         */
        public static final int filetransfer_createfolder_cant = 2131165270;
        public static final int filetransfer_delete_cant = 2131165268;
        public static final int filetransfer_delete_dialog_body = 2131165267;
        public static final int filetransfer_delete_dialog_header = 2131165266;
        public static final int filetransfer_dialog_close_session_text = 2131165311;
        /**
         * The file-exists dialog entries run header 2131165307, override 308, resume 309 and skip
         * 310. This numeric order differs from the listing, which puts header first but then sorts
         * the choices by name.
         */
        public static final int filetransfer_dialog_file_exists_header = 2131165307;
        public static final int filetransfer_dialog_file_exists_override = 2131165308;
        public static final int filetransfer_dialog_file_exists_resume = 2131165309;
        public static final int filetransfer_dialog_file_exists_skip = 2131165310;
        public static final int filetransfer_dropdown_switch_to_local = 2131165279;
        public static final int filetransfer_dropdown_switch_to_remote = 2131165280;
        /**
         * The error texts by value are error_opdenied 2131165299, error_create_dir_failed 300,
         * error_filesystem 301, error_writing 302, errordialog_partner_cancel 303,
         * errordialog_inet_lost 304, error_drop_root 305 and error_sdcard_lost 306. The two
         * errordialog_ entries sit in the middle of this run.
         */
        public static final int filetransfer_error_create_dir_failed = 2131165300;
        public static final int filetransfer_error_drop_root = 2131165305;
        public static final int filetransfer_error_filesystem = 2131165301;
        public static final int filetransfer_error_opdenied = 2131165299;
        public static final int filetransfer_error_sdcard_lost = 2131165306;
        public static final int filetransfer_error_writing = 2131165302;
        public static final int filetransfer_errordialog_inet_lost = 2131165304;
        public static final int filetransfer_errordialog_partner_cancel = 2131165303;
        public static final int filetransfer_external_storage = 2131165296;
        public static final int filetransfer_files_of = 2131165283;
        public static final int filetransfer_files_of_android = 2131165284;
        public static final int filetransfer_load_title = 2131165277;
        public static final int filetransfer_login_bubble = 2131165313;
        public static final int filetransfer_login_text = 2131165282;
        public static final int filetransfer_login_title = 2131165278;
        public static final int filetransfer_menu_disconnect = 2131165272;
        public static final int filetransfer_menu_newfolder = 2131165271;
        /**
         * The folder names by value are my_music 2131165288, my_downloads 289, my_movies 290,
         * my_pictures 291, my_photos 292, my_desktop 293, my_documents 294, my_network 295 and
         * filetransfer_external_storage 296.
         */
        public static final int filetransfer_my_desktop = 2131165293;
        public static final int filetransfer_my_documents = 2131165294;
        public static final int filetransfer_my_downloads = 2131165289;
        public static final int filetransfer_my_movies = 2131165290;
        public static final int filetransfer_my_music = 2131165288;
        public static final int filetransfer_my_network = 2131165295;
        public static final int filetransfer_my_photos = 2131165292;
        public static final int filetransfer_my_pictures = 2131165291;
        public static final int filetransfer_noactfound = 2131165262;
        public static final int filetransfer_rename_cant = 2131165269;
        public static final int filetransfer_rename_dialog_header = 2131165265;
        /**
         * The session messages by value are err_getdir 2131165314, err_invalsession 315,
         * err_fserror 316, err_servererror 317, err_getdiraccess 318, err_other 319 and abort 320,
         * followed by access_denied 321 and access_confirm 322.
         */
        public static final int filetransfer_session_abort = 2131165320;
        public static final int filetransfer_session_err_fserror = 2131165316;
        public static final int filetransfer_session_err_getdir = 2131165314;
        public static final int filetransfer_session_err_getdiraccess = 2131165318;
        public static final int filetransfer_session_err_invalsession = 2131165315;
        public static final int filetransfer_session_err_other = 2131165319;
        public static final int filetransfer_session_err_servererror = 2131165317;
        public static final int filetransfer_spinner_loading = 2131165281;
        public static final int filetransfer_switch_to_local = 2131165264;
        public static final int filetransfer_switch_to_remote = 2131165263;
        public static final int filetransfer_title = 2131165261;
        public static final int groups = 2131165391;
        /**
         * The help texts span help_mouse_left_click (2131165249) to help_button_text (2131165260).
         * The six mouse entries (249–254) come before the four touch entries (255–258), and then
         * help_checkbox_text (259) and help_button_text (260).
         */
        public static final int help_button_text = 2131165260;
        public static final int help_checkbox_text = 2131165259;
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
        /**
         * The licence tier names fill 2131165650 to 2131165662 in the order Free, Trial, FreeReg,
         * Host, SB, Business, Enterprise, Premium, Corporate, server_trial, server_Enterprise,
         * Channel_String_S, Channel_String_P. The bare license label stands apart at 2131165385.
         */
        public static final int license = 2131165385;
        public static final int license_Business = 2131165655;
        public static final int license_Channel_String_P = 2131165662;
        public static final int license_Channel_String_S = 2131165661;
        public static final int license_Corporate = 2131165658;
        public static final int license_Enterprise = 2131165656;
        public static final int license_Free = 2131165650;
        public static final int license_FreeReg = 2131165652;
        public static final int license_Host = 2131165653;
        public static final int license_Premium = 2131165657;
        public static final int license_SB = 2131165654;
        public static final int license_Trial = 2131165651;
        public static final int license_server_Enterprise = 2131165660;
        public static final int license_server_trial = 2131165659;
        /**
         * The login texts by value are login_title 2131165332, login_user_hint 333, buddyLoginText
         * 334, noteRegister 335, loginNoConnection 336, loginKeepSignedIn 337 and diaInternetLost
         * 338. passwordHeader (330) and passwordText (331) sit just below them.
         */
        public static final int loginKeepSignedIn = 2131165337;
        public static final int loginNoConnection = 2131165336;
        public static final int login_title = 2131165332;
        public static final int login_user_hint = 2131165333;
        /**
         * In each mail_Addon_ pair the subject is one below the content: 2131165749/2131165750 for
         * the first pair and 2131165751/2131165752 for the second. errorMessage_Download_failed at
         * 748 comes before both pairs.
         */
        public static final int mail_Addon_ASUS_content = 2131165750;
        public static final int mail_Addon_ASUS_subject = 2131165749;
        public static final int mail_Addon_Panasonic_content = 2131165752;
        public static final int mail_Addon_Panasonic_subject = 2131165751;
        /**
         * The feedback mail parts run subject 2131165663, receiver 664 and content 665. The
         * meeting participant strings begin at 666.
         */
        public static final int mail_feedback_content = 2131165665;
        public static final int mail_feedback_receiver = 2131165664;
        public static final int mail_feedback_subject = 2131165663;
        /**
         * Most meeting strings sit low in the range, from meeting_fragment_login_button_connect
         * (2131165191) to meeting_dialog_askrecord_body (2131165222). A second cluster for
         * participants, roles and leaving runs from meeting_participant (2131165666) to
         * meeting_leave_session_positive (2131165674).
         */
        public static final int meeting_all = 2131165668;
        public static final int meeting_all_organizers = 2131165669;
        public static final int meeting_dialog_askrecord_body = 2131165222;
        public static final int meeting_dialog_askrecord_header = 2131165221;
        public static final int meeting_domain_teamviewer = 2131165201;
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
         * The participant-limit messages run kicked 2131165397, declined 398 and limit_reached
         * 399. They sit between url_tvconsoleCommentSession (396) and
         * message_TcpReconnectStarted_Title (400), apart from the other meeting strings.
         */
        public static final int meeting_message_license_limit_participants_declined = 2131165398;
        public static final int meeting_message_license_limit_participants_kicked = 2131165397;
        public static final int meeting_message_license_participant_limit_reached = 2131165399;
        public static final int meeting_participant = 2131165666;
        public static final int meeting_role_organizer = 2131165671;
        public static final int meeting_role_presenter = 2131165670;
        public static final int meeting_session_description_meeting_info = 2131165199;
        public static final int meeting_toolbar_free_session_badge = 2131165211;
        public static final int meeting_toolbar_free_session_badge_extra_text = 2131165212;
        /**
         * The widget names and controls run sessionlist 2131165205, conference_call 206, chat 207,
         * audio 208, chat_send_to 209, then 211–220 for the free-session badge and whiteboard.
         * widget_chat_text_hint_entertext_field takes 210 inside this run even though it lacks the
         * meeting_ prefix.
         */
        public static final int meeting_widget_chat_send_to = 2131165209;
        public static final int meeting_widget_name_audio = 2131165208;
        public static final int meeting_widget_name_chat = 2131165207;
        public static final int meeting_widget_name_conference_call = 2131165206;
        public static final int meeting_widget_name_sessionlist = 2131165205;
        public static final int meeting_widget_name_whiteboard = 2131165213;
        public static final int meeting_widget_whiteboard_colors = 2131165218;
        public static final int meeting_widget_whiteboard_control = 2131165214;
        public static final int meeting_widget_whiteboard_fontsize = 2131165220;
        public static final int meeting_widget_whiteboard_make_input = 2131165215;
        public static final int meeting_widget_whiteboard_size = 2131165219;
        public static final int meeting_widget_whiteboard_tools = 2131165217;
        public static final int meeting_widget_whiteboard_use_pen = 2131165216;
        public static final int meeting_you = 2131165667;
        /**
         * menuSave is 2131165360 and the save-changes popup follows: popupSaveChangesHead 361,
         * popupSaveChanges 362 and toastSavingFailed 363.
         */
        public static final int menuSave = 2131165360;
        /**
         * For both messages the title is one below the text: TcpReconnectStarted_Title 2131165400
         * and text 401, RemoteRebootConfirmation_Title 402 and text 403.
         * errorMessage_NoStorageAvailableTitle continues at 404.
         */
        public static final int message_RemoteRebootConfirmation = 2131165403;
        public static final int message_RemoteRebootConfirmation_Title = 2131165402;
        public static final int message_TcpReconnectStarted = 2131165401;
        public static final int message_TcpReconnectStarted_Title = 2131165400;
        public static final int monitor = 2131165389;
        /**
         * The navigation labels run navigation_connect 2131165375, navigation_buddylist 376,
         * navigation_buddylist_phone 377 and navigation_filetransfer 378. options_Copyright
         * follows at 379.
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
         * In each pair the ticker text is one below the notification text: tickertext_1min_left
         * 2131165371 and notificationtext_1min_left 372, tickertext_still_connected 373 and
         * notificationtext_still_connected 374.
         */
        public static final int notificationtext_1min_left = 2131165372;
        public static final int notificationtext_still_connected = 2131165374;
        public static final int of = 2131165297;
        public static final int ok = 2131165381;
        public static final int options = 2131165434;
        /**
         * Most option labels lie between options_General (2131165587) and
         * options_LicenseEnterKeyCaption (2131165648), but the prefix alone does not bound the
         * values. options itself is 2131165434, options_Copyright is 379,
         * options_UseDynamicPassword is 777, and the autolock keys and meeting-name entries sit at
         * 185–190.
         */
        public static final int options_Advanced = 2131165613;
        public static final int options_Automatic = 2131165593;
        public static final int options_ConnectionClearLog = 2131165633;
        public static final int options_ConnectionClearLogText = 2131165634;
        public static final int options_ConnectionInfo = 2131165644;
        public static final int options_ConnectionLogEmailText = 2131165636;
        public static final int options_ConnectionLogSubject = 2131165635;
        public static final int options_ConnectionType = 2131165645;
        public static final int options_Control = 2131165606;
        public static final int options_Copyright = 2131165379;
        public static final int options_CrashLogDefaultReceiver = 2131165629;
        public static final int options_CrashLogDefaultSubject = 2131165630;
        public static final int options_CrashLogDefaultText = 2131165631;
        /**
         * The setting label is 2131165600, and its choices follow as Always 601, Disable 602 and
         * AutoSelect 603. These are separate from options_autolock_key_automatic/disable/always at
         * 2131165185/186/187, which come in a different order.
         */
        public static final int options_EnableAutoLocking = 2131165600;
        public static final int options_EnableAutoLocking_Always = 2131165601;
        public static final int options_EnableAutoLocking_AutoSelect = 2131165603;
        public static final int options_EnableAutoLocking_Disable = 2131165602;
        public static final int options_EnableRemoteAudio = 2131165597;
        public static final int options_EnableUDP = 2131165598;
        public static final int options_EnableUDPDesc = 2131165599;
        /**
         * The event-log entries run EventLog 2131165621, Desc 622, Level 623, ClearLog 624,
         * ClearLogText 625, DefaultReceiver 626, DefaultSubject 627 and EmailText 628. The
         * crash-log trio takes 629–631, EventLogTitleLogLevel is 632, and the connection-log
         * entries use 633–636.
         */
        public static final int options_EventClearLog = 2131165624;
        public static final int options_EventClearLogText = 2131165625;
        public static final int options_EventLog = 2131165621;
        public static final int options_EventLogDefaultReceiver = 2131165626;
        public static final int options_EventLogDefaultSubject = 2131165627;
        public static final int options_EventLogDesc = 2131165622;
        public static final int options_EventLogEmailText = 2131165628;
        public static final int options_EventLogLevel = 2131165623;
        public static final int options_EventLogTitleLogLevel = 2131165632;
        public static final int options_General = 2131165587;
        public static final int options_Help = 2131165607;
        public static final int options_HelpDesc = 2131165608;
        public static final int options_HelpOnStart = 2131165609;
        public static final int options_HelpOnStartDesc = 2131165610;
        /**
         * The input-method label is 2131165614, with the mouse choice at 615 and the touch choice
         * at 616. The resolution setting starts right after, at 617.
         */
        public static final int options_InputMethod = 2131165614;
        public static final int options_InputMethodMouse = 2131165615;
        public static final int options_InputMethodTouch = 2131165616;
        public static final int options_LegalInfo = 2131165643;
        public static final int options_LicenseEnterKeyCaption = 2131165648;
        public static final int options_Loggin = 2131165620;
        /**
         * The quality setting runs options_Quality 2131165592, options_Automatic 593,
         * options_OptimizeQuality 594 and options_OptimizeSpeed 595. options_RemoveWallpaper
         * follows at 596.
         */
        public static final int options_OptimizeQuality = 2131165594;
        public static final int options_OptimizeSpeed = 2131165595;
        public static final int options_PartnerID = 2131165646;
        /**
         * The preferred-resolution label is 2131165617, with DontChange at 618 and BestFit at 619.
         * options_Loggin follows at 620, spelled as written.
         */
        public static final int options_PreferredResolution = 2131165617;
        public static final int options_PreferredResolutionBestFit = 2131165619;
        public static final int options_PreferredResolutionDontChange = 2131165618;
        public static final int options_Quality = 2131165592;
        public static final int options_QualitySettings = 2131165612;
        public static final int options_RememberHistoryPasswords = 2131165605;
        public static final int options_RemoveWallpaper = 2131165596;
        public static final int options_Security = 2131165604;
        public static final int options_SessionDuration = 2131165647;
        /**
         * The info items by value are ShowEventlog 2131165637, ShowConnectionlog 638,
         * ShowSessionInfo 639, ShowRemoteCursor 640, ShowHelpVideo 641, VersionInfo 642, LegalInfo
         * 643, ConnectionInfo 644, ConnectionType 645, PartnerID 646 and SessionDuration 647.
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
        /**
         * By value the three keys run automatic 2131165185, disable 186 and always 187, directly
         * above app_name. options_meeting_name (189) and its desc (190) come after
         * app_name_meeting at 188.
         */
        public static final int options_autolock_key_always = 2131165187;
        public static final int options_autolock_key_automatic = 2131165185;
        public static final int options_autolock_key_disable = 2131165186;
        public static final int options_meeting_name = 2131165189;
        public static final int options_meeting_name_default_value = 2131165649;
        public static final int options_meeting_name_desc = 2131165190;
        /**
         * The partner entries run from partner_list_takeOver (2131165341) to partner_no_items
         * (2131165359). In each delete dialog the header is one below the body: deleteBuddyHeader
         * 342/Body 343, _machine 344/345, deleteGroupHeader 346/Body 347.
         */
        public static final int partner_context_menu_delete = 2131165353;
        public static final int partner_context_menu_delete_machine = 2131165355;
        public static final int partner_context_menu_iss_close = 2131165358;
        public static final int partner_context_menu_iss_connect = 2131165356;
        public static final int partner_context_menu_iss_notes = 2131165357;
        public static final int partner_context_menu_properties = 2131165352;
        public static final int partner_context_menu_properties_machine = 2131165354;
        /**
         * The context menu entries by value are remoteUsingPW 2131165350, remoteConfirm 351,
         * properties 352, delete 353, properties_machine 354, delete_machine 355, iss_connect 356,
         * iss_notes 357 and iss_close 358. partner_menu_rename_group (348) and
         * partner_menu_delete_group (349) come just before them.
         */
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
        /**
         * passwordHeader (2131165330) and passwordText (331) sit together, but passwordHint is far
         * away at 2131165436, next to the ID hint at 435. A search by value for the password
         * strings therefore finds two separate places.
         */
        public static final int passwordHeader = 2131165330;
        public static final int passwordHint = 2131165436;
        public static final int passwordText = 2131165331;
        public static final int plAccountPasswordHint = 2131165502;
        public static final int popupSaveChanges = 2131165362;
        public static final int popupSaveChangesHead = 2131165361;
        /**
         * The field name spells presentaion without a second t, and references must use that
         * spelling. Its value, 2131165497, is one above IDS_AUTH_RETRY and one below register at
         * 498.
         */
        public static final int presentaionDisabledByPartner = 2131165497;
        public static final int protocolNegotiationFailed = 2131165449;
        /**
         * The qs_ strings fall between qs_actionbarTitle (2131165723) and
         * qs_notification_waiting_content (2131165788). That span also holds entries without the
         * prefix, among them options_UseDynamicPassword (777), the errorMessage_QS_ messages
         * (734–747) and sendEmail_ActivityNotFoundException (753).
         */
        public static final int qs_actionbarTitle = 2131165723;
        public static final int qs_addon_playstore_template = 2131165775;
        public static final int qs_addon_samsung_template = 2131165776;
        public static final int qs_allow = 2131165726;
        public static final int qs_buttonDisconnect = 2131165765;
        public static final int qs_buttonSendID = 2131165766;
        public static final int qs_cancel_is_connect = 2131165787;
        public static final int qs_contactSupport = 2131165728;
        public static final int qs_continue = 2131165725;
        public static final int qs_deny = 2131165727;
        public static final int qs_dyngateBubbleText = 2131165771;
        public static final int qs_dyngateIDLabel = 2131165760;
        public static final int qs_exitApp = 2131165724;
        /**
         * Here the messages come before the titles, which is the opposite of the caption-first
         * pairs elsewhere: RemoteControl message 2131165755, RemoteSupport message 756,
         * RemoteControl title 757 and RemoteSupport title 758.
         */
        public static final int qs_incomingRemoteControlConnectionMessage = 2131165755;
        public static final int qs_incomingRemoteControlConnectionTitle = 2131165757;
        public static final int qs_incomingRemoteSupportConnectionMessage = 2131165756;
        public static final int qs_incomingRemoteSupportConnectionTitle = 2131165758;
        public static final int qs_install_addon = 2131165729;
        public static final int qs_menuOptions = 2131165774;
        public static final int qs_menuShowLogFile = 2131165772;
        public static final int qs_menuShowVersionInfo = 2131165773;
        public static final int qs_notification_connect_text = 2131165762;
        public static final int qs_notification_connect_ticker = 2131165763;
        public static final int qs_notification_disconnect_text = 2131165764;
        public static final int qs_notification_title = 2131165759;
        public static final int qs_notification_waiting_content = 2131165788;
        public static final int qs_passwordLabel = 2131165761;
        public static final int qs_sendIDChooser = 2131165767;
        public static final int qs_sendIDMessageBody = 2131165769;
        public static final int qs_sendIDMessageSubject = 2131165768;
        public static final int qs_sendIDMessage_ActivityNotFoundException = 2131165770;
        public static final int qs_session_id = 2131165785;
        /**
         * The seven states run ready 2131165778, not_ready 779, activating 780, incoming 781,
         * waitforauth 782, rejected 783 and failed 784. So failed is qs_state_ready + 6, while the
         * alphabetical listing starts with activating.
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
         * The remote-control permission texts by value are WasAllowed 2131165692, WasDenied 693,
         * TVDenied 694, TVAllowed 695, PermanentlyDenied 696, DisableRemoteInputAllowed 697 and
         * DisableRemoteInputDenied 698. viewScreenWasDenied (699) and waitForViewScreen (700)
         * complete the block.
         */
        public static final int remoteControlDisableRemoteInputAllowed = 2131165697;
        public static final int remoteControlDisableRemoteInputDenied = 2131165698;
        public static final int remoteControlPermanentlyDenied = 2131165696;
        public static final int remoteControlTVAllowed = 2131165695;
        public static final int remoteControlTVDenied = 2131165694;
        public static final int remoteControlWasAllowed = 2131165692;
        public static final int remoteControlWasDenied = 2131165693;
        public static final int resolution = 2131165390;
        /**
         * The rs_ strings run from rs_screen_notification_title (2131165789) to
         * rs_event_wifi_removed (2131165822). Each notification trio rises as title, text, ticker,
         * for example 789, 790 and 791 for rs_screen_notification_, and rs_chat_notification_title
         * has no text or ticker of its own.
         */
        public static final int rs_chat_notification_title = 2131165798;
        public static final int rs_error_message_too_long = 2131165799;
        /**
         * The event strings follow rs_error_message_too_long (2131165799), starting at
         * rs_event_session_started (800). The upload progress, aborted and error entries (806–808)
         * come before the matching download entries (810–812), and rs_event_file_received at 809
         * sits between the two groups.
         */
        public static final int rs_event_app_installed = 2131165801;
        public static final int rs_event_app_removed = 2131165802;
        public static final int rs_event_clipboard = 2131165803;
        public static final int rs_event_directory_created = 2131165805;
        public static final int rs_event_directory_sent = 2131165816;
        public static final int rs_event_file_deleted = 2131165804;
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
        public static final int rs_event_process_stopped = 2131165817;
        public static final int rs_event_screenshot_requested = 2131165818;
        public static final int rs_event_screenshot_sent = 2131165819;
        public static final int rs_event_session_started = 2131165800;
        /**
         * The three wifi events are consecutive in the order added 2131165820, changed 821 and
         * removed 822. The blocked-incoming strings follow from 824, after
         * IDS_STATUS_MOBILE_LICENSE_REQUIRED at 823.
         */
        public static final int rs_event_wifi_added = 2131165820;
        public static final int rs_event_wifi_changed = 2131165821;
        public static final int rs_event_wifi_removed = 2131165822;
        public static final int rs_notification_connect_text = 2131165793;
        public static final int rs_notification_connect_ticker = 2131165794;
        public static final int rs_notification_title = 2131165792;
        public static final int rs_nudge_notification_text = 2131165796;
        public static final int rs_nudge_notification_ticker = 2131165797;
        public static final int rs_nudge_notification_title = 2131165795;
        public static final int rs_screen_notification_text = 2131165790;
        public static final int rs_screen_notification_ticker = 2131165791;
        public static final int rs_screen_notification_title = 2131165789;
        /**
         * search, at 2131165512, closes the buddy property run that begins at dyngateID (505).
         * action_SelectMachine at 513 comes right after it.
         */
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
         * By value these run NoRemoteReboot 2131165429, NoSAS 430, NoBlockInput 431,
         * NoRemoveWallpaper 432 and NoScreenResChange 433, directly after featureNotSupported at
         * 428.
         */
        public static final int supportedFeatureMessage_NoBlockInput = 2131165431;
        public static final int supportedFeatureMessage_NoRemoteReboot = 2131165429;
        public static final int supportedFeatureMessage_NoRemoveWallpaper = 2131165432;
        public static final int supportedFeatureMessage_NoSAS = 2131165430;
        public static final int supportedFeatureMessage_NoScreenResChange = 2131165433;
        public static final int teamViewerID = 2131165386;
        public static final int teamViewerIDHint = 2131165435;
        public static final int teamviewer = 2131165380;
        /**
         * The connect screen strings run connectNoConnection 2131165326, buttonConnect 327,
         * connectBubbleText 328 and testconnection_bubble 329, just before passwordHeader at 330.
         */
        public static final int testconnection_bubble = 2131165329;
        public static final int tickertext_1min_left = 2131165371;
        public static final int tickertext_still_connected = 2131165373;
        public static final int toastSavingFailed = 2131165363;
        public static final int url_tvconsoleCommentSession = 2131165396;
        public static final int viewScreenWasDenied = 2131165699;
        public static final int waitForViewScreen = 2131165700;
        /**
         * The memory warnings run InRemoteControlSession 2131165419, InMeetingSession 420,
         * LowOnMemory 421 and LowOnCaption 422. The texture-size group then follows as Title 423,
         * Message 424, AnswerNegative 425, AnswerPositive 426 and MeetingMessage 427.
         */
        public static final int warningMessage_LowOnCaption = 2131165422;
        public static final int warningMessage_LowOnMemory = 2131165421;
        public static final int warningMessage_LowOnMemoryInMeetingSession = 2131165420;
        public static final int warningMessage_LowOnMemoryInRemoteControlSession = 2131165419;
        public static final int warningMessage_MaxTextureSizeMeetingMessage = 2131165427;
        public static final int warningMessage_MaxTextureSizeRemoteControlAnswerNegative = 2131165425;
        public static final int warningMessage_MaxTextureSizeRemoteControlAnswerPositive = 2131165426;
        public static final int warningMessage_MaxTextureSizeRemoteControlMessage = 2131165424;
        public static final int warningMessage_MaxTextureSizeRemoteControlTitle = 2131165423;
        public static final int were_copied_successfully = 2131165298;
        /**
         * The audio widget states run microphone_muted 2131165241, microphone_recording 242,
         * playback_paused 243 and playback_playing 244. clientDialogQuit continues at 245.
         */
        public static final int widget_audio_microphone_muted = 2131165241;
        public static final int widget_audio_microphone_recording = 2131165242;
        public static final int widget_audio_playback_paused = 2131165243;
        public static final int widget_audio_playback_playing = 2131165244;
        public static final int widget_chat_text_hint_entertext_field = 2131165210;
        /**
         * The country names span 2131165226 (austria) to 2131165240 (other). Uppercase sorts
         * first, so UK_code44 (238) and US_code1 (239) are listed ahead of austria, and by value
         * netherlands (230) comes before ireland (231) although the listing shows the reverse.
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
         * The conference texts run please_dial 2131165223, conference_pin 224 and
         * no_conference_setup 225. The country names start at 226.
         */
        public static final int widget_conference_text_conference_pin = 2131165224;
        public static final int widget_conference_text_no_conference_setup = 2131165225;
        public static final int widget_conference_text_please_dial = 2131165223;
        public static final int yes = 2131165383;

        public Strings() {
        }
    }

    public static final class Bools {
        public static final int copyright_meeting = 2131099648;

        public Bools() {
        }
    }

    /**
     * Holds one identifier, empty_menu = 2131623936, which is the largest value in the whole of
     * AppResources. Like every other field here it is a number, not a menu object.
     */
    public static final class Menus {
        public static final int empty_menu = 2131623936;

        public Menus() {
        }
    }

    /**
     * Holds 27 layout identifiers between 2130903040 and 2130903079, each repeated in LayoutIds
     * under the same name and value. LayoutIds also has values that are absent here, such as
     * activity_audio_test at 2130903045 and the widget_ layouts from 2130903082.
     */
    public static final class Layouts {
        public static final int actionbar_compat = 2130903040;
        public static final int actionbar_compat_dropdown_item = 2130903041;
        public static final int actionbar_compat_dropdown_layout = 2130903042;
        public static final int actionbar_compat_overflow_layout = 2130903043;
        public static final int actionbar_separator = 2130903044;
        /**
         * activity_copyright at 2130903046 is one above actionbar_separator's 044 plus a skipped
         * 045. That skipped value belongs to LayoutIds.activity_audio_test, so the numbers here
         * are not consecutive.
         */
        public static final int activity_copyright = 2130903046;
        public static final int activity_options = 2130903049;
        public static final int clientoptionsview_item_cb = 2130903050;
        public static final int clientoptionsview_item_normal = 2130903051;
        public static final int dialog_fragment_lineinput = 2130903052;
        public static final int dialog_fragment_web_loading = 2130903053;
        public static final int dialog_lineinput = 2130903054;
        public static final int dialog_options_input = 2130903055;
        public static final int dialog_passwordinput = 2130903056;
        public static final int dialog_progress = 2130903057;
        public static final int dialog_show_again = 2130903058;
        public static final int dialog_teamviewer_frag_dialog = 2130903059;
        public static final int dialog_teamviewer_standard = 2130903060;
        public static final int fragment_options = 2130903067;
        public static final int fragment_showeventlog = 2130903068;
        public static final int fragment_versioninfo = 2130903069;
        public static final int help = 2130903070;
        public static final int lineinput = 2130903075;
        public static final int listitem_options = 2130903076;
        public static final int listitem_options_dataright = 2130903077;
        public static final int listitem_options_dialog = 2130903078;
        public static final int listitem_options_header = 2130903079;

        public Layouts() {
        }
    }

    /**
     * Holds 62 view identifiers from actionbar_compat (2131558400) to options_header_tv
     * (2131558528), with gaps. ViewIds carries all these names with the same values and fills the
     * gaps, for instance audio_test_init at 2131558413.
     */
    public static final class Ids {
        public static final int LineInputButton1 = 2131558522;
        public static final int LineInputButton2 = 2131558523;
        public static final int LineInputText = 2131558458;
        public static final int LinearLayout01 = 2131558521;
        public static final int View01 = 2131558512;
        /**
         * This field has the same name as Layouts.actionbar_compat but a different value
         * (2131558400 against 2130903040). Identically named fields in different nested classes
         * are independent, and the qualifying class decides which one a reference gets.
         */
        public static final int actionbar_compat = 2131558400;
        public static final int actionbar_compat_item_refresh = 2131558403;
        public static final int actionbar_compat_item_refresh_progress = 2131558402;
        public static final int actionbar_compat_title = 2131558401;
        public static final int actionbar_compat_title_arrow = 2131558407;
        public static final int actionbar_compat_title_layout = 2131558406;
        public static final int actionbar_dropdown_item_image = 2131558410;
        public static final int actionbar_dropdown_item_text = 2131558411;
        public static final int activity_main = 2131558454;
        /**
         * By value the four option-row views run cb_pref_c 2131558524, cb_pref_header 525,
         * cb_pref_data 526 and cb_pref_text 527. The listing sorts data ahead of header, so it
         * does not follow the numbers.
         */
        public static final int cb_pref_c = 2131558524;
        public static final int cb_pref_data = 2131558526;
        public static final int cb_pref_header = 2131558525;
        public static final int cb_pref_text = 2131558527;
        public static final int clientoptions_cb = 2131558456;
        public static final int clientoptions_text = 2131558457;
        public static final int copyright_textview = 2131558433;
        public static final int custom_dialog_container = 2131558473;
        public static final int dialog_progress_text = 2131558470;
        public static final int dialog_progress_wheel = 2131558469;
        public static final int dialog_showagain = 2131558471;
        public static final int dialog_standard_image = 2131558482;
        public static final int dialog_standard_text = 2131558483;
        public static final int dropdown_list = 2131558412;
        public static final int helpCloseButton = 2131558513;
        public static final int helpWebView = 2131558510;
        public static final int help_ShowHelpCheckBox = 2131558511;
        public static final int home_button = 2131558405;
        public static final int layout_root = 2131558481;
        public static final int list = 2131558460;
        public static final int logEventWebView = 2131558509;
        public static final int logEvent_ClearLog = 2131558508;
        public static final int logEvent_Refresh = 2131558506;
        public static final int logEvent_SendEmail = 2131558507;
        public static final int main = 2131558409;
        public static final int menu_refresh = 2131558404;
        public static final int navigation = 2131558455;
        public static final int optionsList = 2131558505;
        public static final int options_header_tv = 2131558528;
        /**
         * The password-input views interleave with their separators: passInputTextView 2131558461,
         * passInputText 462, separatorTop 463, passInputButtonOk 464, separatorOkCancel 465,
         * passInputButtonCancel 466, separatorCancelOk 467 and passInputButtonOkICS 468.
         */
        public static final int passInputButtonCancel = 2131558466;
        public static final int passInputButtonOk = 2131558464;
        public static final int passInputButtonOkICS = 2131558468;
        public static final int passInputText = 2131558462;
        public static final int passInputTextView = 2131558461;
        public static final int separator = 2131558408;
        public static final int separatorCancelOk = 2131558467;
        public static final int separatorNegNeutral = 2131558479;
        public static final int separatorNeutralPos = 2131558480;
        public static final int separatorOkCancel = 2131558465;
        public static final int separatorTop = 2131558463;
        public static final int textView1 = 2131558459;
        /**
         * The dialog views by value are tvDialogMessage 2131558472, custom_dialog_container 473,
         * tvDialogMinWidth 474, tvDialogButtonContainer 475, then the Positive 476, Neutral 477
         * and Negative 478 buttons. separatorNegNeutral 479, separatorNeutralPos 480 and
         * layout_root 481 follow.
         */
        public static final int tvDialogButtonContainer = 2131558475;
        public static final int tvDialogInputButtonNegative = 2131558478;
        public static final int tvDialogInputButtonNeutral = 2131558477;
        public static final int tvDialogInputButtonPositive = 2131558476;
        public static final int tvDialogMessage = 2131558472;
        public static final int tvDialogMinWidth = 2131558474;
        public static final int versioninfo_layout = 2131558432;

        public Ids() {
        }
    }

    /**
     * Holds 103 drawable identifiers, each also in DrawableIds with the same value. DrawableIds
     * covers 173 values from 2130837504 to 2130837676, while this class skips some, such as
     * 2130837536 to 2130837543 between actionbar_up (535) and button_back (544).
     */
    public static final class Drawables {
        public static final int actionbar_add_contact = 2130837504;
        public static final int actionbar_add_group = 2130837505;
        public static final int actionbar_add_pc = 2130837506;
        public static final int actionbar_bg_clear = 2130837507;
        public static final int actionbar_bg_remote = 2130837508;
        public static final int actionbar_compat_logo = 2130837509;
        public static final int actionbar_compat_logo_drawer = 2130837510;
        public static final int actionbar_compat_logo_drawer_notpressed = 2130837511;
        public static final int actionbar_compat_logo_drawer_pressed = 2130837512;
        public static final int actionbar_compat_logo_up = 2130837513;
        /**
         * The up-arrow logos run actionbar_compat_logo_up 2130837513, logo_up_dark 514,
         * logo_up_notpressed 515 and logo_up_pressed 516. In each notpressed/pressed pair here,
         * the pressed variant is one higher.
         */
        public static final int actionbar_compat_logo_up_dark = 2130837514;
        public static final int actionbar_compat_logo_up_notpressed = 2130837515;
        public static final int actionbar_compat_logo_up_pressed = 2130837516;
        public static final int actionbar_dropdown = 2130837517;
        public static final int actionbar_dropdown_icon_down = 2130837518;
        public static final int actionbar_dropdown_icon_down_dark = 2130837519;
        public static final int actionbar_dropdown_item = 2130837520;
        public static final int actionbar_forward = 2130837521;
        public static final int actionbar_icon_actionoverflow_dark = 2130837522;
        public static final int actionbar_icon_actionoverflow_notpressed = 2130837523;
        public static final int actionbar_icon_actionoverflow_pressed = 2130837524;
        public static final int actionbar_icon_add_computer_notpressed = 2130837525;
        public static final int actionbar_icon_add_computer_pressed = 2130837526;
        public static final int actionbar_icon_add_contact_notpressed = 2130837527;
        public static final int actionbar_icon_add_contact_pressed = 2130837528;
        public static final int actionbar_icon_add_group_notpressed = 2130837529;
        public static final int actionbar_icon_add_group_pressed = 2130837530;
        public static final int actionbar_icon_done_notpressed = 2130837531;
        public static final int actionbar_icon_done_pressed = 2130837532;
        public static final int actionbar_overflow = 2130837533;
        public static final int actionbar_separator = 2130837534;
        public static final int actionbar_up = 2130837535;
        public static final int button_back = 2130837544;
        public static final int button_background_normal = 2130837547;
        public static final int button_background_normal_pressed = 2130837548;
        /**
         * The blue button states are button_blue 2130837549, disabled 550 and pressed 551. The
         * button_grau set follows at 552 (base), 553 (connect), 554 (connect_pressed), 555
         * (disabled) and 556 (pressed).
         */
        public static final int button_blue = 2130837549;
        public static final int button_blue_disabled = 2130837550;
        public static final int button_blue_pressed = 2130837551;
        public static final int button_grau = 2130837552;
        public static final int button_grau_connect = 2130837553;
        public static final int button_grau_connect_pressed = 2130837554;
        public static final int button_grau_disabled = 2130837555;
        public static final int button_grau_pressed = 2130837556;
        public static final int button_home = 2130837557;
        public static final int button_menu = 2130837558;
        public static final int buttonbar_background = 2130837559;
        public static final int buttonbar_logo = 2130837560;
        public static final int buttonbar_separator = 2130837561;
        /**
         * The checkbox images run active 2130837563, active_disabled 564, inactive 565 and
         * inactive_disabled 566. clientoptionsview_selector follows at 568, after
         * DrawableIds.circle takes 567.
         */
        public static final int checkbox_active = 2130837563;
        public static final int checkbox_active_disabled = 2130837564;
        public static final int checkbox_inactive = 2130837565;
        public static final int checkbox_inactive_disabled = 2130837566;
        public static final int clientoptionsview_selector = 2130837568;
        public static final int cursor = 2130837569;
        public static final int delete = 2130837570;
        public static final int dropdown = 2130837571;
        public static final int dropdown_button = 2130837572;
        public static final int dropdown_button_pressed = 2130837573;
        public static final int dropdownlist_background = 2130837574;
        public static final int history_dropdown_background = 2130837579;
        public static final int icon = 2130837580;
        /**
         * Here alphabetical and numeric order agree: alt 2130837583, apple 584, ctrl 585, exit
         * 586, keyboard 587, shift 588 and win 589.
         */
        public static final int key_extra_alt = 2130837583;
        public static final int key_extra_apple = 2130837584;
        public static final int key_extra_ctrl = 2130837585;
        public static final int key_extra_exit = 2130837586;
        public static final int key_extra_keyboard = 2130837587;
        public static final int key_extra_shift = 2130837588;
        public static final int key_extra_win = 2130837589;
        public static final int lineinput = 2130837591;
        public static final int lineinput_disabled = 2130837592;
        public static final int list_button_blue = 2130837593;
        public static final int list_button_blue_connect = 2130837594;
        public static final int list_button_blue_connect_pressed = 2130837595;
        public static final int list_button_blue_pressed = 2130837596;
        public static final int list_icon_folder = 2130837597;
        public static final int listitem_selector = 2130837598;
        public static final int logfile_refresh = 2130837599;
        public static final int logfile_sendmail = 2130837600;
        public static final int mouse_off = 2130837606;
        public static final int note_background = 2130837607;
        public static final int note_left = 2130837608;
        public static final int note_right_small = 2130837609;
        public static final int note_top = 2130837610;
        public static final int option_listdialog_arrow = 2130837611;
        public static final int options_background = 2130837612;
        public static final int progress_bg_holo_light = 2130837614;
        public static final int progress_primary_holo_light = 2130837615;
        public static final int rs_control_notification_icon = 2130837616;
        public static final int spinner = 2130837617;
        public static final int style_button = 2130837618;
        public static final int style_button_blue = 2130837619;
        public static final int style_checkbox = 2130837620;
        public static final int style_connect_button = 2130837621;
        public static final int style_edittext = 2130837622;
        public static final int style_list_button_blue = 2130837623;
        public static final int style_list_button_blue_connect = 2130837624;
        public static final int style_spinner = 2130837625;
        public static final int test_overflow = 2130837627;
        public static final int toast_custom_background = 2130837628;
        public static final int transparent = 2130837629;
        public static final int tv_notification_icon = 2130837630;
        public static final int tvprogressbar = 2130837631;
        /**
         * widget_toolbar_button_background_selector (2130837666) is the only widget_ drawable in
         * this class. Its widget_ neighbours, such as widget_toolbar_button_chat_selector at 667,
         * appear only in DrawableIds.
         */
        public static final int widget_toolbar_button_background_selector = 2130837666;

        public Drawables() {
        }
    }

    /**
     * Holds 41 dimension identifiers spread over exactly 41 values, from 2131361792
     * (qs_virtualbuttonbar_height) to 2131361832 (list_margin_bottom). DimenIds repeats them
     * unchanged and continues from 2131361833 to 2131361884.
     */
    public static final class Dimens {
        /**
         * By value the action-bar sizes run actionbar_compat_height 2131361795, button_width 796,
         * button_home_width 797, overflow_menu_width 798, dropdown_width 799 and overflow_width
         * 800. The title margins follow at 801–804.
         */
        public static final int actionbar_compat_button_home_width = 2131361797;
        public static final int actionbar_compat_button_width = 2131361796;
        public static final int actionbar_compat_dropdown_width = 2131361799;
        public static final int actionbar_compat_height = 2131361795;
        public static final int actionbar_compat_overflow_menu_width = 2131361798;
        public static final int actionbar_compat_overflow_width = 2131361800;
        public static final int actionbar_title_margin_left = 2131361801;
        public static final int actionbar_title_margin_left_without_icon = 2131361802;
        public static final int actionbar_title_margin_right = 2131361803;
        public static final int actionbar_title_margin_right_without_icon = 2131361804;
        public static final int checkbox_layout_margin_right = 2131361828;
        public static final int checkbox_margin_top = 2131361827;
        public static final int checkbox_padding_left = 2131361825;
        public static final int checkbox_padding_left_with_text = 2131361826;
        public static final int key_height = 2131361818;
        public static final int key_width = 2131361819;
        public static final int keyboard_toolbar_key_margin = 2131361821;
        public static final int list_margin_bottom = 2131361832;
        public static final int list_margin_left = 2131361829;
        public static final int list_margin_right = 2131361830;
        public static final int list_margin_top = 2131361831;
        public static final int options_list_margin_bottom = 2131361815;
        public static final int options_list_margin_left = 2131361812;
        public static final int options_list_margin_right = 2131361813;
        public static final int options_list_margin_top = 2131361814;
        public static final int options_list_padding_left = 2131361816;
        public static final int options_list_padding_right = 2131361817;
        public static final int pl_item_text_size = 2131361820;
        /**
         * qs_virtualbuttonbar_height is the lowest dimension value, 2131361792. margin_logo (793)
         * and margin_items (794) come next, so the listing order items-then-logo is reversed by
         * value.
         */
        public static final int qs_virtualbuttonbar_height = 2131361792;
        public static final int qs_virtualbuttonbar_margin_items = 2131361794;
        public static final int qs_virtualbuttonbar_margin_logo = 2131361793;
        public static final int size_main_toolbar_imagebutton_height = 2131361823;
        public static final int size_main_toolbar_imagebutton_width = 2131361822;
        public static final int style_navigation_fontsize = 2131361811;
        public static final int style_textAppearance_medium = 2131361805;
        public static final int style_textAppearance_small = 2131361806;
        /**
         * The padding values rise in the order left 2131361807, top 808, right 809 and bottom 810.
         * Mapping them to a padding call's left, top, right, bottom parameters therefore follows
         * the numbers, not the alphabetical listing.
         */
        public static final int style_tvconnectbuttonblue_padding_bottom = 2131361810;
        public static final int style_tvconnectbuttonblue_padding_left = 2131361807;
        public static final int style_tvconnectbuttonblue_padding_right = 2131361809;
        public static final int style_tvconnectbuttonblue_padding_top = 2131361808;
        public static final int tvdialog_button_margin = 2131361824;

        public Dimens() {
        }
    }

    /**
     * Holds 53 style identifiers spread over exactly 53 values, from TVDialogTextViewStyle
     * (2131427328) to TVDialogButtonStyleProgressFT (2131427380). ShowHelpTheme (330) and
     * TVDialogButtonStyle (329) sit next to that lowest value.
     */
    public static final class Styles {
        public static final int ActionBarCompat = 2131427360;
        public static final int ActionBarCompatHomeItem = 2131427367;
        public static final int ActionBarCompatItem = 2131427366;
        public static final int ActionBarCompatItemBase = 2131427361;
        public static final int ActionBarCompatProgressIndicator = 2131427362;
        public static final int ActionBarCompatRemoteTitle = 2131427365;
        public static final int ActionBarCompatTitle = 2131427364;
        public static final int ActionBarCompatTitleBase = 2131427363;
        /**
         * The three drop-down styles are consecutive, 2131427369, 2131427370 and 2131427371, and
         * each name extends the previous one by a single underscore segment. The DropDownList trio
         * has the same shape at 2131427357–2131427359.
         */
        public static final int ActionBarCompat_DropDown = 2131427369;
        public static final int ActionBarCompat_DropDown_Animations = 2131427370;
        public static final int ActionBarCompat_DropDown_Animations_Fade = 2131427371;
        public static final int AppTheme = 2131427331;
        public static final int AppThemeFullscreen = 2131427332;
        public static final int Clip = 2131427354;
        public static final int Clip_Animation = 2131427355;
        public static final int Clip_Animation_FadeMedium = 2131427356;
        public static final int DropDownList = 2131427357;
        public static final int DropDownList_Animations = 2131427358;
        public static final int DropDownList_Animations_SlideDown = 2131427359;
        public static final int ShowHelpTheme = 2131427330;
        public static final int TVAutoCompleteTextView = 2131427336;
        public static final int TVButton = 2131427341;
        public static final int TVButtonBlue = 2131427347;
        public static final int TVButtonMeeting = 2131427342;
        public static final int TVButtonShadow = 2131427343;
        public static final int TVCheckbox = 2131427335;
        public static final int TVConnectButton = 2131427348;
        public static final int TVConnectButtonBlue = 2131427349;
        public static final int TVDialogButtonStyle = 2131427329;
        public static final int TVDialogButtonStyleProgressFT = 2131427380;
        public static final int TVDialogCheckboxStyle = 2131427379;
        public static final int TVDialogTextViewStyle = 2131427328;
        public static final int TVEditText = 2131427337;
        public static final int TVEditTextNoBackground = 2131427338;
        public static final int TVEditTextUnderline = 2131427339;
        public static final int TVHorizontalProgress = 2131427353;
        public static final int TVImageButton = 2131427344;
        public static final int TVImageButtonBlue = 2131427346;
        public static final int TVImageButtonMeeting = 2131427345;
        public static final int TVNote = 2131427350;
        public static final int TVNoteRightSmall = 2131427351;
        public static final int TVNoteTop = 2131427352;
        public static final int TVSpinner = 2131427340;
        public static final int TVTextView = 2131427333;
        public static final int TVTextViewLink = 2131427334;
        public static final int TeamViewerPreferenceTheme = 2131427372;
        public static final int Theme_Transparent = 2131427368;
        public static final int listSeparatorTextViewStyle = 2131427373;
        public static final int listViewStyle = 2131427374;
        public static final int main_toolbar_text_caption_Style = 2131427376;
        public static final int preferenceStyle = 2131427377;
        public static final int tabHostStyle = 2131427375;
        public static final int tvTextStyle = 2131427378;

        public Styles() {
        }
    }

    /**
     * Holds five attribute identifiers, 2130771968 to 2130771972, which are the smallest values in
     * AppResources. The value bands of the kinds do not overlap: attributes, drawables, layouts,
     * animations, misc, bools, strings, colors, dimens, styles, view IDs and the menu rise in that
     * order, so a value from one kind never equals one from another.
     */
    public static final class Attrs {
        public static final int actionbarCompatItemHomeStyle = 2130771971;
        public static final int actionbarCompatItemStyle = 2130771969;
        public static final int actionbarCompatProgressIndicatorStyle = 2130771972;
        public static final int actionbarCompatTitleRemoteStyle = 2130771970;
        public static final int actionbarCompatTitleStyle = 2130771968;

        public Attrs() {
        }
    }


	/**
	 * Carries the same 646 names and values as Strings, so AppResources.StringIds.ok and
	 * AppResources.Strings.ok both evaluate to 2131165381. Because the values coincide, one switch
	 * cannot use a Strings constant and its StringIds twin as case labels: javac rejects the
	 * duplicate label. No constructor is declared, so Java supplies a public no-argument one.
	 */
	public static final class StringIds {
		public static final int ActivityNotFoundException = 2131165754;
		public static final int DemoInfo5 = 2131165709;
		public static final int DemoInfoText = 2131165708;
		public static final int IDS_AUTH_RETRY = 2131165496;
		public static final int IDS_AUTH_RETRY_DYN_OR_FIXED_PWD = 2131165495;
		public static final int IDS_AUTH_RETRY_PRES_PWD = 2131165494;
		/**
		 * The same 2131165513 + n rule holds here, so IDS_BUDDY_SERVERERROR_42 is 2131165555,
		 * matching Strings. As in Strings, the listing places _10 ahead of _2.
		 */
		public static final int IDS_BUDDY_SERVERERROR_1 = 2131165514;
		public static final int IDS_BUDDY_SERVERERROR_10 = 2131165523;
		public static final int IDS_BUDDY_SERVERERROR_11 = 2131165524;
		public static final int IDS_BUDDY_SERVERERROR_12 = 2131165525;
		public static final int IDS_BUDDY_SERVERERROR_13 = 2131165526;
		public static final int IDS_BUDDY_SERVERERROR_14 = 2131165527;
		public static final int IDS_BUDDY_SERVERERROR_15 = 2131165528;
		public static final int IDS_BUDDY_SERVERERROR_16 = 2131165529;
		public static final int IDS_BUDDY_SERVERERROR_17 = 2131165530;
		public static final int IDS_BUDDY_SERVERERROR_18 = 2131165531;
		public static final int IDS_BUDDY_SERVERERROR_19 = 2131165532;
		public static final int IDS_BUDDY_SERVERERROR_2 = 2131165515;
		public static final int IDS_BUDDY_SERVERERROR_20 = 2131165533;
		public static final int IDS_BUDDY_SERVERERROR_21 = 2131165534;
		public static final int IDS_BUDDY_SERVERERROR_22 = 2131165535;
		public static final int IDS_BUDDY_SERVERERROR_23 = 2131165536;
		public static final int IDS_BUDDY_SERVERERROR_24 = 2131165537;
		public static final int IDS_BUDDY_SERVERERROR_25 = 2131165538;
		public static final int IDS_BUDDY_SERVERERROR_26 = 2131165539;
		public static final int IDS_BUDDY_SERVERERROR_27 = 2131165540;
		public static final int IDS_BUDDY_SERVERERROR_28 = 2131165541;
		public static final int IDS_BUDDY_SERVERERROR_29 = 2131165542;
		public static final int IDS_BUDDY_SERVERERROR_3 = 2131165516;
		public static final int IDS_BUDDY_SERVERERROR_30 = 2131165543;
		public static final int IDS_BUDDY_SERVERERROR_31 = 2131165544;
		public static final int IDS_BUDDY_SERVERERROR_32 = 2131165545;
		public static final int IDS_BUDDY_SERVERERROR_33 = 2131165546;
		public static final int IDS_BUDDY_SERVERERROR_34 = 2131165547;
		public static final int IDS_BUDDY_SERVERERROR_35 = 2131165548;
		public static final int IDS_BUDDY_SERVERERROR_36 = 2131165549;
		public static final int IDS_BUDDY_SERVERERROR_37 = 2131165550;
		public static final int IDS_BUDDY_SERVERERROR_38 = 2131165551;
		public static final int IDS_BUDDY_SERVERERROR_39 = 2131165552;
		public static final int IDS_BUDDY_SERVERERROR_4 = 2131165517;
		public static final int IDS_BUDDY_SERVERERROR_40 = 2131165553;
		public static final int IDS_BUDDY_SERVERERROR_41 = 2131165554;
		public static final int IDS_BUDDY_SERVERERROR_42 = 2131165555;
		public static final int IDS_BUDDY_SERVERERROR_43 = 2131165556;
		public static final int IDS_BUDDY_SERVERERROR_44 = 2131165557;
		public static final int IDS_BUDDY_SERVERERROR_45 = 2131165558;
		public static final int IDS_BUDDY_SERVERERROR_46 = 2131165559;
		public static final int IDS_BUDDY_SERVERERROR_47 = 2131165560;
		public static final int IDS_BUDDY_SERVERERROR_48 = 2131165561;
		public static final int IDS_BUDDY_SERVERERROR_49 = 2131165562;
		public static final int IDS_BUDDY_SERVERERROR_5 = 2131165518;
		public static final int IDS_BUDDY_SERVERERROR_50 = 2131165563;
		public static final int IDS_BUDDY_SERVERERROR_51 = 2131165564;
		public static final int IDS_BUDDY_SERVERERROR_52 = 2131165565;
		public static final int IDS_BUDDY_SERVERERROR_53 = 2131165566;
		public static final int IDS_BUDDY_SERVERERROR_54 = 2131165567;
		public static final int IDS_BUDDY_SERVERERROR_55 = 2131165568;
		public static final int IDS_BUDDY_SERVERERROR_56 = 2131165569;
		public static final int IDS_BUDDY_SERVERERROR_57 = 2131165570;
		public static final int IDS_BUDDY_SERVERERROR_58 = 2131165571;
		public static final int IDS_BUDDY_SERVERERROR_59 = 2131165572;
		public static final int IDS_BUDDY_SERVERERROR_6 = 2131165519;
		public static final int IDS_BUDDY_SERVERERROR_60 = 2131165573;
		public static final int IDS_BUDDY_SERVERERROR_61 = 2131165574;
		public static final int IDS_BUDDY_SERVERERROR_62 = 2131165575;
		public static final int IDS_BUDDY_SERVERERROR_63 = 2131165576;
		public static final int IDS_BUDDY_SERVERERROR_64 = 2131165577;
		public static final int IDS_BUDDY_SERVERERROR_65 = 2131165578;
		public static final int IDS_BUDDY_SERVERERROR_66 = 2131165579;
		public static final int IDS_BUDDY_SERVERERROR_7 = 2131165520;
		public static final int IDS_BUDDY_SERVERERROR_8 = 2131165521;
		public static final int IDS_BUDDY_SERVERERROR_9 = 2131165522;
		public static final int IDS_COMMERCIAL_DETECTED = 2131165451;
		public static final int IDS_COMMERCIAL_SUSPECTED = 2131165452;
		public static final int IDS_COMMERCIAL_TITLE = 2131165450;
		public static final int IDS_INCOMING_BLOCKED_DUE_MEETING = 2131165825;
		public static final int IDS_INCOMING_BLOCKED_DUE_MULTIPLE_CONNECTIONS = 2131165824;
		public static final int IDS_INCOMING_BLOCKED_DUE_REMOTECONTROL = 2131165826;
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
		public static final int IDS_LOCKED_MEETING_REJECTED = 2131165829;
		public static final int IDS_NONCOMMERCIAL = 2131165454;
		public static final int IDS_NONCOMMERCIAL_TITLE = 2131165453;
		public static final int IDS_QUICK_ACCESS_REJECTED = 2131165462;
		public static final int IDS_STATUS_AUTHENTICATIONREJECTED = 2131165463;
		public static final int IDS_STATUS_AUTHENTICATION_BLACKLISTED = 2131165460;
		public static final int IDS_STATUS_AUTHENTICATION_BLOCKED = 2131165457;
		public static final int IDS_STATUS_AUTHENTICATION_FAILED = 2131165456;
		public static final int IDS_STATUS_AUTHENTICATION_NOINCOMING = 2131165458;
		public static final int IDS_STATUS_AUTHENTICATION_NOLANCONNECTION = 2131165459;
		public static final int IDS_STATUS_ConnectMasterError = 2131165491;
		public static final int IDS_STATUS_ConnectNoRoute = 2131165492;
		public static final int IDS_STATUS_ConnectToMasterFailed = 2131165490;
		public static final int IDS_STATUS_ConnectToOwnID = 2131165493;
		public static final int IDS_STATUS_INCOMPATIBLE = 2131165461;
		public static final int IDS_STATUS_MOBILE_LICENSE_REQUIRED = 2131165823;
		/**
		 * Here too the no-route block is 2131165464 to 2131165489. NoServer, for example, is
		 * 2131165470, six above KeepAliveLost, although it is listed far below it.
		 */
		public static final int IDS_STATUS_MSG_NOROUTE_CommercialUse = 2131165483;
		public static final int IDS_STATUS_MSG_NOROUTE_ConnectAlreadyJoined = 2131165479;
		public static final int IDS_STATUS_MSG_NOROUTE_ControlIDNotFound = 2131165474;
		public static final int IDS_STATUS_MSG_NOROUTE_DenyIncoming = 2131165469;
		public static final int IDS_STATUS_MSG_NOROUTE_ExcessiveUse = 2131165476;
		public static final int IDS_STATUS_MSG_NOROUTE_FreeRoutersInUse = 2131165468;
		public static final int IDS_STATUS_MSG_NOROUTE_IdNotFound = 2131165480;
		public static final int IDS_STATUS_MSG_NOROUTE_InvalidCustomerID = 2131165487;
		public static final int IDS_STATUS_MSG_NOROUTE_InvalidLicense = 2131165484;
		public static final int IDS_STATUS_MSG_NOROUTE_InvalidSupporterID = 2131165486;
		public static final int IDS_STATUS_MSG_NOROUTE_KeepAliveInactive = 2131165466;
		public static final int IDS_STATUS_MSG_NOROUTE_KeepAliveLost = 2131165464;
		public static final int IDS_STATUS_MSG_NOROUTE_KeepAliveTimeout = 2131165467;
		public static final int IDS_STATUS_MSG_NOROUTE_LicenseBlocked = 2131165477;
		public static final int IDS_STATUS_MSG_NOROUTE_LicenseExpired = 2131165482;
		public static final int IDS_STATUS_MSG_NOROUTE_LoggedOut = 2131165465;
		public static final int IDS_STATUS_MSG_NOROUTE_MeetingIncompatibleVersion = 2131165478;
		public static final int IDS_STATUS_MSG_NOROUTE_NoControlSupport = 2131165475;
		public static final int IDS_STATUS_MSG_NOROUTE_NoMachineAvailable = 2131165481;
		public static final int IDS_STATUS_MSG_NOROUTE_NoServer = 2131165470;
		public static final int IDS_STATUS_MSG_NOROUTE_SessionClosed = 2131165489;
		public static final int IDS_STATUS_MSG_NOROUTE_SessionExpired = 2131165488;
		public static final int IDS_STATUS_MSG_NOROUTE_SessionLimit = 2131165471;
		public static final int IDS_STATUS_MSG_NOROUTE_SmartAccessDenied = 2131165472;
		public static final int IDS_STATUS_MSG_NOROUTE_TimeoutBlock = 2131165473;
		public static final int IDS_STATUS_MSG_NOROUTE_UnknownSupportSessionID = 2131165485;
		public static final int IDS_UIEVENT_APPSBAR = 2131165703;
		public static final int IDS_UIEVENT_CHARMBAR = 2131165704;
		public static final int IDS_UIEVENT_CTRLEVENTS = 2131165701;
		public static final int IDS_UIEVENT_MOVEMENU = 2131165706;
		public static final int IDS_UIEVENT_SNAP = 2131165707;
		public static final int IDS_UIEVENT_STARTMENU_CENTER = 2131165702;
		public static final int IDS_UIEVENT_SWITCHAPP = 2131165705;
		public static final int IDS_WAITING_ROOM_INFO_MEETING_LOCKED = 2131165828;
		public static final int IDS_YOU_GOT_KICKED = 2131165827;
		public static final int NewMajorVersion = 2131165455;
		public static final int TutorialStep1Text = 2131165367;
		public static final int TutorialStep2Text = 2131165368;
		public static final int TutorialStep3Text = 2131165369;
		public static final int TutorialStep4Text = 2131165370;
		public static final int accName = 2131165364;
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
		 * The lowest value in StringIds is app_name at 2131165184, the same as in Strings. The
		 * highest, IDS_LOCKED_MEETING_REJECTED at 2131165829, also matches, so both classes span
		 * an identical band.
		 */
		public static final int app_name = 2131165184;
		public static final int app_name_meeting = 2131165188;
		public static final int app_name_quicksupport = 2131165722;
		public static final int back = 2131165387;
		public static final int buddyAlias = 2131165506;
		public static final int buddyGroup = 2131165507;
		public static final int buddyLoginText = 2131165334;
		public static final int buddyNote = 2131165509;
		public static final int buddyOffline = 2131165511;
		public static final int buddyOnline = 2131165510;
		public static final int buddyPassword = 2131165508;
		public static final int buttonConnect = 2131165327;
		public static final int cancel = 2131165382;
		public static final int chat_to_partner = 2131165394;
		public static final int clientDialogAbort = 2131165246;
		public static final int clientDialogNewConnectionText = 2131165247;
		public static final int clientDialogOpenNewConnection = 2131165248;
		public static final int clientDialogQuit = 2131165245;
		public static final int close = 2131165679;
		public static final int closeConnection_Text = 2131165691;
		public static final int connect = 2131165437;
		public static final int connectBubbleText = 2131165328;
		public static final int connectFailedTimeout = 2131165442;
		public static final int connectFailedVersion = 2131165447;
		public static final int connectNoConnection = 2131165326;
		public static final int connectUnableToConnect = 2131165443;
		public static final int connected = 2131165444;
		public static final int connectfailed = 2131165441;
		public static final int connecting = 2131165440;
		public static final int connectingInstantSupport = 2131165446;
		public static final int connectingPleaseWait = 2131165445;
		public static final int connectingToKeepAlive = 2131165439;
		public static final int connectingWaitForAccept = 2131165339;
		public static final int connectionClosed = 2131165448;
		public static final int connectionOkStatusMessage = 2131165438;
		public static final int deleteHistory = 2131165323;
		public static final int deleteHistory_dialogPositive = 2131165325;
		public static final int deleteHistory_dialogText = 2131165324;
		public static final int details_newComputer = 2131165366;
		public static final int details_newContact = 2131165365;
		public static final int diaInternetLost = 2131165338;
		public static final int dialog_TFA_request_hint = 2131165582;
		public static final int dialog_TFA_request_link_target = 2131165584;
		public static final int dialog_TFA_request_link_text = 2131165583;
		public static final int dialog_TFA_request_message = 2131165581;
		public static final int dialog_TFA_request_title = 2131165580;
		public static final int dialog_change_name_description = 2131165675;
		public static final int dialog_screenresolution_AlwaysBestFit = 2131165677;
		public static final int dialog_screenresolution_DontShowAgain = 2131165678;
		public static final int dialog_screenresolution_message = 2131165676;
		public static final int domain_registerPL = 2131165395;
		public static final int done = 2131165388;
		public static final int dyngateID = 2131165505;
		public static final int enterGroupName = 2131165503;
		public static final int errorMessage_CrashMessageCaption = 2131165406;
		public static final int errorMessage_CrashMessageText = 2131165407;
		public static final int errorMessage_Download_failed = 2131165748;
		public static final int errorMessage_InternalAndroidError = 2131165408;
		public static final int errorMessage_LoadingNativeScreenshotLibrary = 2131165733;
		public static final int errorMessage_LoadingNativeScreenshotLibrary_Caption = 2131165732;
		public static final int errorMessage_NoStorageAvailableText = 2131165405;
		public static final int errorMessage_NoStorageAvailableTitle = 2131165404;
		public static final int errorMessage_PARTNER_NEW_MAJOR_VERSION = 2131165731;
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
		public static final int errorMessage_TcpReconnectFailed = 2131165410;
		public static final int errorMessage_UNSUPPORTED_CONNECTION_TYPE = 2131165730;
		public static final int errorMessage_UdpReceiveTimeout = 2131165409;
		public static final int errorMessage_connect_ACTION_CONNECT_ABORT = 2131165415;
		public static final int errorMessage_connect_ERROR_AUTHENTIFICATION = 2131165418;
		public static final int errorMessage_connect_ERROR_AUTHENTIFICATION_CANCELED = 2131165416;
		public static final int errorMessage_connect_ERROR_AUTHENTIFICATION_MEETING_AUTH_ATTEMPT = 2131165417;
		public static final int errorMessage_connect_ERROR_CONNECT_PENDING = 2131165411;
		public static final int errorMessage_connect_ERROR_MASTER_RESPONSE = 2131165412;
		public static final int errorMessage_connect_ERROR_MASTER_UNKNOWN_MEETING_ID = 2131165413;
		public static final int errorMessage_connect_MEETING_OVER = 2131165414;
		public static final int error_TFA_format_invalid = 2131165585;
		public static final int error_pl_login_timeout = 2131165586;
		public static final int featureNotSupported = 2131165428;
		public static final int filetransfer_access_confirm = 2131165322;
		public static final int filetransfer_access_denied = 2131165321;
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
		public static final int filetransfer_dialog_file_exists_header = 2131165307;
		public static final int filetransfer_dialog_file_exists_override = 2131165308;
		public static final int filetransfer_dialog_file_exists_resume = 2131165309;
		public static final int filetransfer_dialog_file_exists_skip = 2131165310;
		public static final int filetransfer_dropdown_switch_to_local = 2131165279;
		public static final int filetransfer_dropdown_switch_to_remote = 2131165280;
		public static final int filetransfer_error_create_dir_failed = 2131165300;
		public static final int filetransfer_error_drop_root = 2131165305;
		public static final int filetransfer_error_filesystem = 2131165301;
		public static final int filetransfer_error_opdenied = 2131165299;
		public static final int filetransfer_error_sdcard_lost = 2131165306;
		public static final int filetransfer_error_writing = 2131165302;
		public static final int filetransfer_errordialog_inet_lost = 2131165304;
		public static final int filetransfer_errordialog_partner_cancel = 2131165303;
		public static final int filetransfer_external_storage = 2131165296;
		public static final int filetransfer_files_of = 2131165283;
		public static final int filetransfer_files_of_android = 2131165284;
		public static final int filetransfer_load_title = 2131165277;
		public static final int filetransfer_login_bubble = 2131165313;
		public static final int filetransfer_login_text = 2131165282;
		public static final int filetransfer_login_title = 2131165278;
		public static final int filetransfer_menu_disconnect = 2131165272;
		public static final int filetransfer_menu_newfolder = 2131165271;
		public static final int filetransfer_my_desktop = 2131165293;
		public static final int filetransfer_my_documents = 2131165294;
		public static final int filetransfer_my_downloads = 2131165289;
		public static final int filetransfer_my_movies = 2131165290;
		public static final int filetransfer_my_music = 2131165288;
		public static final int filetransfer_my_network = 2131165295;
		public static final int filetransfer_my_photos = 2131165292;
		public static final int filetransfer_my_pictures = 2131165291;
		public static final int filetransfer_noactfound = 2131165262;
		public static final int filetransfer_rename_cant = 2131165269;
		public static final int filetransfer_rename_dialog_header = 2131165265;
		public static final int filetransfer_session_abort = 2131165320;
		public static final int filetransfer_session_err_fserror = 2131165316;
		public static final int filetransfer_session_err_getdir = 2131165314;
		public static final int filetransfer_session_err_getdiraccess = 2131165318;
		public static final int filetransfer_session_err_invalsession = 2131165315;
		public static final int filetransfer_session_err_other = 2131165319;
		public static final int filetransfer_session_err_servererror = 2131165317;
		public static final int filetransfer_spinner_loading = 2131165281;
		public static final int filetransfer_switch_to_local = 2131165264;
		public static final int filetransfer_switch_to_remote = 2131165263;
		public static final int filetransfer_title = 2131165261;
		public static final int groups = 2131165391;
		public static final int help_button_text = 2131165260;
		public static final int help_checkbox_text = 2131165259;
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
		public static final int license_Business = 2131165655;
		public static final int license_Channel_String_P = 2131165662;
		public static final int license_Channel_String_S = 2131165661;
		public static final int license_Corporate = 2131165658;
		public static final int license_Enterprise = 2131165656;
		/**
		 * The licence tiers keep their Strings values. license_Free + 12 = 2131165662 gives
		 * license_Channel_String_P, the last entry of the tier run.
		 */
		public static final int license_Free = 2131165650;
		public static final int license_FreeReg = 2131165652;
		public static final int license_Host = 2131165653;
		public static final int license_Premium = 2131165657;
		public static final int license_SB = 2131165654;
		public static final int license_Trial = 2131165651;
		public static final int license_server_Enterprise = 2131165660;
		public static final int license_server_trial = 2131165659;
		public static final int loginKeepSignedIn = 2131165337;
		public static final int loginNoConnection = 2131165336;
		public static final int login_title = 2131165332;
		public static final int login_user_hint = 2131165333;
		public static final int mail_Addon_ASUS_content = 2131165750;
		public static final int mail_Addon_ASUS_subject = 2131165749;
		public static final int mail_Addon_Panasonic_content = 2131165752;
		public static final int mail_Addon_Panasonic_subject = 2131165751;
		public static final int mail_feedback_content = 2131165665;
		public static final int mail_feedback_receiver = 2131165664;
		public static final int mail_feedback_subject = 2131165663;
		public static final int meeting_all = 2131165668;
		public static final int meeting_all_organizers = 2131165669;
		public static final int meeting_dialog_askrecord_body = 2131165222;
		public static final int meeting_dialog_askrecord_header = 2131165221;
		public static final int meeting_domain_teamviewer = 2131165201;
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
		public static final int meeting_message_license_limit_participants_declined = 2131165398;
		public static final int meeting_message_license_limit_participants_kicked = 2131165397;
		public static final int meeting_message_license_participant_limit_reached = 2131165399;
		public static final int meeting_participant = 2131165666;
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
		public static final int meeting_widget_whiteboard_colors = 2131165218;
		public static final int meeting_widget_whiteboard_control = 2131165214;
		public static final int meeting_widget_whiteboard_fontsize = 2131165220;
		public static final int meeting_widget_whiteboard_make_input = 2131165215;
		public static final int meeting_widget_whiteboard_size = 2131165219;
		public static final int meeting_widget_whiteboard_tools = 2131165217;
		public static final int meeting_widget_whiteboard_use_pen = 2131165216;
		public static final int meeting_you = 2131165667;
		public static final int menuSave = 2131165360;
		public static final int message_RemoteRebootConfirmation = 2131165403;
		public static final int message_RemoteRebootConfirmation_Title = 2131165402;
		public static final int message_TcpReconnectStarted = 2131165401;
		public static final int message_TcpReconnectStarted_Title = 2131165400;
		public static final int monitor = 2131165389;
		public static final int navigation_buddylist = 2131165376;
		public static final int navigation_buddylist_phone = 2131165377;
		public static final int navigation_connect = 2131165375;
		public static final int navigation_filetransfer = 2131165378;
		public static final int newGroup = 2131165504;
		public static final int next = 2131165710;
		public static final int no = 2131165384;
		public static final int noteRegister = 2131165335;
		public static final int notificationtext_1min_left = 2131165372;
		public static final int notificationtext_still_connected = 2131165374;
		public static final int of = 2131165297;
		public static final int ok = 2131165381;
		public static final int options = 2131165434;
		public static final int options_Advanced = 2131165613;
		public static final int options_Automatic = 2131165593;
		public static final int options_ConnectionClearLog = 2131165633;
		public static final int options_ConnectionClearLogText = 2131165634;
		public static final int options_ConnectionInfo = 2131165644;
		public static final int options_ConnectionLogEmailText = 2131165636;
		public static final int options_ConnectionLogSubject = 2131165635;
		public static final int options_ConnectionType = 2131165645;
		public static final int options_Control = 2131165606;
		public static final int options_Copyright = 2131165379;
		public static final int options_CrashLogDefaultReceiver = 2131165629;
		public static final int options_CrashLogDefaultSubject = 2131165630;
		public static final int options_CrashLogDefaultText = 2131165631;
		public static final int options_EnableAutoLocking = 2131165600;
		public static final int options_EnableAutoLocking_Always = 2131165601;
		public static final int options_EnableAutoLocking_AutoSelect = 2131165603;
		public static final int options_EnableAutoLocking_Disable = 2131165602;
		public static final int options_EnableRemoteAudio = 2131165597;
		public static final int options_EnableUDP = 2131165598;
		public static final int options_EnableUDPDesc = 2131165599;
		public static final int options_EventClearLog = 2131165624;
		public static final int options_EventClearLogText = 2131165625;
		public static final int options_EventLog = 2131165621;
		public static final int options_EventLogDefaultReceiver = 2131165626;
		public static final int options_EventLogDefaultSubject = 2131165627;
		public static final int options_EventLogDesc = 2131165622;
		public static final int options_EventLogEmailText = 2131165628;
		public static final int options_EventLogLevel = 2131165623;
		public static final int options_EventLogTitleLogLevel = 2131165632;
		public static final int options_General = 2131165587;
		public static final int options_Help = 2131165607;
		public static final int options_HelpDesc = 2131165608;
		public static final int options_HelpOnStart = 2131165609;
		public static final int options_HelpOnStartDesc = 2131165610;
		public static final int options_InputMethod = 2131165614;
		public static final int options_InputMethodMouse = 2131165615;
		public static final int options_InputMethodTouch = 2131165616;
		public static final int options_LegalInfo = 2131165643;
		public static final int options_LicenseEnterKeyCaption = 2131165648;
		public static final int options_Loggin = 2131165620;
		public static final int options_OptimizeQuality = 2131165594;
		public static final int options_OptimizeSpeed = 2131165595;
		public static final int options_PartnerID = 2131165646;
		public static final int options_PreferredResolution = 2131165617;
		public static final int options_PreferredResolutionBestFit = 2131165619;
		public static final int options_PreferredResolutionDontChange = 2131165618;
		public static final int options_Quality = 2131165592;
		public static final int options_QualitySettings = 2131165612;
		public static final int options_RememberHistoryPasswords = 2131165605;
		public static final int options_RemoveWallpaper = 2131165596;
		public static final int options_Security = 2131165604;
		public static final int options_SessionDuration = 2131165647;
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
		public static final int protocolNegotiationFailed = 2131165449;
		public static final int qs_actionbarTitle = 2131165723;
		public static final int qs_addon_playstore_template = 2131165775;
		public static final int qs_addon_samsung_template = 2131165776;
		public static final int qs_allow = 2131165726;
		public static final int qs_buttonDisconnect = 2131165765;
		public static final int qs_buttonSendID = 2131165766;
		public static final int qs_cancel_is_connect = 2131165787;
		public static final int qs_contactSupport = 2131165728;
		public static final int qs_continue = 2131165725;
		public static final int qs_deny = 2131165727;
		public static final int qs_dyngateBubbleText = 2131165771;
		public static final int qs_dyngateIDLabel = 2131165760;
		public static final int qs_exitApp = 2131165724;
		public static final int qs_incomingRemoteControlConnectionMessage = 2131165755;
		public static final int qs_incomingRemoteControlConnectionTitle = 2131165757;
		public static final int qs_incomingRemoteSupportConnectionMessage = 2131165756;
		public static final int qs_incomingRemoteSupportConnectionTitle = 2131165758;
		public static final int qs_install_addon = 2131165729;
		public static final int qs_menuOptions = 2131165774;
		public static final int qs_menuShowLogFile = 2131165772;
		public static final int qs_menuShowVersionInfo = 2131165773;
		public static final int qs_notification_connect_text = 2131165762;
		public static final int qs_notification_connect_ticker = 2131165763;
		public static final int qs_notification_disconnect_text = 2131165764;
		public static final int qs_notification_title = 2131165759;
		public static final int qs_notification_waiting_content = 2131165788;
		public static final int qs_passwordLabel = 2131165761;
		public static final int qs_sendIDChooser = 2131165767;
		public static final int qs_sendIDMessageBody = 2131165769;
		public static final int qs_sendIDMessageSubject = 2131165768;
		public static final int qs_sendIDMessage_ActivityNotFoundException = 2131165770;
		public static final int qs_session_id = 2131165785;
		public static final int qs_state_activating = 2131165780;
		public static final int qs_state_failed = 2131165784;
		public static final int qs_state_incoming = 2131165781;
		public static final int qs_state_not_ready = 2131165779;
		/**
		 * qs_state_ready is 2131165778 here as in Strings. Adding 3 reaches qs_state_incoming
		 * (781) and adding 6 reaches qs_state_failed (784).
		 */
		public static final int qs_state_ready = 2131165778;
		public static final int qs_state_rejected = 2131165783;
		public static final int qs_state_waitforauth = 2131165782;
		public static final int qs_waiting_message = 2131165786;
		public static final int register = 2131165498;
		public static final int remoteControlDisableRemoteInputAllowed = 2131165697;
		public static final int remoteControlDisableRemoteInputDenied = 2131165698;
		public static final int remoteControlPermanentlyDenied = 2131165696;
		public static final int remoteControlTVAllowed = 2131165695;
		public static final int remoteControlTVDenied = 2131165694;
		public static final int remoteControlWasAllowed = 2131165692;
		public static final int remoteControlWasDenied = 2131165693;
		public static final int resolution = 2131165390;
		public static final int rs_chat_notification_title = 2131165798;
		public static final int rs_error_message_too_long = 2131165799;
		public static final int rs_event_app_installed = 2131165801;
		public static final int rs_event_app_removed = 2131165802;
		public static final int rs_event_clipboard = 2131165803;
		public static final int rs_event_directory_created = 2131165805;
		public static final int rs_event_directory_sent = 2131165816;
		public static final int rs_event_file_deleted = 2131165804;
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
		public static final int rs_event_process_stopped = 2131165817;
		public static final int rs_event_screenshot_requested = 2131165818;
		public static final int rs_event_screenshot_sent = 2131165819;
		public static final int rs_event_session_started = 2131165800;
		public static final int rs_event_wifi_added = 2131165820;
		public static final int rs_event_wifi_changed = 2131165821;
		public static final int rs_event_wifi_removed = 2131165822;
		public static final int rs_notification_connect_text = 2131165793;
		public static final int rs_notification_connect_ticker = 2131165794;
		public static final int rs_notification_title = 2131165792;
		public static final int rs_nudge_notification_text = 2131165796;
		public static final int rs_nudge_notification_ticker = 2131165797;
		public static final int rs_nudge_notification_title = 2131165795;
		public static final int rs_screen_notification_text = 2131165790;
		public static final int rs_screen_notification_ticker = 2131165791;
		public static final int rs_screen_notification_title = 2131165789;
		public static final int search = 2131165512;
		public static final int send = 2131165392;
		public static final int sendEmail_ActivityNotFoundException = 2131165753;
		public static final int send_feedback = 2131165393;
		public static final int session_settings = 2131165588;
		public static final int signIn = 2131165499;
		public static final int signOut = 2131165500;
		public static final int signOutAction = 2131165501;
		public static final int successfully_registered = 2131165340;
		public static final int supportedFeatureMessage_NoBlockInput = 2131165431;
		public static final int supportedFeatureMessage_NoRemoteReboot = 2131165429;
		public static final int supportedFeatureMessage_NoRemoveWallpaper = 2131165432;
		public static final int supportedFeatureMessage_NoSAS = 2131165430;
		public static final int supportedFeatureMessage_NoScreenResChange = 2131165433;
		public static final int teamViewerID = 2131165386;
		public static final int teamViewerIDHint = 2131165435;
		public static final int teamviewer = 2131165380;
		public static final int testconnection_bubble = 2131165329;
		public static final int tickertext_1min_left = 2131165371;
		public static final int tickertext_still_connected = 2131165373;
		public static final int toastSavingFailed = 2131165363;
		public static final int url_tvconsoleCommentSession = 2131165396;
		public static final int viewScreenWasDenied = 2131165699;
		public static final int waitForViewScreen = 2131165700;
		public static final int warningMessage_LowOnCaption = 2131165422;
		public static final int warningMessage_LowOnMemory = 2131165421;
		public static final int warningMessage_LowOnMemoryInMeetingSession = 2131165420;
		public static final int warningMessage_LowOnMemoryInRemoteControlSession = 2131165419;
		public static final int warningMessage_MaxTextureSizeMeetingMessage = 2131165427;
		public static final int warningMessage_MaxTextureSizeRemoteControlAnswerNegative = 2131165425;
		public static final int warningMessage_MaxTextureSizeRemoteControlAnswerPositive = 2131165426;
		public static final int warningMessage_MaxTextureSizeRemoteControlMessage = 2131165424;
		public static final int warningMessage_MaxTextureSizeRemoteControlTitle = 2131165423;
		public static final int were_copied_successfully = 2131165298;
		public static final int widget_audio_microphone_muted = 2131165241;
		public static final int widget_audio_microphone_recording = 2131165242;
		public static final int widget_audio_playback_paused = 2131165243;
		public static final int widget_audio_playback_playing = 2131165244;
		public static final int widget_chat_text_hint_entertext_field = 2131165210;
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
		public static final int widget_conference_text_conference_pin = 2131165224;
		public static final int widget_conference_text_no_conference_setup = 2131165225;
		public static final int widget_conference_text_please_dial = 2131165223;
		public static final int yes = 2131165383;
	}

	/**
	 * Holds 203 view identifiers spread over exactly 203 values, from actionbar_compat
	 * (2131558400) to widget_whiteboard_font_40 (2131558602). The 62 names shared with Ids keep
	 * the same values, and the rest add the audio-test, meeting and widget views.
	 */
	public static final class ViewIds {
		/**
		 * Uppercase names sort first, so DummyKeyboardEdit leads the list even though its value,
		 * 2131558446, is mid-range. clientImage (447) and whiteboard_view (448) come right after
		 * it by value.
		 */
		public static final int DummyKeyboardEdit = 2131558446;
		public static final int LineInputButton1 = 2131558522;
		public static final int LineInputButton2 = 2131558523;
		public static final int LineInputText = 2131558458;
		public static final int LinearLayout01 = 2131558521;
		public static final int View01 = 2131558512;
		public static final int actionbar_compat = 2131558400;
		public static final int actionbar_compat_item_refresh = 2131558403;
		public static final int actionbar_compat_item_refresh_progress = 2131558402;
		public static final int actionbar_compat_title = 2131558401;
		public static final int actionbar_compat_title_arrow = 2131558407;
		public static final int actionbar_compat_title_layout = 2131558406;
		public static final int actionbar_dropdown_item_image = 2131558410;
		public static final int actionbar_dropdown_item_text = 2131558411;
		public static final int activity_main = 2131558454;
		/**
		 * By value the audio test views run init 2131558413, shutdown 414, create_source 415,
		 * create_mic 416, playback play/stop/get_state/show_state 417–420, record
		 * start/stop/get_state/show_state 421–424, source_spinner 425, sink_spinner 426, callbacks
		 * 427, connect_source_to_sink 428, push_data 429 and mixed_source 430. volume_uri follows
		 * at 431.
		 */
		public static final int audio_test_callbacks = 2131558427;
		public static final int audio_test_connect_source_to_sink = 2131558428;
		public static final int audio_test_create_mic = 2131558416;
		public static final int audio_test_create_source = 2131558415;
		public static final int audio_test_init = 2131558413;
		public static final int audio_test_mixed_source = 2131558430;
		public static final int audio_test_playback_get_state = 2131558419;
		public static final int audio_test_playback_play = 2131558417;
		public static final int audio_test_playback_show_state = 2131558420;
		public static final int audio_test_playback_stop = 2131558418;
		public static final int audio_test_push_data = 2131558429;
		public static final int audio_test_record_get_state = 2131558423;
		public static final int audio_test_record_show_state = 2131558424;
		public static final int audio_test_record_start = 2131558421;
		public static final int audio_test_record_stop = 2131558422;
		public static final int audio_test_shutdown = 2131558414;
		public static final int audio_test_sink_spinner = 2131558426;
		public static final int audio_test_source_spinner = 2131558425;
		/**
		 * aufteilung_Font at 2131558597 sits directly below widget_whiteboard_font (598) and
		 * directly above the thickness choices' end, widget_whiteboard_thick_xl (596).
		 */
		public static final int aufteilung_Font = 2131558597;
		public static final int button_open = 2131558532;
		public static final int cb_pref_c = 2131558524;
		public static final int cb_pref_data = 2131558526;
		public static final int cb_pref_header = 2131558525;
		public static final int cb_pref_text = 2131558527;
		public static final int clientImage = 2131558447;
		public static final int clientoptions_cb = 2131558456;
		public static final int clientoptions_text = 2131558457;
		public static final int copyright_textview = 2131558433;
		public static final int custom_dialog_container = 2131558473;
		public static final int dialog_progress_text = 2131558470;
		public static final int dialog_progress_wheel = 2131558469;
		public static final int dialog_showagain = 2131558471;
		public static final int dialog_standard_image = 2131558482;
		public static final int dialog_standard_text = 2131558483;
		public static final int dropdown_list = 2131558412;
		public static final int dummy_fill_view = 2131558439;
		public static final int helpCloseButton = 2131558513;
		public static final int helpWebView = 2131558510;
		public static final int help_ShowHelpCheckBox = 2131558511;
		public static final int home_button = 2131558405;
		public static final int layout_meeting_participant_list_chat_button = 2131558515;
		public static final int layout_meeting_participant_list_partner_name = 2131558514;
		public static final int layout_popup_list_view = 2131558517;
		public static final int layout_popup_list_view_icon_checkstate = 2131558519;
		public static final int layout_popup_list_view_item_layout_root = 2131558518;
		public static final int layout_popup_list_view_text_name = 2131558520;
		public static final int layout_root = 2131558481;
		public static final int list = 2131558460;
		public static final int logEventWebView = 2131558509;
		public static final int logEvent_ClearLog = 2131558508;
		public static final int logEvent_Refresh = 2131558506;
		public static final int logEvent_SendEmail = 2131558507;
		public static final int main = 2131558409;
		/**
		 * This view ID, 2131558485, shares its name with
		 * Strings.meeting_fragment_login_button_connect (2131165191). Only the qualifying class
		 * tells the two apart. meeting_fragment_login_meeting_id sits one below at 484.
		 */
		public static final int meeting_fragment_login_button_connect = 2131558485;
		public static final int meeting_fragment_login_meeting_id = 2131558484;
		public static final int meeting_fragment_main_display_text = 2131558500;
		public static final int meeting_fragment_meeting_connecting_cancel_button = 2131558502;
		public static final int meeting_fragment_meeting_connecting_text = 2131558501;
		public static final int meeting_fragment_meetinginfo_cancel_button = 2131558504;
		public static final int meeting_fragment_meetinginfo_custom = 2131558499;
		public static final int meeting_fragment_meetinginfo_custom_caption = 2131558498;
		/**
		 * The meeting-info views run layout_root 2131558486, content_predefined 487, subject 488,
		 * organized_by 489, date_day 490, date_hour 491 and conference_details 492. Then come the
		 * conference please_dial, number, cost and pin views (493–496), the custom block (497–499)
		 * and the status texts and cancel buttons (500–504).
		 */
		public static final int meeting_fragment_meetinginfo_date_day = 2131558490;
		public static final int meeting_fragment_meetinginfo_date_hour = 2131558491;
		public static final int meeting_fragment_meetinginfo_layout_conference_details = 2131558492;
		public static final int meeting_fragment_meetinginfo_layout_content_custom = 2131558497;
		public static final int meeting_fragment_meetinginfo_layout_content_predefined = 2131558487;
		public static final int meeting_fragment_meetinginfo_layout_root = 2131558486;
		public static final int meeting_fragment_meetinginfo_organized_by = 2131558489;
		public static final int meeting_fragment_meetinginfo_subject = 2131558488;
		public static final int meeting_fragment_meetinginfo_text_text = 2131558503;
		public static final int meeting_main_fragment_left_content = 2131558529;
		public static final int meeting_main_fragment_right_content = 2131558516;
		public static final int meeting_main_settings = 2131558530;
		public static final int meeting_main_teamviewer_link = 2131558531;
		/**
		 * The session views by value are meeting_session_fragment_container_frame_layout
		 * 2131558449, stub 450, subTree 451, meeting_session_widget_container_frame_layout 452 and
		 * meeting_session_fragment_session_state 453.
		 */
		public static final int meeting_session_fragment_container_frame_layout = 2131558449;
		public static final int meeting_session_fragment_session_state = 2131558453;
		public static final int meeting_session_widget_container_frame_layout = 2131558452;
		/**
		 * The free-session views are meeting_toolbar_free_session 2131558436, _badge 437 and _text
		 * 438. They sit between widget_toolbar_teamviewer_logo (435) and dummy_fill_view (439).
		 */
		public static final int meeting_toolbar_free_session = 2131558436;
		public static final int meeting_toolbar_free_session_badge = 2131558437;
		public static final int meeting_toolbar_free_session_text = 2131558438;
		public static final int menu_refresh = 2131558404;
		public static final int navigation = 2131558455;
		public static final int optionsList = 2131558505;
		public static final int options_header_tv = 2131558528;
		public static final int passInputButtonCancel = 2131558466;
		public static final int passInputButtonOk = 2131558464;
		public static final int passInputButtonOkICS = 2131558468;
		public static final int passInputText = 2131558462;
		public static final int passInputTextView = 2131558461;
		public static final int separator = 2131558408;
		public static final int separatorCancelOk = 2131558467;
		public static final int separatorNegNeutral = 2131558479;
		public static final int separatorNeutralPos = 2131558480;
		public static final int separatorOkCancel = 2131558465;
		public static final int separatorTop = 2131558463;
		public static final int stub = 2131558450;
		public static final int subTree = 2131558451;
		public static final int textScrollView = 2131558543;
		public static final int textView1 = 2131558459;
		public static final int tvDialogButtonContainer = 2131558475;
		public static final int tvDialogInputButtonNegative = 2131558478;
		public static final int tvDialogInputButtonNeutral = 2131558477;
		public static final int tvDialogInputButtonPositive = 2131558476;
		public static final int tvDialogMessage = 2131558472;
		public static final int tvDialogMinWidth = 2131558474;
		public static final int versioninfo_layout = 2131558432;
		public static final int volume_uri = 2131558431;
		public static final int whiteboard_view = 2131558448;
		/**
		 * By value the audio widget views run button_mic 2131558534, text_mic 535, button_speaker
		 * 536, text_speaker 537, source_spinner 538, then enable_echo 539, enable_vad 540,
		 * enable_agc 541 and enable_denoise 542. So each button is one below its text.
		 */
		public static final int widget_audio_button_mic = 2131558534;
		public static final int widget_audio_button_speaker = 2131558536;
		public static final int widget_audio_source_enable_agc = 2131558541;
		public static final int widget_audio_source_enable_denoise = 2131558542;
		public static final int widget_audio_source_enable_echo = 2131558539;
		public static final int widget_audio_source_enable_vad = 2131558540;
		public static final int widget_audio_source_spinner = 2131558538;
		public static final int widget_audio_text_mic = 2131558535;
		public static final int widget_audio_text_speaker = 2131558537;
		/**
		 * The chat views by value are widget_chat_text_content 2131558544,
		 * widget_chat_message_text 545, widget_chat_text_send 546 and widget_chat_button_partners
		 * 547. textScrollView sits just below them at 543.
		 */
		public static final int widget_chat_button_partners = 2131558547;
		public static final int widget_chat_message_text = 2131558545;
		public static final int widget_chat_text_content = 2131558544;
		public static final int widget_chat_text_send = 2131558546;
		/**
		 * The conference widget views run layout_tv_conference 2131558548, button_country 549,
		 * button_pin 550, custom_scroll_view 551 and custom_text_view 552. The meeting-info
		 * conference fields are elsewhere, at 493–496.
		 */
		public static final int widget_conference_button_country = 2131558549;
		public static final int widget_conference_button_pin = 2131558550;
		public static final int widget_conference_custom_scroll_view = 2131558551;
		public static final int widget_conference_custom_text_view = 2131558552;
		public static final int widget_conference_layout_tv_conference = 2131558548;
		public static final int widget_conference_text_view_please_dial = 2131558493;
		public static final int widget_conference_textview_cost = 2131558495;
		public static final int widget_conference_textview_number = 2131558494;
		public static final int widget_conference_textview_pin = 2131558496;
		public static final int widget_header_caption = 2131558533;
		public static final int widget_sessionlist_participant_list = 2131558553;
		public static final int widget_test_button_1 = 2131558554;
		public static final int widget_test_button_2 = 2131558555;
		public static final int widget_toolbar = 2131558434;
		/**
		 * The toolbar buttons are consecutive in the order sessionlist 2131558440, chat 441,
		 * conference 442, audio 443, whiteboard 444 and close 445. widget_toolbar is 434 and its
		 * logo is 435.
		 */
		public static final int widget_toolbar_button_audio = 2131558443;
		public static final int widget_toolbar_button_chat = 2131558441;
		public static final int widget_toolbar_button_close = 2131558445;
		public static final int widget_toolbar_button_conference = 2131558442;
		public static final int widget_toolbar_button_sessionlist = 2131558440;
		public static final int widget_toolbar_button_whiteboard = 2131558444;
		public static final int widget_toolbar_teamviewer_logo = 2131558435;
		public static final int widget_whiteboardSizes = 2131558590;
		/**
		 * By value the whiteboard controls run control 2131558556, makeInput 557, usePenAsInput
		 * 558, tools 559, cursor 560, pen 561, marker 562, eraser 563, rectangle 564, ellipse 565,
		 * text 566, bubble 567, layout_color 568 and colors 569.
		 */
		public static final int widget_whiteboard_button_bubble = 2131558567;
		public static final int widget_whiteboard_button_cursor = 2131558560;
		public static final int widget_whiteboard_button_ellipse = 2131558565;
		public static final int widget_whiteboard_button_eraser = 2131558563;
		public static final int widget_whiteboard_button_layout_color = 2131558568;
		public static final int widget_whiteboard_button_marker = 2131558562;
		public static final int widget_whiteboard_button_pen = 2131558561;
		public static final int widget_whiteboard_button_rectangle = 2131558564;
		public static final int widget_whiteboard_button_text = 2131558566;
		/**
		 * The 20 colour views (2131558570–2131558589) follow the same order as
		 * ColorIds.color_black through color_dpurple (2131296285–2131296304). So a view minus
		 * 2131558570 equals the matching colour minus 2131296285: red is 574 − 570 = 4 and 289 −
		 * 285 = 4.
		 */
		public static final int widget_whiteboard_color_black = 2131558570;
		public static final int widget_whiteboard_color_blue = 2131558577;
		public static final int widget_whiteboard_color_cyan = 2131558584;
		public static final int widget_whiteboard_color_dblue = 2131558581;
		public static final int widget_whiteboard_color_dcyan = 2131558588;
		public static final int widget_whiteboard_color_dgray = 2131558571;
		public static final int widget_whiteboard_color_dgreen = 2131558580;
		public static final int widget_whiteboard_color_dorange = 2131558587;
		public static final int widget_whiteboard_color_dpink = 2131558586;
		public static final int widget_whiteboard_color_dpurple = 2131558589;
		public static final int widget_whiteboard_color_dred = 2131558578;
		public static final int widget_whiteboard_color_dyellow = 2131558579;
		public static final int widget_whiteboard_color_green = 2131558576;
		public static final int widget_whiteboard_color_lgray = 2131558572;
		public static final int widget_whiteboard_color_orange = 2131558583;
		public static final int widget_whiteboard_color_pink = 2131558582;
		public static final int widget_whiteboard_color_purple = 2131558585;
		public static final int widget_whiteboard_color_red = 2131558574;
		public static final int widget_whiteboard_color_white = 2131558573;
		public static final int widget_whiteboard_color_yellow = 2131558575;
		public static final int widget_whiteboard_colors = 2131558569;
		public static final int widget_whiteboard_control = 2131558556;
		public static final int widget_whiteboard_font = 2131558598;
		/**
		 * The number in each font name is not an offset: font_12 is 2131558599, font_16 is 600,
		 * font_20 is 601 and font_40 is 602. font_40 is therefore only one above font_20.
		 */
		public static final int widget_whiteboard_font_12 = 2131558599;
		public static final int widget_whiteboard_font_16 = 2131558600;
		public static final int widget_whiteboard_font_20 = 2131558601;
		public static final int widget_whiteboard_font_40 = 2131558602;
		public static final int widget_whiteboard_layout_stroke_size = 2131558591;
		public static final int widget_whiteboard_makeInput = 2131558557;
		/**
		 * By value the thickness views run xs 2131558592, s 593, m 594, l 595 and xl 596, but the
		 * listing sorts them l, m, s, xl, xs. widget_whiteboardSizes (590) and
		 * widget_whiteboard_layout_stroke_size (591) sit just below them.
		 */
		public static final int widget_whiteboard_thick_l = 2131558595;
		public static final int widget_whiteboard_thick_m = 2131558594;
		public static final int widget_whiteboard_thick_s = 2131558593;
		public static final int widget_whiteboard_thick_xl = 2131558596;
		public static final int widget_whiteboard_thick_xs = 2131558592;
		public static final int widget_whiteboard_tools = 2131558559;
		public static final int widget_whiteboard_usePenAsInput = 2131558558;
	}

	/**
	 * Holds 48 layout identifiers spread over exactly 48 values, from actionbar_compat
	 * (2130903040) to widget_whiteboard (2130903087). The 27 names shared with Layouts keep the
	 * same values.
	 */
	public static final class LayoutIds {
		public static final int actionbar_compat = 2130903040;
		public static final int actionbar_compat_dropdown_item = 2130903041;
		public static final int actionbar_compat_dropdown_layout = 2130903042;
		public static final int actionbar_compat_overflow_layout = 2130903043;
		public static final int actionbar_separator = 2130903044;
		public static final int activity_audio_test = 2130903045;
		public static final int activity_copyright = 2130903046;
		public static final int activity_meeting_session = 2130903047;
		public static final int activity_meeting_test_session = 2130903048;
		public static final int activity_options = 2130903049;
		public static final int clientoptionsview_item_cb = 2130903050;
		public static final int clientoptionsview_item_normal = 2130903051;
		public static final int dialog_fragment_lineinput = 2130903052;
		public static final int dialog_fragment_web_loading = 2130903053;
		public static final int dialog_lineinput = 2130903054;
		public static final int dialog_options_input = 2130903055;
		public static final int dialog_passwordinput = 2130903056;
		public static final int dialog_progress = 2130903057;
		public static final int dialog_show_again = 2130903058;
		public static final int dialog_teamviewer_frag_dialog = 2130903059;
		public static final int dialog_teamviewer_standard = 2130903060;
		public static final int fragment_meeting_empty = 2130903061;
		public static final int fragment_meeting_login = 2130903062;
		public static final int fragment_meeting_session_info = 2130903063;
		public static final int fragment_meeting_status_connect = 2130903064;
		/**
		 * The name fragment_meeting_status_conneting is spelled as written and must be referenced
		 * so. Its value, 2130903065, sits between fragment_meeting_status_connect (064) and
		 * fragment_meeting_status_session_info (066).
		 */
		public static final int fragment_meeting_status_conneting = 2130903065;
		public static final int fragment_meeting_status_session_info = 2130903066;
		public static final int fragment_options = 2130903067;
		public static final int fragment_showeventlog = 2130903068;
		public static final int fragment_versioninfo = 2130903069;
		public static final int help = 2130903070;
		public static final int layout_meeting_participant_entry_list = 2130903071;
		public static final int layout_meeting_stopped_meeting = 2130903072;
		public static final int layout_popup_listview = 2130903073;
		public static final int layout_popup_listview_item = 2130903074;
		public static final int lineinput = 2130903075;
		public static final int listitem_options = 2130903076;
		public static final int listitem_options_dataright = 2130903077;
		public static final int listitem_options_dialog = 2130903078;
		public static final int listitem_options_header = 2130903079;
		/**
		 * The last layouts run main_meeting_fragment 2130903080, test_main 081, then widget_audio
		 * 082, widget_chat 083, widget_conference 084, widget_sessionlist 085, widget_test 086 and
		 * widget_whiteboard 087.
		 */
		public static final int main_meeting_fragment = 2130903080;
		public static final int test_main = 2130903081;
		public static final int widget_audio = 2130903082;
		public static final int widget_chat = 2130903083;
		public static final int widget_conference = 2130903084;
		public static final int widget_sessionlist = 2130903085;
		public static final int widget_test = 2130903086;
		public static final int widget_whiteboard = 2130903087;
	}

	/**
	 * Holds two identifiers, keyboard (2131034112) and options_meeting (2131034113), which are
	 * adjacent in value. No other class uses numbers in this band; the next band up starts with
	 * Bools at 2131099648.
	 */
	public static final class MiscIds {
		public static final int keyboard = 2131034112;
		public static final int options_meeting = 2131034113;
	}

	/**
	 * Holds 88 colour identifiers spread over exactly 88 values, from BrightTextColor (2131296256)
	 * to preference_text (2131296343). Uppercase names such as OptionsBackgroundTop sort ahead of
	 * the lowercase ones regardless of value.
	 */
	public static final class ColorIds {
		public static final int BrightTextColor = 2131296256;
		public static final int ButtonBackgroundColor = 2131296259;
		public static final int ButtonLightBlue = 2131296276;
		public static final int DarkTextColor = 2131296257;
		public static final int GreyTextColor = 2131296258;
		public static final int OptionsBackgroundBottom = 2131296278;
		public static final int OptionsBackgroundTop = 2131296277;
		public static final int actionbar_title_color = 2131296272;
		public static final int backgroundBar = 2131296262;
		public static final int backgroundPreferenceCategory = 2131296260;
		public static final int backgroundSpecialKeyboard = 2131296261;
		public static final int clipTextColor = 2131296283;
		public static final int clipTextColorPressed = 2131296284;
		public static final int colorButtonDark = 2131296279;
		/**
		 * In each Start/End pair the Start is one lower: colorButtonSlectionStart 2131296268 and
		 * End 269, colorTabSlectionStart 270 and End 271. The spelling Slection is part of the
		 * names.
		 */
		public static final int colorButtonSlectionEnd = 2131296269;
		public static final int colorButtonSlectionStart = 2131296268;
		public static final int colorPartnerlistOffline = 2131296281;
		public static final int colorPartnerlistOnline = 2131296280;
		public static final int colorTabSlectionEnd = 2131296271;
		public static final int colorTabSlectionStart = 2131296270;
		public static final int colorTextBlue = 2131296282;
		public static final int colorTextBright = 2131296263;
		public static final int colorTextBrightGrey = 2131296267;
		public static final int colorTextDark = 2131296264;
		public static final int colorTextGrey = 2131296265;
		public static final int colorTextGreyBright = 2131296266;
		public static final int color_black = 2131296285;
		public static final int color_blue = 2131296292;
		/**
		 * The gradient colours run color_blue_start 2131296331, color_blue_end 332,
		 * color_blue_stroke 333, color_blue_transparent_start 334 and color_blue_transparent_end
		 * 335, then the green start, end and stroke at 336–338. The listing puts each end before
		 * its start.
		 */
		public static final int color_blue_end = 2131296332;
		public static final int color_blue_start = 2131296331;
		public static final int color_blue_stroke = 2131296333;
		public static final int color_blue_transparent_end = 2131296335;
		public static final int color_blue_transparent_start = 2131296334;
		public static final int color_cyan = 2131296299;
		public static final int color_dblue = 2131296296;
		public static final int color_dcyan = 2131296303;
		public static final int color_dgray = 2131296286;
		public static final int color_dgreen = 2131296295;
		public static final int color_dorange = 2131296302;
		public static final int color_dpink = 2131296301;
		public static final int color_dpurple = 2131296304;
		public static final int color_dred = 2131296293;
		public static final int color_dyellow = 2131296294;
		public static final int color_green = 2131296291;
		public static final int color_green_end = 2131296337;
		public static final int color_green_start = 2131296336;
		public static final int color_green_stroke = 2131296338;
		public static final int color_lgray = 2131296287;
		public static final int color_meeting_info_default_color = 2131296340;
		public static final int color_meeting_info_text_view_color = 2131296339;
		public static final int color_meeting_link_text_color = 2131296341;
		public static final int color_meeting_setting_text_color = 2131296342;
		public static final int color_orange = 2131296298;
		public static final int color_pink = 2131296297;
		public static final int color_purple = 2131296300;
		public static final int color_red = 2131296289;
		public static final int color_white = 2131296288;
		/**
		 * The widget colours by value start with header_background_start 2131296311,
		 * content_background_start 312, content_background_end 313 and content_stroke_color 314.
		 * They continue up to the chat text colours, own at 329 and received at 330.
		 */
		public static final int color_widget_button_text = 2131296317;
		public static final int color_widget_chat_own_text_color = 2131296329;
		public static final int color_widget_chat_received_text_color = 2131296330;
		public static final int color_widget_content_background_end_color = 2131296313;
		public static final int color_widget_content_background_start_color = 2131296312;
		public static final int color_widget_content_stroke = 2131296322;
		public static final int color_widget_content_stroke_color = 2131296314;
		public static final int color_widget_default_text_color = 2131296316;
		public static final int color_widget_edit_text_background_normal = 2131296315;
		public static final int color_widget_edit_text_hint_color = 2131296321;
		public static final int color_widget_edit_text_text_color = 2131296320;
		public static final int color_widget_header_background_start_color = 2131296311;
		public static final int color_widget_popup_background = 2131296325;
		public static final int color_widget_popup_background_selected = 2131296326;
		public static final int color_widget_popup_background_selecting = 2131296327;
		public static final int color_widget_popup_text_color = 2131296328;
		public static final int color_widget_spinner_text_color = 2131296319;
		public static final int color_widget_text_view_text = 2131296318;
		public static final int color_widget_text_widget_name_color = 2131296323;
		public static final int color_widget_toolbar_text_color = 2131296324;
		public static final int color_yellow = 2131296290;
		public static final int highlight = 2131296275;
		public static final int holo_blue_bright = 2131296310;
		public static final int holo_blue_light = 2131296309;
		public static final int lightGrey = 2131296274;
		public static final int options_listview_divider = 2131296308;
		public static final int preference_text = 2131296343;
		public static final int transparent = 2131296273;
		/**
		 * The dialog colours are tvdialog_text_color 2131296305, tvdialog_second_color 306 and
		 * tvdialog_border_color 307. options_listview_divider follows at 308.
		 */
		public static final int tvdialog_border_color = 2131296307;
		public static final int tvdialog_second_color = 2131296306;
		public static final int tvdialog_text_color = 2131296305;
	}

	/**
	 * Holds seven animation identifiers, 2130968576 to 2130968582. In each toolbar slide pair the
	 * down variant is one below up: slide_extra_toolbar_down 579 and up 580,
	 * slide_toolbar_default_down 581 and up 582.
	 */
	public static final class AnimIds {
		public static final int actionbar_dropdown_grow_from_top_to_bottom = 2130968576;
		public static final int actionbar_dropdown_shrink_from_bottom_to_top = 2130968577;
		public static final int slide_down = 2130968578;
		public static final int slide_extra_toolbar_down = 2130968579;
		public static final int slide_extra_toolbar_up = 2130968580;
		public static final int slide_toolbar_default_down = 2130968581;
		public static final int slide_toolbar_default_up = 2130968582;
	}

	/**
	 * Holds 93 dimension identifiers spread over exactly 93 values, from 2131361792 to 2131361884.
	 * The 41 names shared with Dimens keep their values, and the meeting dimensions and
	 * test_button_width_default (2131361870) extend the run.
	 */
	public static final class DimenIds {
		public static final int actionbar_compat_button_home_width = 2131361797;
		public static final int actionbar_compat_button_width = 2131361796;
		public static final int actionbar_compat_dropdown_width = 2131361799;
		public static final int actionbar_compat_height = 2131361795;
		public static final int actionbar_compat_overflow_menu_width = 2131361798;
		public static final int actionbar_compat_overflow_width = 2131361800;
		public static final int actionbar_title_margin_left = 2131361801;
		public static final int actionbar_title_margin_left_without_icon = 2131361802;
		public static final int actionbar_title_margin_right = 2131361803;
		public static final int actionbar_title_margin_right_without_icon = 2131361804;
		public static final int checkbox_layout_margin_right = 2131361828;
		public static final int checkbox_margin_top = 2131361827;
		public static final int checkbox_padding_left = 2131361825;
		public static final int checkbox_padding_left_with_text = 2131361826;
		public static final int key_height = 2131361818;
		public static final int key_width = 2131361819;
		public static final int keyboard_toolbar_key_margin = 2131361821;
		public static final int list_margin_bottom = 2131361832;
		public static final int list_margin_left = 2131361829;
		public static final int list_margin_right = 2131361830;
		public static final int list_margin_top = 2131361831;
		/**
		 * Here top is one below bottom: meeting_button_padding_top is 2131361852 and
		 * meeting_button_padding_bottom is 853. The stopped-meeting margins follow as top 854,
		 * bottom 855, left 856 and right 857.
		 */
		public static final int meeting_button_padding_bottom = 2131361853;
		public static final int meeting_button_padding_top = 2131361852;
		public static final int meeting_list_view_meeting_id_text_size = 2131361834;
		public static final int meeting_list_view_subject_text_size = 2131361833;
		/**
		 * The main meeting sizes run content_width 2131361835, fragment_left_width 836,
		 * fragment_right_width 837, footer_padding 838, footer_text_size 839, header_height 840,
		 * spacer_height 841, logo_height 842, logo_width 843, background_height 844 and
		 * background_width 845. Logo and background list height before width, whereas
		 * meeting_widget_size has width (871) before height (872).
		 */
		public static final int meeting_main_background_height = 2131361844;
		public static final int meeting_main_background_width = 2131361845;
		public static final int meeting_main_content_width = 2131361835;
		public static final int meeting_main_footer_padding = 2131361838;
		public static final int meeting_main_footer_text_size = 2131361839;
		public static final int meeting_main_fragment_left_width = 2131361836;
		public static final int meeting_main_fragment_right_width = 2131361837;
		public static final int meeting_main_header_height = 2131361840;
		public static final int meeting_main_logo_height = 2131361842;
		public static final int meeting_main_logo_width = 2131361843;
		public static final int meeting_main_spacer_height = 2131361841;
		public static final int meeting_meeting_info_padding_top_default = 2131361846;
		public static final int meeting_meeting_info_padding_top_space_time = 2131361847;
		public static final int meeting_meeting_info_status_button_cancel_margin_top = 2131361849;
		public static final int meeting_meeting_info_status_button_cancel_padding_left = 2131361850;
		public static final int meeting_meeting_info_status_button_cancel_padding_right = 2131361851;
		public static final int meeting_meeting_info_status_text_size = 2131361848;
		public static final int meeting_meeting_stopped_description_text_margin_bottom = 2131361855;
		public static final int meeting_meeting_stopped_description_text_margin_left = 2131361856;
		public static final int meeting_meeting_stopped_description_text_margin_right = 2131361857;
		public static final int meeting_meeting_stopped_description_text_margin_top = 2131361854;
		public static final int meeting_session_widget_frame_margin_horizontal = 2131361858;
		public static final int meeting_session_widget_frame_margin_vertical = 2131361859;
		/**
		 * The session toolbar sizes run padding 2131361860, logo width/height/margin 861–863,
		 * button width/height/margin 864–866, and close-button width/height/margin 867–869.
		 */
		public static final int meeting_session_widget_toolbar_button_close_height = 2131361868;
		public static final int meeting_session_widget_toolbar_button_close_margin_horizontal = 2131361869;
		public static final int meeting_session_widget_toolbar_button_close_width = 2131361867;
		public static final int meeting_session_widget_toolbar_button_height = 2131361865;
		public static final int meeting_session_widget_toolbar_button_margin_horizontal = 2131361866;
		public static final int meeting_session_widget_toolbar_button_width = 2131361864;
		public static final int meeting_session_widget_toolbar_logo_height = 2131361862;
		public static final int meeting_session_widget_toolbar_logo_margin_horizontal = 2131361863;
		public static final int meeting_session_widget_toolbar_logo_width = 2131361861;
		public static final int meeting_session_widget_toolbar_padding = 2131361860;
		public static final int meeting_widget_chat_text_content_height = 2131361876;
		/**
		 * The name tablbe is written as shown. Padding is 2131361877 and margin is 878, so padding
		 * comes first by value, although the listing puts margin first.
		 */
		public static final int meeting_widget_conference_tablbe_margin = 2131361878;
		public static final int meeting_widget_conference_tablbe_padding = 2131361877;
		public static final int meeting_widget_corner_radius = 2131361873;
		public static final int meeting_widget_header_text_layout_margin = 2131361874;
		/**
		 * The popup list sizes run text_margin_left 2131361879, text_margin_right 880, width 881,
		 * item_height 882, offset_x 883 and offset_y 884. offset_y is the largest dimension value.
		 */
		public static final int meeting_widget_popup_listview_item_height = 2131361882;
		public static final int meeting_widget_popup_listview_text_margin_left = 2131361879;
		public static final int meeting_widget_popup_listview_text_margin_right = 2131361880;
		public static final int meeting_widget_popup_listview_width = 2131361881;
		public static final int meeting_widget_popup_offset_x = 2131361883;
		public static final int meeting_widget_popup_offset_y = 2131361884;
		public static final int meeting_widget_sessionlist = 2131361875;
		public static final int meeting_widget_size_height = 2131361872;
		public static final int meeting_widget_size_width = 2131361871;
		public static final int options_list_margin_bottom = 2131361815;
		public static final int options_list_margin_left = 2131361812;
		public static final int options_list_margin_right = 2131361813;
		public static final int options_list_margin_top = 2131361814;
		public static final int options_list_padding_left = 2131361816;
		public static final int options_list_padding_right = 2131361817;
		public static final int pl_item_text_size = 2131361820;
		public static final int qs_virtualbuttonbar_height = 2131361792;
		public static final int qs_virtualbuttonbar_margin_items = 2131361794;
		public static final int qs_virtualbuttonbar_margin_logo = 2131361793;
		public static final int size_main_toolbar_imagebutton_height = 2131361823;
		public static final int size_main_toolbar_imagebutton_width = 2131361822;
		public static final int style_navigation_fontsize = 2131361811;
		public static final int style_textAppearance_medium = 2131361805;
		public static final int style_textAppearance_small = 2131361806;
		public static final int style_tvconnectbuttonblue_padding_bottom = 2131361810;
		public static final int style_tvconnectbuttonblue_padding_left = 2131361807;
		public static final int style_tvconnectbuttonblue_padding_right = 2131361809;
		public static final int style_tvconnectbuttonblue_padding_top = 2131361808;
		public static final int test_button_width_default = 2131361870;
		public static final int tvdialog_button_margin = 2131361824;
	}

	/**
	 * Holds 173 drawable identifiers spread over exactly 173 values, from actionbar_add_contact
	 * (2130837504) to widget_whiteboard_shape_xs (2130837676). The 103 names shared with Drawables
	 * keep the same values.
	 */
	public static final class DrawableIds {
		public static final int actionbar_add_contact = 2130837504;
		public static final int actionbar_add_group = 2130837505;
		public static final int actionbar_add_pc = 2130837506;
		public static final int actionbar_bg_clear = 2130837507;
		public static final int actionbar_bg_remote = 2130837508;
		public static final int actionbar_compat_logo = 2130837509;
		public static final int actionbar_compat_logo_drawer = 2130837510;
		public static final int actionbar_compat_logo_drawer_notpressed = 2130837511;
		public static final int actionbar_compat_logo_drawer_pressed = 2130837512;
		public static final int actionbar_compat_logo_up = 2130837513;
		public static final int actionbar_compat_logo_up_dark = 2130837514;
		public static final int actionbar_compat_logo_up_notpressed = 2130837515;
		public static final int actionbar_compat_logo_up_pressed = 2130837516;
		public static final int actionbar_dropdown = 2130837517;
		public static final int actionbar_dropdown_icon_down = 2130837518;
		public static final int actionbar_dropdown_icon_down_dark = 2130837519;
		public static final int actionbar_dropdown_item = 2130837520;
		public static final int actionbar_forward = 2130837521;
		public static final int actionbar_icon_actionoverflow_dark = 2130837522;
		public static final int actionbar_icon_actionoverflow_notpressed = 2130837523;
		public static final int actionbar_icon_actionoverflow_pressed = 2130837524;
		public static final int actionbar_icon_add_computer_notpressed = 2130837525;
		public static final int actionbar_icon_add_computer_pressed = 2130837526;
		public static final int actionbar_icon_add_contact_notpressed = 2130837527;
		public static final int actionbar_icon_add_contact_pressed = 2130837528;
		public static final int actionbar_icon_add_group_notpressed = 2130837529;
		public static final int actionbar_icon_add_group_pressed = 2130837530;
		public static final int actionbar_icon_done_notpressed = 2130837531;
		public static final int actionbar_icon_done_pressed = 2130837532;
		public static final int actionbar_overflow = 2130837533;
		public static final int actionbar_separator = 2130837534;
		public static final int actionbar_up = 2130837535;
		/**
		 * The values missing from Drawables between actionbar_up (535) and button_back (544) are
		 * these eight: activity_button_string_style_normal, _selected and _selector (536–538),
		 * background_button_selector (539), background_gray_line (540),
		 * background_gray_line_stretch (541), background_middle (542) and background_top (543).
		 */
		public static final int activity_button_string_style_normal = 2130837536;
		public static final int activity_button_string_style_selected = 2130837537;
		public static final int activity_button_string_style_selector = 2130837538;
		public static final int background_button_selector = 2130837539;
		public static final int background_gray_line = 2130837540;
		public static final int background_gray_line_stretch = 2130837541;
		public static final int background_middle = 2130837542;
		public static final int background_top = 2130837543;
		public static final int button_back = 2130837544;
		public static final int button_background_blue = 2130837545;
		public static final int button_background_green = 2130837546;
		public static final int button_background_normal = 2130837547;
		public static final int button_background_normal_pressed = 2130837548;
		public static final int button_blue = 2130837549;
		public static final int button_blue_disabled = 2130837550;
		public static final int button_blue_pressed = 2130837551;
		public static final int button_grau = 2130837552;
		public static final int button_grau_connect = 2130837553;
		public static final int button_grau_connect_pressed = 2130837554;
		public static final int button_grau_disabled = 2130837555;
		public static final int button_grau_pressed = 2130837556;
		public static final int button_home = 2130837557;
		public static final int button_menu = 2130837558;
		public static final int buttonbar_background = 2130837559;
		public static final int buttonbar_logo = 2130837560;
		public static final int buttonbar_separator = 2130837561;
		public static final int chat_userselection = 2130837562;
		public static final int checkbox_active = 2130837563;
		public static final int checkbox_active_disabled = 2130837564;
		public static final int checkbox_inactive = 2130837565;
		public static final int checkbox_inactive_disabled = 2130837566;
		public static final int circle = 2130837567;
		public static final int clientoptionsview_selector = 2130837568;
		public static final int cursor = 2130837569;
		public static final int delete = 2130837570;
		public static final int dropdown = 2130837571;
		public static final int dropdown_button = 2130837572;
		public static final int dropdown_button_pressed = 2130837573;
		public static final int dropdownlist_background = 2130837574;
		public static final int edit_text_background = 2130837575;
		public static final int eraser = 2130837576;
		public static final int finger = 2130837577;
		public static final int free_session_badge = 2130837578;
		public static final int history_dropdown_background = 2130837579;
		public static final int icon = 2130837580;
		public static final int icon_globe = 2130837581;
		public static final int icon_pen = 2130837582;
		public static final int key_extra_alt = 2130837583;
		public static final int key_extra_apple = 2130837584;
		public static final int key_extra_ctrl = 2130837585;
		public static final int key_extra_exit = 2130837586;
		public static final int key_extra_keyboard = 2130837587;
		public static final int key_extra_shift = 2130837588;
		public static final int key_extra_win = 2130837589;
		public static final int language_arrow = 2130837590;
		public static final int lineinput = 2130837591;
		public static final int lineinput_disabled = 2130837592;
		public static final int list_button_blue = 2130837593;
		public static final int list_button_blue_connect = 2130837594;
		public static final int list_button_blue_connect_pressed = 2130837595;
		public static final int list_button_blue_pressed = 2130837596;
		public static final int list_icon_folder = 2130837597;
		public static final int listitem_selector = 2130837598;
		public static final int logfile_refresh = 2130837599;
		public static final int logfile_sendmail = 2130837600;
		public static final int logo = 2130837601;
		public static final int map = 2130837602;
		public static final int marker = 2130837603;
		public static final int meeting_settings = 2130837604;
		public static final int meeting_widget_settings = 2130837605;
		public static final int mouse_off = 2130837606;
		public static final int note_background = 2130837607;
		public static final int note_left = 2130837608;
		public static final int note_right_small = 2130837609;
		public static final int note_top = 2130837610;
		public static final int option_listdialog_arrow = 2130837611;
		public static final int options_background = 2130837612;
		public static final int pen = 2130837613;
		public static final int progress_bg_holo_light = 2130837614;
		public static final int progress_primary_holo_light = 2130837615;
		public static final int rs_control_notification_icon = 2130837616;
		public static final int spinner = 2130837617;
		public static final int style_button = 2130837618;
		public static final int style_button_blue = 2130837619;
		public static final int style_checkbox = 2130837620;
		public static final int style_connect_button = 2130837621;
		public static final int style_edittext = 2130837622;
		public static final int style_list_button_blue = 2130837623;
		public static final int style_list_button_blue_connect = 2130837624;
		public static final int style_spinner = 2130837625;
		public static final int teamviewer_logo = 2130837626;
		public static final int test_overflow = 2130837627;
		public static final int toast_custom_background = 2130837628;
		public static final int transparent = 2130837629;
		public static final int tv_notification_icon = 2130837630;
		public static final int tvprogressbar = 2130837631;
		public static final int widget_body_background = 2130837632;
		public static final int widget_button_selector = 2130837633;
		public static final int widget_content_background = 2130837634;
		public static final int widget_edit_text_background_normal = 2130837635;
		public static final int widget_edit_text_background_selected = 2130837636;
		public static final int widget_edit_text_selector = 2130837637;
		public static final int widget_header_background = 2130837638;
		public static final int widget_header_button_normal = 2130837639;
		public static final int widget_header_button_selected = 2130837640;
		/**
		 * Each widget icon with an _active variant has it one above the base: audio
		 * 2130837641/642, chat 647/648, close 649/650, conference 651/652 and sessionlist 653/654.
		 * The audio icon also has mic off/on at 643/644 and speaker off/on at 645/646, with off
		 * first.
		 */
		public static final int widget_icon_audio = 2130837641;
		public static final int widget_icon_audio_active = 2130837642;
		public static final int widget_icon_audio_mic_off = 2130837643;
		public static final int widget_icon_audio_mic_on = 2130837644;
		public static final int widget_icon_audio_speaker_off = 2130837645;
		public static final int widget_icon_audio_speaker_on = 2130837646;
		public static final int widget_icon_chat = 2130837647;
		public static final int widget_icon_chat_active = 2130837648;
		public static final int widget_icon_close = 2130837649;
		public static final int widget_icon_close_active = 2130837650;
		public static final int widget_icon_conference = 2130837651;
		public static final int widget_icon_conference_active = 2130837652;
		public static final int widget_icon_sessionlist = 2130837653;
		public static final int widget_icon_sessionlist_active = 2130837654;
		public static final int widget_icon_whiteboard = 2130837655;
		public static final int widget_icon_whiteboard_bubble = 2130837656;
		public static final int widget_icon_whiteboard_rectangle = 2130837657;
		public static final int widget_icon_whiteboard_text = 2130837658;
		public static final int widget_popup_background_normal = 2130837659;
		public static final int widget_popup_background_selecting = 2130837660;
		public static final int widget_popup_background_selector = 2130837661;
		public static final int widget_popup_frame_background = 2130837662;
		public static final int widget_spinner_list_background = 2130837663;
		public static final int widget_toolbar_background = 2130837664;
		/**
		 * The toolbar selectors run audio 2130837665, background 666, chat 667, close 668,
		 * conference 669 and sessionlist 670, so alphabetical and numeric order agree.
		 * widget_toolbar_logo follows at 671.
		 */
		public static final int widget_toolbar_button_audio_selector = 2130837665;
		public static final int widget_toolbar_button_background_selector = 2130837666;
		public static final int widget_toolbar_button_chat_selector = 2130837667;
		public static final int widget_toolbar_button_close_selector = 2130837668;
		public static final int widget_toolbar_button_conference_selector = 2130837669;
		public static final int widget_toolbar_button_sessionlist_selector = 2130837670;
		public static final int widget_toolbar_logo = 2130837671;
		/**
		 * The shape values follow the name sort l 2130837672, m 673, s 674, xl 675 and xs 676, not
		 * size order, unlike the thick_ view IDs where xs is lowest. Offsets therefore do not
		 * carry across: thick_s − thick_xs = 2131558593 − 2131558592 = 1, but shape_s − shape_xs =
		 * 2130837674 − 2130837676 = −2.
		 */
		public static final int widget_whiteboard_shape_l = 2130837672;
		public static final int widget_whiteboard_shape_m = 2130837673;
		public static final int widget_whiteboard_shape_s = 2130837674;
		public static final int widget_whiteboard_shape_xl = 2130837675;
		public static final int widget_whiteboard_shape_xs = 2130837676;
	}
}
