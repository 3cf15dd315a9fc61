/*
 * Defines the meeting command numbers and the parameter keys used inside meeting commands; each
 * constant stores its code as a byte. MeetingCommand maps a received byte back to a constant
 * through an array indexed by code, and PmUpdateType does the same through a map built when the
 * class loads. Both fall back to an empty or unknown constant when there is no match. The nested
 * key enums implement Command3.ParamKey, so getId supplies the byte that addresses a field in a
 * command. RequestState instead holds a plain int value and is not a parameter key.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Command codes run from 0 to 20 without gaps, in declaration order, and the VALUES_BY_CODE lookup
 * below depends on that.
 */
public enum MeetingCommand
{
    MeetingCmdEmpty(0),
    MeetingRegisterStream(1),
    MeetingCloseStream(2),
    MeetingSubscribeStream(3),
    MeetingAddParticipant(4),
    MeetingRemoveParticipant(5),
    MeetingSwitchRole(6),
    MeetingCommitControl(7),
    MeetingChangeRoleValue(8),
    MeetingEndSession(9),
    MeetingRestartCachedStream(10),
    MeetingPMCommand(11),
    MeetingConnect(12),
    MeetingPMSynchronizationComplete(13),
    MeetingResetCachedStream(14),
    MeetingLicenseLimitReached(15),
    MeetingAccessControl(16),
    MeetingInteractionDefaults(17),
    MeetingRequestPresenterHandover(18),
    MeetingPseudoRouterRemovePartner(19),
    MeetingStreamGroupLimits(20);

    /**
     * Every command code fits in a byte, so the cast keeps its value unchanged.
     */
    private byte code;

    MeetingCommand(int code)
    {
        this.code = (byte) code;
    }

    public byte getCode()
    {
        return this.code;
    }

    /**
     * Twenty-one constants, so valid codes are 0 through 20.
     */
    private static final int VALUE_COUNT = MeetingCommand.values().length;
    private static final MeetingCommand[] VALUES_BY_CODE = new MeetingCommand[VALUE_COUNT];
    static {
        for (MeetingCommand cmd : MeetingCommand.values()) {
            // Each constant is stored at the index equal to its code; a code at or above
            // VALUE_COUNT would throw during class initialization.
            VALUES_BY_CODE[cmd.getCode()] = cmd;
        }
    }

    /**
     * For example, a byte of 9 gives MeetingEndSession, while 21 or -1 falls outside the range and
     * gives MeetingCmdEmpty.
     */
    public static MeetingCommand fromCode(byte b) {
        if(b < VALUE_COUNT && b >= 0)
            return VALUES_BY_CODE[b];
        else
            return MeetingCmdEmpty;
    }

    /**
     * Keys 100 to 107 name the access-control options that appear as fields of a command.
     */
    public enum MeetingAccessControlOption implements Command3.ParamKey {
        MeetingAccessControl_HostAMeeting(100),
        MeetingAccessControl_JoinAMeeting(101),
        MeetingAccessControl_ControlRemoteComputers(102),
        MeetingAccessControl_ControlThisComputers(103),
        MeetingAccessControl_RecordMeeting(104),
        MeetingAccessControl_ShareMyFiles(105),
        MeetingAccessControl_ShareFilesWithMe(106),
        MeetingAccessControl_BeOrganisator(107);

        private final byte code;

        MeetingAccessControlOption(int code) {this.code = (byte) code;}

        @Override
        public byte getId() {return code;}
    }

    /**
     * Codes 1 to 3 identify notices carried in meeting commands.
     */
    public enum MeetingNotice implements Command3.ParamKey {
        ParticipantsKicked(1),
        AddParticipantsDeclined(2),
        LicenseLimit(3);

        private final byte code;

        MeetingNotice(int code) {this.code = (byte) code;}

        @Override
        public byte getId() {return code;}
    }

    /**
     * Codes 1 to 5 address the fields of a stream header.
     */
    public enum StreamHeaderField implements Command3.ParamKey {
        Source(1),
        Destination(2),
        StreamIdentifier(3),
        Error(4),
        Synchronisation(5);

        private final byte code;

        StreamHeaderField(int code) {this.code = (byte) code;}

        @Override
        public byte getId() {return code;}
    }

    /**
     * Stream property keys 100 to 107; Type here is a different constant from
     * ParticipantProperty.Type, even though both use code 100.
     */
    public enum StreamProperty implements Command3.ParamKey {
        Type(100),
        Priority(101),
        DefaultEnabled(102),
        ToleratesLoss(103),
        Private(104),
        Compression(105),
        Cached(106),
        RequiredFeatures(107);

        private final byte code;

        StreamProperty(int code) {this.code = (byte) code;}

        @Override
        public byte getId() {return code;}
    }

    public enum StreamSubscribeOption implements Command3.ParamKey
    {
        MeetingStreamSubscribe_Enable(100);

        private final byte code;
        StreamSubscribeOption(int code) {this.code = (byte) code;}
        @Override
        public byte getId() {return code;}
    }

    /**
     * Participant property keys 100 to 106.
     */
    public enum ParticipantProperty implements Command3.ParamKey
    {
        Type(100),
        Name(101),
        Visible(102),
        MeetingAccessControl(103),
        ShowMyDesktopStatus(104),
        KnownStreamFeatures(105),
        CompatibilityFlags(106);

        private final byte code;
        ParticipantProperty(int code) {this.code = (byte) code;}
        @Override
        public byte getId() {return code;}
    }

    public enum MeetingReasonCode implements Command3.ParamKey
    {
        Reason(100);

        private final byte code;
        MeetingReasonCode(int code) {this.code = (byte) code;}
        @Override
        public byte getId() {return code;}

