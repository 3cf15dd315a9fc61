/*
 * Runs the meeting-authentication exchange with the router over the connection of one command
 * handler. Incoming packets are decoded into meeting-authentication commands and dispatched by
 * type. A router challenge is answered with a password hash chained through three PBKDF2
 * derivations. A successful result must carry a signed, encrypted session key, whose cipher is
 * then installed on the command handler. Meeting updates and conference info are passed on as
 * event-bus events. A failed-attempt counter kept across challenges decides whether a challenge is
 * answered automatically, through a password dialog, or by disconnecting.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.encryption.AesOfbCipher;
import com.ixnevan.teamviewerlib.encryption.PBKDF2;

import java.nio.ByteBuffer;

public class CmdHandlerMeetingAuthentication {

    /**
     * Owning command handler; it supplies the session id, session info and packet size limit, and
     * performs sending, closing, encryption setup and session joining.
     */
    final CommandHandler m_CommandHandler;
    /**
     * Counts router challenges handled so far and is never reset here. At 0 the challenge is
     * answered automatically, at 1 to 4 the user is prompted, and from 5 on the connection is
     * closed.
     */
    private int failedAttempts = 0;
    /**
     * Kept as a field, so bytes added for one packet stay with the same decoder for every later
     * parse call.
     */
    private final CommandDecoder commandReader = new CommandDecoder();


    public CmdHandlerMeetingAuthentication(CommandHandler commandHandler) {
        Logging.info("CmdHandlerMeetingAuthentication", "create auth class");
        m_CommandHandler = commandHandler;
    }



    /**
     * Appends the packet payload to the decoder and dispatches each command it yields until parse
     * returns null. A CommandException ends the loop and is only logged, so no further commands
     * from that call are dispatched.
     */
    public void processDirectedCommands(IncomingPacket packet) {
        try {
            ByteMessage msg = new ByteMessage(packet);
            this.commandReader.addData(ByteBuffer.wrap(msg.data));
            MeetingAuthenticateCommand command;
            while ((command = (MeetingAuthenticateCommand) this.commandReader.parse(new MeetingAuthenticateCommand.CommandFactory())) != null) {
                this.dispatchCommand(command);
            }
        } catch (Command2.CommandException e) {
            Logging.error("CmdHandlerMeetingAuthentication", "error parsing directed command:" + e.getMessage());
        }
    }


    /**
     * Serializes the command and hands it to the router as a single ByteMessage.
     */
    public void sendCommand(Command3 command) {
        byte[] buffer = command.toBytes();
        // The assert is checked only when the JVM runs with assertions enabled. Otherwise an
        // oversized buffer goes to sendToRouter unchecked.
        assert buffer.length < this.m_CommandHandler.getMaxPacketSize();
        ByteMessage msg = new ByteMessage(buffer);
        m_CommandHandler.sendToRouter(msg);
    }


    /**
     * Routes a parsed command by its type. RequestAuthentication is only logged, and unlisted
     * types are ignored.
     */
    protected final void dispatchCommand(MeetingAuthenticateCommand command) {
        switch(command.initCommandType()) {
            case RequestAuthentication:
                Logging.info("CmdHandlerMeetingAuthentication", "Authentication - Request Authentication");
                break;
            case AuthenticationResult:
                Logging.info("CmdHandlerMeetingAuthentication", "Authentication - Authentication Result");
                processAuthenticationResult(command);
                break;
            case AuthenticationUpdateMeeting:
                // Defaults to false when the WaitForUnlock field is absent, i.e. its length is 0.
                boolean waitForUnlock = false;
                Command3.BoolParam param = command.getBool(ConferenceMessage.UpdateFieldKey.WaitForUnlock);
                if (param.length > 0) {
                    waitForUnlock = param.value;
                }

                Command3.BytesParam paramBytes = command.getBytes(ConferenceMessage.UpdateFieldKey.UpdateMeeting_Data);
                // The update event and the connection event fire only when meeting data is
                // present. An update without data does nothing beyond reading the flag.
                if (paramBytes.length > 0) {
                    EventData eventData = new EventData();
                    eventData.setByteArray(EventKeys.EP_MEETING_LOGIN_STATE, paramBytes.value);
                    eventData.setBool(EventKeys.EP_MEETING_LOGIN_WAITFORUNLOCK, waitForUnlock);
                    EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_MEETING_MEETING_INFO_UPDATE_RECEIVED, eventData);
                    Logging.info("CmdHandlerMeetingAuthentication", "Authentication - UpdateMeeting");
                    SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.ACTION_RECEIVED_MEETING_DATA);
                }
                break;
            case RouterAuthentication:
                Logging.info("CmdHandlerMeetingAuthentication", "Authentication - Router Authentication");
                // Raised before the challenge is handled, so it fires even when the attempt limit
                // then closes the connection.
                SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.ACTION_PROCESS_MEETING_DATA);
                this.processRouterAuthentication(command);
                break;
            case ConferenceInfo:
                // The conference-data event is fired inside processConferenceInfo before this
                // connection event is raised.
                processConferenceInfo(command);
                Logging.info("CmdHandlerMeetingAuthentication", "Authentication - received conference data");
                SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.ACTION_RECEIVED_MEETING_CONFERENCE_DATA);
                break;
            default:
                break;
        }

    }


    /**
     * Answers one router challenge, choosing the path by how many challenges came before it.
     */
    private void processRouterAuthentication(MeetingAuthenticateCommand command) {
        int challenge = command.getInt(ConferenceMessage.ChallengeFieldKey.Challenge).value;
        Logging.info("CmdHandlerMeetingAuthentication", "processRouterAuthentication challenge=" + challenge);
        // On the first challenge, the name from the stored connection request is sent as the
        // password without asking the user. If the session properties are null, nothing is sent,
        // yet the counter still increments below.
        if (this.failedAttempts == 0) {
            BaseSession sp = SessionManager.getInstance().getSessionProperties();
            if (sp != null) {
                this.sendRouterAuthenticationResponse(sp.connectionRequest.name, challenge);
            } else {
                Logging.error("CmdHandlerMeetingAuthentication", "processRouterAuthentication: sp is null");
            }

        } else if (this.failedAttempts >= 5) {
            Logging.error("CmdHandlerMeetingAuthentication", "processRouterAuthentication(): too many failed auth attemts, disconnecting");
            WaitDialog waitDialog = DialogManager.getWaitDialog();
            if (waitDialog != null) {
                waitDialog.setBusy(false);
            }
            SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.AUTH_DENIED_AUTHENTIFICATION_MEETING);
            this.m_CommandHandler.close();
            return;
        } else {
            WaitDialog waitDialog = DialogManager.getWaitDialog();
            // The callback holds this handler and the challenge, and both objects share the same
            // wait dialog. If no wait dialog exists, nothing is shown or sent for this challenge,
            // but the counter still increments.
            PasswordDialogCallback callback = new PasswordDialogCallback(this, challenge, waitDialog);
            WrongPasswordCancelListener listener = new WrongPasswordCancelListener(this, waitDialog);
            if (waitDialog != null) {
                waitDialog.show(callback, listener);
                waitDialog.setBusy(true);
            }
        }
        ++this.failedAttempts;
    }

    /**
     * Builds the response as PBKDF2 of (PBKDF2 of (PBKDF2 of the UTF-16LE password with
     * retryCount2) with the client id) with the challenge. Any stage returning null aborts with
     * only a log entry and sends nothing. It works only when the session info is a
     * MeetingConnection.
     */
    final void sendRouterAuthenticationResponse(String password, int challenge) {
        ClientInfo cliInf = ClientInfo.getInstance();
        // Fixing the encoding to UTF-16LE keeps the first derivation's input independent of the
        // platform charset.
        byte[] passwordUtf16LeByteArray = ByteEncoder.encodeUtf16Le(password);
        if (m_CommandHandler.getSessionInfo() instanceof MeetingConnection) {
            MeetingConnection sp = (MeetingConnection)m_CommandHandler.getSessionInfo();
            byte[] passwordHash = PBKDF2.deriveDefaultKey(passwordUtf16LeByteArray, sp.retryCount2);
            if (passwordHash == null) {
                Logging.error("CmdHandlerMeetingAuthentication", "hash1 is null!");
                return;
            }

            passwordHash = PBKDF2.deriveDefaultKey(passwordHash, cliInf.getClientId());
            if (passwordHash == null) {
                Logging.error("CmdHandlerMeetingAuthentication", "hash2 is null!");
                return;
            }

            passwordHash = PBKDF2.deriveDefaultKey(passwordHash, challenge);
            if (passwordHash == null) {
                Logging.error("CmdHandlerMeetingAuthentication", "hash3 is null!");
                return;
            }

            Logging.info("CmdHandlerMeetingAuthentication", "sendRouterAuthenticationResponse");
            MeetingAuthenticateCommand answer = new MeetingAuthenticateCommand(ConferenceMessage.RouterAuthenticationResponse);
            answer.setBytes(ConferenceMessage.RouterFieldKey.Response, passwordHash);
            // The access key field is added only when errorCode2 is non-zero.
            if (sp.errorCode2 != 0) {
                answer.setInt(ConferenceMessage.RouterFieldKey.AccessKey, sp.errorCode2);
            }

            // Compatibility flags are always sent as the constant 2.
            answer.setInt(ConferenceMessage.RouterFieldKey.CompatibilityFlags, 2);
            answer.setInt(ConferenceMessage.RouterFieldKey.OwnPID, SessionManager.sessionId.getDyngateId());
            // The host name comes from the SessionManager session properties, not from sp. The
            // display-name field is omitted when it is null or empty.
            String hostName = SessionManager.getInstance().getSessionProperties().host;
            if (!ByteEncoder.isNullOrEmpty(hostName)) {
                answer.setNullTerminatedString(ConferenceMessage.RouterFieldKey.OwnDisplayName, hostName);
            }

            this.sendCommand(answer);
        } else {
            Logging.error("CmdHandlerMeetingAuthentication", "sendRouterAuthenticationResponse(): !m_SessionProperties instanceof MeetingProperties");
        }

    }

    /**
     * Reads the result status. A missing status stays AuthState_Unknown and is handled like any
     * other non-success. On success, the version, presenter id and session key fields are optional
     * and keep their zero or null defaults when absent. Every check that follows must pass: a
     * non-empty key, a parsed key, key version 1, a fetched and parsed signature key, and
     * decrypt-and-verify. Any failure raises the cancel event and closes the handler.
     */
    protected final void processAuthenticationResult(MeetingAuthenticateCommand command) {
        Logging.info("CmdHandlerMeetingAuthentication", "AuthenticationResult");
        ConferenceMessage.AuthState authState = ConferenceMessage.AuthState.AuthState_Unknown;
        int licenseType = 0;
        int majorVersion = 0;
        int minorVersion = 0;
        int presenterId = 0;
        byte[] sessionKey = null;
        Command3.IntParam param = command.getInt(ConferenceMessage.ResultFieldKey.Result_Status);
        if (param.length > 0) {
            authState = ConferenceMessage.AuthState.fromId(param.value);
        }

        if (authState == ConferenceMessage.AuthState.AuthState_Successful) {
            param = command.getInt(ConferenceMessage.ResultFieldKey.Result_MajorVersion);
            if (param.length > 0) {
                majorVersion = param.value;
            }

            param = command.getInt(ConferenceMessage.ResultFieldKey.Result_MinorVersion);
            if (param.length > 0) {
                minorVersion = param.value;
            }

            param = command.getInt(ConferenceMessage.ResultFieldKey.Result_PresenterID);
            if (param.length > 0) {
                presenterId = param.value;
            }

            Command3.BytesParam param1 = command.getBytes(ConferenceMessage.ResultFieldKey.Result_SessionKey);
            if (param1.length > 0) {
                sessionKey = param1.value;
            }

            Logging.info("CmdHandlerMeetingAuthentication", "auth result: partner version: " + majorVersion + " " + minorVersion);
            BaseSession sp = SessionManager.getInstance().getSessionProperties();
            // Read without a length check. The value is stored in sp.lastError and otherwise only
            // picks the wording of the debug log.
            licenseType = command.getInt(ConferenceMessage.ResultFieldKey.Result_LicenseType).value;
            sp.lastError = licenseType;
            boolean isVdLicense = LicenseManager.isSpecialLicense(licenseType);
            Logging.debug("CmdHandlerMeetingAuthentication", "License for this meeting is " + (isVdLicense ? "commercial" : "free"));
            if (sessionKey != null && sessionKey.length > 0) {
                // Parsing alone sets the key state. The state is checked again after
                // decryptAndVerify, because that call can change it.
                SignedAndCryptedSessionKey key = SignedAndCryptedSessionKey.fromBinaryData(sessionKey);
                if (key.getState() == SignedAndCryptedSessionKey.SessionKeyState.Success) {
                    if (key.getVersion() == 1) {
                        MasterConnector masterConnection = new MasterConnector();
                        // The presenter's signature key is looked up by presenter id, which is 0
                        // when the result carried no presenter id.
                        byte[] publicKeyData = masterConnection.getSignatureKey(presenterId);
                        if (publicKeyData == null) {
                            SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.CANCEL_AUTHENTIFICATION_MEETING);
                            Logging.error("CmdHandlerMeetingAuthentication", "processMeetingAuthenticationResult: get signature key failed!");
                            this.m_CommandHandler.close();
                            return;
                        }

                        RsaKey key1 = RsaKey.fromPublicKeyData(publicKeyData);
                        if (key1 == null) {
                            SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.CANCEL_AUTHENTIFICATION_MEETING);
                            Logging.error("CmdHandlerMeetingAuthentication", "processMeetingAuthenticationResult: parse signature key failed!");
                            this.m_CommandHandler.close();
                            return;
                        }

                        ClientInfo clientInfo = ClientInfo.getInstance();
                        // Verification binds the key to both the presenter id and this client's
                        // id.
                        key.decryptAndVerify(key1, presenterId, clientInfo.getClientId());
                        if (key.getState() != SignedAndCryptedSessionKey.SessionKeyState.Success) {
                            SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.CANCEL_AUTHENTIFICATION_MEETING);
                            Logging.error("CmdHandlerMeetingAuthentication", "processMeetingAuthenticationResult: DecryptAndCheckV1 state=" + key.getState());
                            this.m_CommandHandler.close();
                            return;
                        }

                        AesOfbCipher encryption = key.getCipher();
                        if (encryption == null) {
                            SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.CANCEL_AUTHENTIFICATION_MEETING);
                            Logging.error("CmdHandlerMeetingAuthentication", "processMeetingAuthenticationResult: get encryption failed!");
                            this.m_CommandHandler.close();
                            return;
                        }

                        // The cipher is installed before joinSession and before the state becomes
                        // MEETING_AUTHENTICATED. The success event is raised only after all three
                        // steps.
                        this.m_CommandHandler.setEncryption(encryption);
                        this.m_CommandHandler.joinSession();
                        this.m_CommandHandler.setProtocolState(CommandHandler.ProtocolState.MEETING_AUTHENTICATED);
                        SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.SUCCESS_AUTHENTIFICATION_MEETING);
                    } else {
                        SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.CANCEL_AUTHENTIFICATION_MEETING);
                        Logging.error("CmdHandlerMeetingAuthentication", "processMeetingAuthenticationResult: unknown key version=" + key.getVersion());
                        this.m_CommandHandler.close();
                    }
                } else {
                    SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.CANCEL_AUTHENTIFICATION_MEETING);
                    Logging.error("CmdHandlerMeetingAuthentication", "processMeetingAuthenticationResult: parse session key failed, state=" + key.getState());
                    this.m_CommandHandler.close();
                }
            } else {
                SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.CANCEL_AUTHENTIFICATION_MEETING);
                Logging.error("CmdHandlerMeetingAuthentication", "processMeetingAuthenticationResult: sessionKey empty!");
                this.m_CommandHandler.close();
            }
        } else {
            // A non-successful result only raises the cancel event. Unlike the failure paths
            // above, the handler is not closed here.
            Logging.info("CmdHandlerMeetingAuthentication", "auth canceled");
            SessionManager.getInstance().handleConnectionEvent(this.m_CommandHandler.sessionId, ConnectionEvents.ConnectionEvent.CANCEL_AUTHENTIFICATION_MEETING);
        }

    }

    /**
     * Reads each conference field, falling back to PhoneConference_None, an empty byte array or an
     * empty string when the field is absent. Every event key is therefore set, and no null value
     * is put into the event data before it is fired.
     */
    private void processConferenceInfo(MeetingAuthenticateCommand command) {
        MeetingParams.PhoneConferenceType phoneConferenceType = MeetingParams.PhoneConferenceType.PhoneConference_None;
        byte[] phoneNumbers = new byte[0];
        String conferencePin = "";
        String customText = "";
        String userPin = "";
        Command3.BytesParam param = command.getBytes(ConferenceMessage.ConferenceInfoFieldKey.ConferenceInfo_PhoneNumbers);
        if (param.length > 0) {
            phoneNumbers = param.value;
        }

        Command3.IntParam param2 = command.getInt(ConferenceMessage.ConferenceInfoFieldKey.ConferenceInfo_Selection);
        if (param2.length > 0) {
            // Only read when the selection field is present; otherwise the None type is kept.
            phoneConferenceType = MeetingParams.PhoneConferenceType.fromValue(param2.value);
        }

        Command3.StringParam param3 = command.getNullTerminatedString(ConferenceMessage.ConferenceInfoFieldKey.ConferenceInfo_ConferencePIN);
        if (param3.length > 0) {
            conferencePin = param3.value;
        }

        param3 = command.getNullTerminatedString(ConferenceMessage.ConferenceInfoFieldKey.ConferenceInfo_CustomText);
        if (param3.length > 0) {
            customText = param3.value;
        }

        param3 = command.getNullTerminatedString(ConferenceMessage.ConferenceInfoFieldKey.ConferenceInfo_UserPIN);
        if (param3.length > 0) {
            userPin = param3.value;
        }

        Logging.info("CmdHandlerMeetingAuthentication", "conference data received");

        EventData eventData = new EventData();
        eventData.setEnumValue(EventKeys.EP_MEETING_CONFERENCE_DISPLAY_MODE, phoneConferenceType);
        eventData.setString(EventKeys.EP_MEETING_CONFERENCE_CONFERENCE_PIN, conferencePin);
        eventData.setString(EventKeys.EP_MEETING_CONFERENCE_CUSTOM_TEXT, customText);
        eventData.setString(EventKeys.EP_MEETING_CONFERENCE_USER_PIN, userPin);
        eventData.setByteArray(EventKeys.EP_MEETING_CONFERENCE_PHONE_LIST, phoneNumbers);

        EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_MEETING_MEETING_CONFERENCE_DATA_RECEIVED, eventData);
    }
}
