/*
 * Conference message types with byte codes 1 to 11 and a reverse lookup from code to constant.
 * Nested enums define the parameter keys, all with byte ids from 100, plus the router directions
 * and the authentication states.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public enum ConferenceMessage
{
    RequestAuthentication           (1),
    AuthenticationResult            (2),
    AuthenticationUpdateMeeting     (3),
    RouterAuthentication            (4),
    RouterAuthenticationResponse    (5),
    ChangeConferenceState           (6),
    ConferenceInfo                  (7),
    EndRoutingSessionDelayed        (8),
    RouterBandwidthResults          (9),
    TVConsole_LogSession_Request    (10),
    TVConsole_LogSession_Response   (11);

    private final byte code;

    ConferenceMessage(int code)
    {
        this.code = (byte)code;
    }

    public byte getCode()
    {
        return code;
    }

    /**
     * Sized at constant count plus one, 12 slots, so codes 1 to 11 index directly; slot 0 has no
     * constant.
     */
    private static final ConferenceMessage[] codeLookup = new ConferenceMessage[ConferenceMessage.values().length + 1];
    static
    {
        // Runs during class initialization. Every code must be unique and below the array length,
        // or a later constant overwrites an earlier one or an index error breaks class loading.
        for ( ConferenceMessage w : ConferenceMessage.values() )
            codeLookup [w.getCode()] = w;
    }

    /**
     * Codes that are negative or 12 and above fall back to RequestAuthentication. For example, 11
     * gives TVConsole_LogSession_Response and 12 gives RequestAuthentication.
     */
    public static ConferenceMessage fromCode(byte code)
    {
        if (code < 0 || code >= codeLookup.length)
            return RequestAuthentication;
        else
            return codeLookup[code];
    }


    public enum RouterDirection
    {
        Invalid(0),
        RS_Outgoing(1),
        RS_Incoming(2);

        private final int value;

        /**
         * The value is narrowed to a byte and stored as an int; 0 to 2 pass through unchanged.
         */
        RouterDirection(int value) { this.value = (byte) value; }

        public final int getValue() { return this.value; }
    }

    /**
     * CommandHandler uses these keys for the console-log start request.
     */
    public enum AuthFieldKey implements Command3.ParamKey
    {
        AccountID                   (100),
        CompanyID                   (101),
        Type                        (102),
        ParticipantSessionGuid      (103),
        AdditionalClientData        (104);



        private final byte id;

        AuthFieldKey(int id)
        {
            this.id = (byte)id;
        }

        @Override
        public byte getId() { return this.id; }
    }


    public enum ResultFieldKey implements Command3.ParamKey
    {
        Result_Status                   (100),
        Result_RemoteSession            (101),
        Result_PresenterID              (102),
        Result_SessionKey               (103),
        Result_MajorVersion             (104),
        Result_MinorVersion             (105),
        Result_KeyEncryptionV2          (106),
        Result_MCByRouter               (107),
        Result_LicenseType              (108),
        Result_TimeoutSecs              (109),
        Result_SupportedFeatures        (110),
        Result_CompatibilityFlags       (111);


        private final byte id;

        ResultFieldKey(int id)
        {
            this.id = (byte)id;
        }

        @Override
        public byte getId() { return this.id; }
    }

    public enum ChallengeFieldKey implements Command3.ParamKey
    {
        Challenge                    (100);

        private final byte id;

        ChallengeFieldKey(int id)
        {
            this.id = (byte)id;
        }

        @Override
        public byte getId() { return this.id; }
    }


    public enum AuthState
    {
        AuthState_Unknown(0),
        AuthState_Waiting(1),
        AuthState_Running(2),
        AuthState_Successful(3),
        AuthState_Failed(4),
        AuthState_RequestPresenterAccess(5),
        AuthState_SessionKeyFailed(6),
        AuthState_OrganizerAlreadyInMeeting(7);
        /**
         * The id is stored but not used by fromId, which looks up list position instead.
         */
        private final int id;

        private static final List<AuthState> states = new ArrayList<AuthState>(AuthState.values().length);
        static
        {
            for ( AuthState s : AuthState.values() )
                states .add(s);
        }

        private AuthState(int id)
        {
            this.id = id;
        }

        /**
         * Works because the ids equal the declaration order 0 to 7: fromId(3) gives
         * AuthState_Successful, while -1 or 8 gives AuthState_Unknown. Inserting a constant out of
         * order would shift the mapping.
         */
        public static AuthState fromId(int id)
        {
            if (id < 0 || id >= states.size())
                return AuthState_Unknown;
            else
                return states.get(id);
        }
    }

    public enum UpdateFieldKey implements Command3.ParamKey
    {
        UpdateMeeting_Data(100),
        WaitForUnlock(101);

        private final byte id;

        UpdateFieldKey(int id)
        {
            this.id = (byte)id;
        }

        @Override
        public byte getId() { return this.id; }
    }

    public enum RouterFieldKey implements Command3.ParamKey
    {
        Response                        (100),
        AccessKey                       (101),
        LoginAtDynGateID                (102),
        CompatibilityFlags              (103),
        OwnPID                          (104),
        OwnDisplayName                  (105),
        ParticipantAccountID            (106);

        private final byte id;

        RouterFieldKey(int id)
        {
            this.id = (byte)id;
        }

        @Override
        public byte getId() { return this.id; }
    }

    public enum ConferenceInfoFieldKey implements Command3.ParamKey
    {
        ConferenceInfo_Selection     (100),
        ConferenceInfo_PhoneNumbers  (101),
        ConferenceInfo_ConferencePIN (102),
        ConferenceInfo_CustomText    (103),
        ConferenceInfo_UserPIN       (104);

        private final byte id;

        ConferenceInfoFieldKey(int id)
        {
            this.id = (byte)id;
        }

        @Override
        public byte getId() { return this.id; }
    }
}
