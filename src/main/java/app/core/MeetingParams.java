/*
 * Defines the one-byte command codes of the account and meeting protocol and, as nested enums, the
 * one-byte parameter keys and value sets used inside those commands. Each command code is narrowed
 * to a byte, and fromCode maps a received byte back through a 256-entry table filled by the static
 * block, with unassigned bytes resolving to AccountCmdEmpty. Most nested key enums implement
 * Command3.ParamKey and expose their id through getId. MeetingParam, ParameterKey and
 * PhoneConferenceType add their own reverse lookups that return a fallback constant for unknown
 * input. InstantSupportField holds bit flags, and InstantSupportFilter holds plain integer values.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes run from 0 to 142 with 15 skipped, so byte 15 and unsigned bytes 143 to 255 decode to
 * AccountCmdEmpty.
 */
public enum MeetingParams
{
    AccountCmdEmpty(0),
    AccountResponse(1),
    AccountCreate(2),
    AccountDelete(3),
    AccountLogin(4),
    AccountLogout(5),
    AccountAddBuddy(6),
    AccountDeleteBuddy(7),
    AccountListBuddies(8),
    AccountUpdateBuddyState(9),
    AccountAddGroup(10),
    AccountMoveBuddy(11),
    AccountRenameGroup(12),
    AccountRenameBuddy(13),
    AccountDeleteGroup(14),
    AccountChange(16),
    AccountChangePassword(17),
    AccountRequestListBuddies(18),
    AccountClearList(19),
    AccountLoginResponse(20),
    AccountAddBuddyResponse(21),
    AccountAddGroupResponse(22),
    AccountValidate(23),
    AccountInstantMessage(24),
    AccountChangeBuddyProperties(25),
    MasterRequestConnect(26),
    GatewayStatus(27),
    EndRoutingSession(28),
    AccountRequestPasswordChange(29),
    AccountActivateLicense(30),
    MessageToClient(31),
    ChangeTeamViewerProperties(32),
    AccountChangeOnlineState(33),
    ErrorMessageRouteCmd(34),
    PingRouter(35),
    PhoneConference(36),
    StatisticCommand(37),
    MessageLayerCommand(38),
    TVConnectionRequest(39),
    TVMConnectionRequest(40),
    TVMRequestBuddyList(41),
    TVCountBuddies(42),
    TVMAddBuddy(43),
    TVMAddGroup(44),
    TVMRemoveBuddy(45),
    TVMRenameBuddy(46),
    TVMChangePassword(47),
    TVChangePassword(48),
    Master_LoginTSUser(49),
    Master_TSUser_Response(50),
    Master_LogoutTSUser(51),
    Master_SyncTSUser(52),
    AccountRevalidate(53),
    AddAccountToMachineBlacklist(54),
    RemoveAccountFromMachineBlacklist(55),
    TemporaryPartnerForAccount(56),
    TemporaryPartnerForAccountResponse(57),
    TemporaryPartnerForAccountChangeDisplayName(58),
    AccountRequestUsername(59),
    SendMCommandToMaster(60),
    SendMCommandToMaster_Response(61),
    UpdateCommand(62),
    ChangeRouterState(63),
    ListMeeting(64),
    RegisterMeeting(65),
    UpdateMeeting(66),
    ChangeRouterStateResponse(67),
    EndMeeting(68),
    AccountUpdateExpandedGroups(69),
    AccountChangeGroupProperties(70),
    QuickJoinRequest(71),
    QuickJoinParticipantRequest(72),
    QuickJoinResponse(73),
    SyncClientsCKA(74),
    ApiTokenValidateRequest(75),
    ApiTokenValidateResponse(76),
    AccountNotification(77),
    AccountNotificationResponse(78),
    AccountNotificationRemove(79),
    AccountNotificationUnsubscribe(80),
    MachineAccountBlacklist(81),
    AccountSessionIdNotFound(82),
    AccountShareGroup(83),
    AccountUnshareGroup(84),
    AccountListSharedGroupMembers(85),
    AccountGroupShared(86),
    AccountSharedGroupPermissionChange(87),
    CreateCompany(88),
    CreateCompanyAccount(89),
    ChangeAccountCompanyRights(90),
    TVConsole_LogSession_Request2(91),
    ChangeCompanyAccountActiveState(92),
    AccountSetGroupKey(93),
    AccountRequestPublicKey(94),
    RequestJoinCompany(95),
    AccountSetInitialPassword(96),
    AccountSetToken(97),
    AccountDeleteToken(98),
    AccountRemoteLogout(99),
    AccountRequestSalt(100),
    AccountRequestCompanyAccounts(101),
    AccountUpgrade(102),
    UpgradeBuddy(103),
    UpgradeGroup(104),
    UpgradeFinished(105),
    NewLogin(106),
    GetAccountKeyFromShelter(107),
    CompanyRequestPublicKey(108),
    CompanyAccountRequestSecretKey(109),
    ChangeCompanyDataRequest(110),
    AccountAddSharedBuddy(111),
    AccountAddSharedGroup(112),
    CompanyRequestSecretKey(113),
    LoginTokenListRequest(114),
    RemoveAccountFromCompanyRequest(115),
    ChangeConnectionAccess(116),
    CancelJoinCompany(117),
    CompanyManageLicense(118),
    ListCommonSharedGroups(119),
    ListSharedGroupsByAccountID(120),
    ChangeAccountOnlineNotifyEvents(121),
    AccountListGroups(122),
    CompanySetToken(123),
    CompanyDeleteToken(124),
    CompanyLogin(125),
    CompanyLoginResponse(126),
    CompanyCommand(127),
    CompanyRequestMemberPublicKeys(128),
    CreateInstantSupport(129),
    CreateInstantSupportResponse(130),
    AccountListGroupsResponse(131),
    QueryInstantSupport(132),
    QueryInstantSupportResponse(133),
    ModifyInstantSupport(134),
    LinkLicenseWithAccount(135),
    StartTrialLicense(136),
    AccountLicenseChanged(137),
    ListInstantSupports(138),
    ListInstantSupportsResponse(139),
    InstantSupportCreated(140),
    InstantSupportModified(141),
    InstantSupportDeleted(142);
    /**
     * Codes above 127 wrap to negative bytes; for example, InstantSupportDeleted's 142 is held as
     * -114, so any caller that needs the unsigned value must mask with 0xff, as fromCode does.
     */
    private final byte code;
    public byte getCode() { return code; }
    /**
     * Indexed by the unsigned code. It is declared above the static block that fills it, because
     * static initializers run in textual order.
     */
    private static final MeetingParams[] commandsByCode = new MeetingParams[256];

