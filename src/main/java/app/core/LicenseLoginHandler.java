/*
 * Runs the license part of the login negotiation. prepareCommand adds the local extra license
 * features and the server connection type to an outgoing command. handleAuthResponse checks the
 * partner's reply in a fixed order: it stores license features, alias and buddy name, and it
 * requires a remote-control or remote-support connection type, remote support as the preferred
 * mode, and license bit 0x10000. The first failed check goes to showLoginError, which sends the
 * partner a message and a denial and reports a session event. If every check passes, it records
 * meeting-command support and calls onLicenseAccepted.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public abstract class LicenseLoginHandler extends NegotiationHelper {
    protected final BaseSession session;

    LicenseLoginHandler(CommandHandler client, BaseSession session) {
        super(client);
        this.session = session;
    }

    @Override
    protected DecodedCommand prepareCommand(DecodedCommand dc) {
        // Zero means no extra features, and then the field is left out of the command entirely.
        int license_features = LicenseManager.getInstance().getExtraFeatures();

        if (license_features != 0)
            dc.setInt(TVCommandType.ConnectionInfoField.LicenseFeatures, license_features);

        dc.setInt(TVCommandType.ConnectionInfoField.ServerConnType, session.connectionType.getCode());

        return dc;
    }

    @Override
    protected void handleAuthResponse(DecodedCommand dc) {
        Command3.IntParam prod_code;
        Command3.StringParam alias;
        Command3.IntParam conn_type;
        Command3.StringParam buddy_name;
        Command3.IntParam buddy_pref_mode;

        // A missing field leaves the stored features unchanged; the bit test further down still
        // reads prod_code.value.
        prod_code = dc.getInt(TVCommandType.ConnectionInfoField.LicenseFeatures);
        if (prod_code.length > 0)
            LicenseManager.getInstance().setExtraFeatures(prod_code.value);

        alias = dc.getNullTerminatedString(TVCommandType.ConnectionInfoField.DisplayName);
        if (alias.length > 0)
            session.alias = alias.value;

        conn_type = dc.getInt(TVCommandType.ConnectionInfoField.ConnType);
        // A length of zero or less means the field was absent, which is rejected just like an
        // unsupported type value.
        if ((conn_type.length <= 0) ||
                (conn_type.value != ProtocolTypes.SessionType.RemoteControl.getCode() &&
                        conn_type.value != ProtocolTypes.SessionType.RemoteSupport.getCode())) {
            Logging.error("Login", "invalid connection type: " + conn_type.value);
            showLoginError(HandshakeMessage.None,
                    AppResources.Strings.errorMessage_UNSUPPORTED_CONNECTION_TYPE,
                    ConnectionErrorType.ConnectionModeNotSupported,
                    ConnectionEvents.ConnectionEvent.ERROR_UNSUPPORTED_CONNECTION_TYPE);
            return;
        }

        buddy_name = dc.getNullTerminatedString(TVCommandType.ConnectionInfoField.BuddyName);
        if (buddy_name.length > 0)
            SessionManager.getInstance().getSessionProperties().displayName = buddy_name.value;

        buddy_pref_mode = dc.getInt(TVCommandType.ConnectionInfoField.PreferredConnectionMode);
        // The partner must send a preferred mode and it must equal the remote-support code;
        // otherwise the partner is treated as version-incompatible.
        if ((buddy_pref_mode.length <= 0) ||
                (buddy_pref_mode.value != ProtocolTypes.SessionType.RemoteSupport.getCode())) {
            Logging.error("Login", "preferred connection mode is missing or not RS");
            showLoginError(HandshakeMessage.IncompatibleVersion_Update,
                    AppResources.Strings.errorMessage_PARTNER_NEW_MAJOR_VERSION,
                    ConnectionErrorType.VersionIncompatible,
                    ConnectionEvents.ConnectionEvent.ERROR_UNSUPPORTED_CONNECTION_TYPE);
            return;
        }

        // license feature bit required for this connection
        if ((prod_code.value & 0x10000) == 0) {
            Logging.error("Login", "required license is missing!");
            showLoginError(HandshakeMessage.LicenseRequired,
                    AppResources.Strings.IDS_STATUS_MOBILE_LICENSE_REQUIRED,
                    ConnectionErrorType.LicenseRequired,
                    ConnectionEvents.ConnectionEvent.ERROR_LICENSE_MISSING);
            return;
        }

        Command3.BoolParam can_meeting_cmds = dc.getBool(TVCommandType.ConnectionInfoField.CanMeetingCommands);
        // When the partner omits the field, meeting commands are treated as unsupported.
        boolean bCanMeetingCommands = can_meeting_cmds.length > 0 ? can_meeting_cmds.value : false;

        client.setPartnerCanMeetings(bCanMeetingCommands);

        // Reached only after every check above has passed.
        onLicenseAccepted();

        return;
    }

    protected void onLicenseAccepted() {
        // may be overridden by subclasses
    }

    /**
     * Order of effects: the message command goes to the partner first, then the authentication
     * denial, then the event for the current session id.
     */
    protected void showLoginError(HandshakeMessage msg_code, int string_res_id, ConnectionErrorType event_type, ConnectionEvents.ConnectionEvent notification_type) {
        // show error message
        sendMessage(msg_code, string_res_id);
        // report denied authentication
        onEvent(event_type);
        SessionManager proto_ver = SessionManager.getInstance();
        proto_ver.handleConnectionEvent(proto_ver.getSessionId(), notification_type);
    }

    private void sendMessage(HandshakeMessage code, int str_id) {
        DecodedCommand msg_cmd = new DecodedCommand(TVCommandType.TVCmdShowMessage);

        msg_cmd.setInt(TVCommandType.MessageField.MessageNumber, code.getCode());
        msg_cmd.setNullTerminatedString(TVCommandType.MessageField.MessageText, TVApplication.getInstance().getString(str_id));

        client.sendCommand(msg_cmd);
    }

    private void onEvent(ConnectionErrorType err_type) {
        // The denial is a TVCmdAuthenticate command whose IncomingDenied field carries the error
        // type's code.
        DecodedCommand ac = new DecodedCommand(TVCommandType.TVCmdAuthenticate);

        ac.setInt(TVCommandType.AuthField.IncomingDenied, err_type.getCode());

        client.sendCommand(ac);
    }

    /**
     * Uses the same command type as the denial, but sets the Authenticated field to the given
     * flags instead.
     */
    protected void sendAuthenticated(int flags) {
        DecodedCommand ac = new DecodedCommand(TVCommandType.TVCmdAuthenticate);

        ac.setInt(TVCommandType.AuthField.Authenticated, flags);

        client.sendCommand(ac);
    }
}