        /**
         * Slot indices 0 to 3, held as static ints beside the single Reason key.
         */
        public static int reasonSlot0 = 0;
        public static int reasonSlot1 = 1;
        public static int reasonSlot2 = 2;
        public static int reasonSlot3 = 3;
    }

    /**
     * A plain int state value that is not used as a parameter key.
     */
    public enum RequestState {
        EPMRequestState_Unknown(0),
        EPMRequestState_Initialized(1),
        EPMRequestState_Submitted(2),
        EPMRequestState_Validated(3);

        private final int value;

        RequestState(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    /**
     * Codes above 127 wrap when cast to a byte: for example, 252 is stored as -4 and 170 as -86,
     * and fromCode must be given those signed bytes.
     */
    public enum PmUpdateType implements Command3.ParamKey
    {
        MeetingPMCommand_UNKNOWN(0),

        MeetingPMCommand_ChangeType(100),
        MeetingPMCommand_UpdateState(101),

        UpdatePM_ModifyParticipantProperties(252),
        UpdatePM_ModifyParticipantProperties_ParticipantID(120),
        UpdatePM_ModifyParticipantProperties_NewType(121),
        UpdatePM_ModifyParticipantProperties_Visibility(123),
        UpdatePM_ModifyParticipantProperties_Name(124),
        UpdatePM_ModifyParticipantProperties_ShowDesktopStatus(125),
        UpdatePM_ModifyParticipantProperties_StreamFeatures(126),

        UpdatePM_ModifyMeetingSettings(245),
        UpdatePM_ModifyMeetingSettings_Setting(160),
        UpdatePM_ModifyMeetingSettings_SetSetting(161),

        UpdatePM_ModifyRightForStreams(254),
        UpdatePM_ModifyRightForStreams_StreamType(110),
        UpdatePM_ModifyRightForStreams_RightType(111),
        UpdatePM_ModifyRightForStreams_ParticipantId(113),

        UpdatePM_ModifyRightForParticipantMgmt(250),
        UpdatePM_ModifyRightForParticipantMgmt_ParticipantId(130),
        UpdatePM_ModifyRightForParticipantMgmt_RightType(132),
        UpdatePM_ModifyRightForParticipantMgmt_AllowedUsers(133),
        UpdatePM_ModifyRightForParticipantMgmt_SetRight(134),
        UpdatePM_ModifyRightForParticipantMgmt_SpecificUser(135),

        UpdatePM_ModifyRightForRightManagement(249),
        UpdatePM_ModifyRightForRightManagement_ParticipantID(140),
        UpdatePM_ModifyRightForRightManagement_SteamType(141),
        UpdatePM_ModifyRightForRightManagement_RightType(142),
        UpdatePM_ModifyRightForRightManagement_AllowedUsers(143),
        UpdatePM_ModifyRightForRightManagement_SpecificUser(145),

        UpdatePM_ModifyRightForGeneralManagement(247),
        UpdatePM_ModifyRightForGeneralManagement_ParticipantId(150),
        UpdatePM_ModifyRightForGeneralManagement_RightType(151),
        UpdatePM_ModifyRightForGeneralManagement_SetRight(152),

        /**
         * This ParticipantID shares code 170 with UpdatePM_SetMeetingAccessControl_ParticipantId,
         * which is declared later and therefore replaces it in BY_CODE, so fromCode of (byte)170
         * returns the access-control constant.
         */
        UpdatePM_SetAdminParticipantManager(243),
        UpdatePM_SetAdminParticipantManager_ParticipantID(170),

        UpdatePM_Initilaisation(241),
        UpdatePM_Initilaisation_Mode(180),

        UpdatePM_SetMeetingAccessControl(244),
        UpdatePM_SetMeetingAccessControl_ParticipantId(170),
        UpdatePM_SetMeetingAccessControl_MeetingAccessControl(171),

        UpdatePM_MeetingInteractionDefaults(239),
        UpdatePM_MeetingInteractionDefaults_Mode(191),
        UpdatePM_MeetingInteractionDefaults_ChatAccess(192),
        UpdatePM_MeetingInteractionDefaults_VideoAccess(193),
        UpdatePM_MeetingInteractionDefaults_AudioAccess(194),
        UpdatePM_MeetingInteractionDefaults_WhiteboardAccess(195),
        UpdatePM_MeetingInteractionDefaults_SeeAllParticipantsAccess(196),
        UpdatePM_MeetingInteractionDefaults_MarkerAccess(197),
        UpdatePM_MeetingInteractionDefaults_ShareFilesAccess(198),
        UpdatePM_MeetingInteractionDefaults_PhoneConfAccess(199),

        UpdatePM_MeetingSetNamePrefix(238),
        UpdatePM_MeetingSetNamePrefix_Prefix(200),
        UpdatePM_MeetingSetNamePrefix_Count(201);

        /**
         * Keyed by the signed byte from getId, so lookups use the same wrapped values that are
         * stored.
         */
        static final Map<Byte, PmUpdateType> BY_CODE = new HashMap<Byte, PmUpdateType>(values().length);
        static {
            for (PmUpdateType item : PmUpdateType.values())
                BY_CODE.put(item.getId(), item);
        }

        private final byte code;

        PmUpdateType(int code) {
            this.code = (byte)code;
        }

        @Override
        public byte getId() {
            return this.code;
        }

        /**
         * An unmapped byte gives MeetingPMCommand_UNKNOWN, and so does 0, which is that constant's
         * own code.
         */
        public static PmUpdateType fromCode(byte b) {
            PmUpdateType result = BY_CODE.get(b);
            return result == null ? MeetingPMCommand_UNKNOWN : result;
        }
    }
}