    MeetingParams(int code) { this.code = (byte)code; }

    /**
     * Ids start at 0xc8, so as bytes they are negative (0xc8 is -56). Several nested sets here
     * reuse 0xc8, so an id means something only together with the enum it belongs to.
     */
    public enum ListInstantSupportsParam implements Command3.ParamKey
    {
        ListInstantSupports_Filter(0xc8),
        ListInstantSupports_Fields(0xc9),
        ListInstantSupports_Offset(0xca),
        ListInstantSupports_MaxElements(0xcb),
        ListInstantSupports_GroupID(0xcc);
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        ListInstantSupportsParam(int code) {
            this.code = (byte)code;
        }
    }

    /**
     * Shares ids 0xc8 and 0xc9 with the request keys above, so the two sets must not be mixed when
     * decoding.
     */
    public enum ListInstantSupportsResponseParam implements Command3.ParamKey
    {
        ListInstantSupportsResponse_List(0xc8),
        ListInstantSupportsResponse_ElementsLeft(0xc9);
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        ListInstantSupportsResponseParam(int code) {
            this.code = (byte)code;
        }
    }

    public enum OptionalParam implements Command3.ParamKey
    {
        IncludeAllMembersIfNotOwner(0xc8);
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        OptionalParam(int code) {
            this.code = (byte)code;
        }
    }

    /**
     * Unknown sits at 0, outside the 0xc8 range used by the other key.
     */
    public enum TokenOption implements Command3.ParamKey
    {
        Unknown(0),
        KeepToken(0xc8);
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        TokenOption(int code) {
            this.code = (byte)code;
        }

        private static Map<Integer, TokenOption> byCode = new HashMap<>();
        static
        {
            for(TokenOption enumEntry : byCode.values())
            {
                byCode.put((int)enumEntry.getId(), enumEntry);
            }
        }
    }

    /**
     * Like TokenOption, keeps 0 for Unknown and starts real keys at 0xc8.
     */
    public enum KeyParam implements Command3.ParamKey
    {
        Unknown(0),
        AccountID(0xc8),
        PublicKey(0xc9);
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        KeyParam(int code) {
            this.code = (byte)code;
        }

        private static Map<Integer, KeyParam> byCode = new HashMap<>();
        static
        {
            for(KeyParam enumEntry : byCode.values())
            {
                byCode.put((int)enumEntry.getId(), enumEntry);
            }
        }
    }

    /**
     * Unlike the sibling enums, this one keeps the full int code and narrows it only in getId.
     * That matters for 128 and 129, whose getId values are -128 and -127, while byCode is keyed by
     * the ints 128 and 129.
     */
    public enum MeetingParam implements Command3.ParamKey
    {
        MeetingParam_Unknown(0),
        MeetingParam_MeetingID(111),
        MeetingParam_Flags(112),
        MeetingParam_Password(113),
        MeetingParam_StartTime(114),
        MeetingParam_EndTime(115),
        MeetingParam_Description(116),
        MeetingParam_GUID(117),
        MeetingParam_ReminderTime(118),
        MeetingParam_Subject(119),
        MeetingParam_PasswordHash(120),
        MeetingParam_PasswordSalt(121),
        MeetingParam_IsRecurring(122),
        MeetingParam_Organisator(123),
        MeetingParam_ConfSelection(124),
        MeetingParam_ConferenceData(125),
        MeetingParam_CustomRouter(126),
        MeetingParam_MeetingKey(127),
        MeetingParam_CustomGUID(128),
        MeetingParam_CreationSource(129);
        private final int code;
        @Override
        public byte getId() {
            return (byte)(code & 0xff);
        }

        MeetingParam(int code) {
            this.code = code;
        }

        private static Map<Integer, MeetingParam> byCode = new HashMap<>();
        static
        {
            // Runs after every constant exists, so each constant, including MeetingParam_Unknown
            // at 0, gets an entry.
            for(MeetingParam enumEntry : MeetingParam.values())
            {
                byCode.put(enumEntry.code, enumEntry);
            }
        }

        /**
         * Unknown ints return MeetingParam_Unknown rather than null. A signed id must be masked
         * with 0xff first: fromCode(128) gives MeetingParam_CustomGUID, but fromCode(-128) finds
         * nothing and returns Unknown.
         */
        public static MeetingParam fromCode(int code)
        {
            MeetingParam s = byCode.get(code);
            if(s == null)
                s = MeetingParam.MeetingParam_Unknown;

            return s;
        }
    }

    /**
     * Ids run contiguously from 0xc8 to 0xe6, and all of them are negative as bytes.
     */
    public enum InstantSupportParam implements Command3.ParamKey
    {
        InstantSupportID(0xc8),
        Password(0xc9),
        GroupID(0xca),
        WaitingMessage(0xcb),
        EndCustomerName(0xcc),
        EndCustomerEmail(0xcd),
        Description(0xce),
        CustomAPI(0xcf),
        Custom1(0xd0),
        Custom2(0xd1),
        Custom3(0xd2),
        Custom4(0xd3),
        Custom5(0xd4),
        Custom6(0xd5),
        Custom7(0xd6),
        Custom8(0xd7),
        Custom9(0xd8),
        Custom10(0xd9),
        AssignedAccountID(0xda),
        ClientIDSupporter(0xdb),
        ClientIDCustomer(0xdc),
        PasswordVerifier(0xdd),
        Salt(0xde),
        State(0xdf),
        CreatedAt(0xe0),
        ValidUntil(0xe1),
        AssignedAt(0xe2),
        ClosedAt(0xe3),
        CreatorAccountID(0xe4),
        CreatorCompanyID(0xe5),
        EncryptedPassword(0xe6);
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        InstantSupportParam(int code) {
            this.code = (byte)code;
        }
    }

    /**
     * Each value is a single bit, with Undefined as 0, so a set of fields is the OR of their
     * flags: ISField_Password | ISField_State = 0x0801. The two highest flags, 0x10000 and
     * 0x20000, do not fit in 16 bits, so a mask of fields must be kept in an int or wider.
     */
    public enum InstantSupportField
    {
        ISField_Undefined(0x0000),
        ISField_Password(0x0001),
        ISField_Group(0x0002),
        ISField_WaitingMessage(0x0004),
        ISField_EndCustomerName(0x0008),
        ISField_EndCustomerEmail(0x0010),
        ISField_Description(0x0020),
        ISField_CustomAPI(0x0040),
        ISField_Custom(0x0080),
        ISField_AssignedAccountID(0x0100),
        ISField_ClientIDSupporter(0x0200),
        ISField_ClientIDCustomer(0x0400),
        ISField_State(0x0800),
        ISField_CreatedAt(0x1000),
        ISField_ValidUntil(0x2000),
        ISField_AssignedAt(0x4000),
        ISField_ClosedAt(0x8000),
        ISField_CreatorAccountID(0x10000),
        ISField_CreatorCompanyID(0x20000);
        private int flag;
        InstantSupportField(int flag){
            this.flag = flag;
        }
        public int getFlag(){
            return flag;
        }
    }

    /**
     * Plain values 0 to 2 rather than bits; 3 has no constant.
     */
    public enum InstantSupportFilter
    {
        ISFilter_Undefined(0),
        ISFilter_Open(1),
        ISFilter_Closed(2);
        private int value;
        InstantSupportFilter(int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }

    /**
     * Ids run from 0x00 to 0x09, all below 128, so getId never returns a negative byte here.
     */
    public enum SessionInfoParam implements Command3.ParamKey
    {
        Unknown(0x00),
        ParticipantSessionGuid(0x01),
        AccountID(0x02),
        CompanyID(0x03),
        ClientID1(0x04),
        ClientID2(0x05),
        Type(0x06),
        StartTime(0x07),
        StopTime(0x08),
        AdditionalClientData(0x09);
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        SessionInfoParam(int code) {
            this.code = (byte)code;
        }
    }

    public enum PhoneConferenceType implements ListenerHolder.Listener
    {
        PhoneConference_None(0x00),
        PhoneConference_TeamViewer(0x01),
        PhoneConference_Custom(0x02),
        PhoneConference_FirstInvalid(0x03);
        private final int value;
        public int getValue() { return value; }
        PhoneConferenceType(int value) { this.value = value;}

        private static Map<Integer, PhoneConferenceType> valueMap = new HashMap<>();
        static
        {
            for(PhoneConferenceType s : values())
            {
                valueMap.put(s.getValue(), s);
            }
        }

        /**
         * Any int without a constant falls back to PhoneConference_None. For example, 3 returns
         * PhoneConference_FirstInvalid because that constant is in the map, while 4 or -1 return
         * None.
         */
        public static PhoneConferenceType fromValue(int value)
        {
            PhoneConferenceType s = valueMap.get(value);
            if(s == null)
                s = PhoneConference_None;

            return s;
        }
    }

    /**
     * Masking turns the signed byte into 0 to 255, so every byte indexes the table without error;
     * for example, (byte)142, which is -114, reads slot 142 and returns InstantSupportDeleted.
     */
    public static MeetingParams fromCode(byte code) { return commandsByCode[code & 0xff]; }
    static
    {
        // Prefilling makes unassigned codes decode to AccountCmdEmpty instead of null; the second
        // loop then overwrites each assigned slot.
        for (int i = 0; i < 256; i++) commandsByCode[i] = AccountCmdEmpty;
        for (MeetingParams cmd : MeetingParams.values()) commandsByCode[cmd.getCode() & 0xff] = cmd;
    }

    /**
     * Ids run densely from 0x00 to 0x71 and then from 0xC8 to 0xD4. BCmdCommandNumber is added
     * after them, with an id taken from Command3.ParamId.CommandNumber.
     */
    public enum ParameterKey implements Command3.ParamKey
    {
        Undefined(0x00),
        ResponseToCommandNr(0x01),
        Status(0x02),
        MessageNumber(0x03),
        Login(0x04),
        Password(0x05),
        AccountID(0x06),
        BuddyDyngateID(0x07),
        BuddyLogin(0x08),
        Alias(0x09),
        GroupName(0x0A),
        ResponseString1(0x0B),
        ResponseString2(0x0C),
        ResponseString3(0x0D),
        MessageText(0x0E),
        UpdateBuddyList(0x0F),
        AccountDyngateID(0x10),
        GroupID(0x11),
        BuddyID(0x12),
        Buddy(0x13),
        Group(0x14),
        Machine(0x15),
        SessionID(0x16),
        Email(0x17),
        BuddyAccountID(0x18),
        BuddyState(0x19),
        BuddySessionID(0x1A),
        SmartAccessRightsOutgoing(0x1B),
        SmartAccessRightsIncoming(0x1C),
        Token(0x1D),
        LicenseTypeForAccount(0x1E),
        LicenseExpiresAt(0x1F),
        LicenseNoToActivate(0x20),
        DisplayName(0x21),
        Version(0x22),
        BuddyPassword(0x23),
        Note(0x24),
        AccountBlacklist(0x25),
        AccountOptions(0x26),
        AccountOnlineState(0x27),
        SupportedFeatures(0x28),
        AddLoginToBlacklist(0x29),
        RemoveLoginFromBlacklist(0x2A),
        SessionKey(0x2B),
        CountBuddies(0x2C),
        ClientType(0x2D),
        NewsletterSubscription(0x2E),
        SupportsExtendedValidation(0x2F),
        V6LicenseTypeForAccount(0x30),
        V6AddOnChannelsForAccount(0x31),
        HadConnection(0x32),
        ClearMachineBlacklist(0x33),
        AccountType(0x34),
        TemporaryPartnerForAccountID(0x35),
        Language(0x36),
        IsSixMonthLicense(0x37),
        ListMeetingData(0x38),
        RemoteResolution(0x39),
        ScalingMode(0x3A),
        ScalingFactor(0x3B),
        Fullscreen(0x3C),
        Quality(0x3D),
        Monitor(0x3E),
        Authentification(0x3F),
        RemoteInput(0x40),
        GroupExpanded(0x41),
        ExpandedGroupsVector(0x42),
        CollapsedGroupsVector(0x43),
        RemoteResolution_X(0x44),
        RemoteResolution_Y(0x45),
        SelectedMonitor(0x46),
        AccountCreatedFrom(0x47),
        NotificationList(0x48),
        NewNotificationsMessage(0x49),
        AccountParam_SelectNewBuddy(0x4A),
        SharedAccountIDs(0x4B),
        SharedAccountPermissions(0x4C),
        SharedAccountVerified(0x4D),
        SharedAccountNames(0x4E),
        IsSharedGroup(0x4F),
        GroupIsOwned(0x50),
        SharedFields(0x51),
        GroupOwnerName(0x52),
        CompanyName(0x53),
        CompanyRights(0x54),
        CompanyAccountLoginName(0x55),
        CompanyAccountActiveState(0x56),
        AddToAccountBlacklist(0x57),
        AccountVersion(0x58),
        GroupKey(0x59),
        SecretKey(0x5A),
        PublicKey(0x5B),
        SharedGroupKeys(0x5C),
        SessionSecret(0x5D),
        UpdateSharedBuddyList(0x5E),
        CompanyId(0x5F),
        ShelteredKey(0x60),
        Salt(0x61),
        PasswordToken(0x62),
        PasswordVerifier(0x63),
        TokenID(0x64),
        TokenSecret(0x65),
        BuddyUpgraded(0x66),
        ConnectionAccess(0x67),
        AccountFeatures(0x68),
        CompanyAdminList(0x69),
        EmailIsValidated(0x6A),
        JoinCompanyState(0x6B),
        UnvalidatedEmail(0x6C),
        CompanySessionID(0x6D),
        AccountCreatedFromOS(0x6E),
        GroupOwner(0x6F),
        GroupOwnerCompany(0x70),
        SupportedFeatures2(0x71),

        LoginChallenge(0xC8),
        LoginStep(0xC9),
        LoginAccountFeatures(0xCA),
        CompanyTrialUntil(0xCB),
        LicenseFeatures(0xCC),
        LicenseVersion(0xCD),
        RecognitionFeatureIP(0xCE),
        LicenseDisplayName(0xCF),
        LoginLightOnlineEvents(0xD0),
        MonitoringLicenseSlots(0xD1),
        MonitoringActiveSlots(0xD2),
        MonitoringTrialUntil(0xD3),

        TFA_Code(0xD4),

        BCmdCommandNumber(Command3.ParamId.CommandNumber.getId());
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        ParameterKey(int code) {
            this.code = (byte)code;
        }

        /**
         * Same 256-slot scheme as commandsByCode, defaulting to Undefined.
         */
        private static final ParameterKey[] byCode = new ParameterKey[256];
        static
        {
            for (int i = 0; i < 256; i++) byCode[i] = Undefined;
            // Filled in declaration order, so if two constants share an id, the later one owns the
            // slot; BCmdCommandNumber is declared last and would replace any earlier constant with
            // the same id.
            for (ParameterKey e : ParameterKey.values()) byCode[e.getId() & 0xff] = e;
        }

        /**
         * Every byte yields a constant; for example, 0x80 has none here and returns Undefined.
         */
        public static ParameterKey fromCode(byte code) { return byCode[code & 0xff]; }
    }

    /**
     * Ids run from 0x01 to 0x06, with no constant for 0.
     */
    public enum ActionResultParam implements Command3.ParamKey
    {
        ActionID(0x01),
        Error(0x02),
        Result(0x03),
        Duration(0x04),
        ConnType1(0x05),
        ConnType2(0x06);
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        ActionResultParam(int code) {
            this.code = (byte)code;
        }
    }

    /**
     * Ids run from 0x01 to 0x04, with no constant for 0.
     */
    public enum RoutingHeaderParam implements Command3.ParamKey
    {
        Type(0x01),
        TargetID(0x02),
        SenderID(0x03),
        Hops(0x04);
        private final byte code;
        @Override
        public byte getId() {
            return code;
        }

        RoutingHeaderParam(int code) {
            this.code = (byte)code;
        }
    }
}
