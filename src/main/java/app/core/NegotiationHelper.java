/*
 * Chooses and drives the negotiation step that runs before a session is authenticated. create
 * picks a subclass from the runtime type of the session properties and starts it;
 * startAuthentication attaches a cancel listener to the shared wait dialog and shows that dialog
 * through the onAwait hook. Incoming commands reach onEvent, which routes the five expected
 * command types to hooks that subclasses override; prepareCommand and handleAuthResponse must be
 * supplied by each subclass. Any connection error logs and closes the client.
 * sendInfoBeforeAuthentication builds the information command this side sends before
 * authenticating, and subclasses edit it through prepareCommand.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import app.core.Command3.StringParam;
import app.core.ProtocolTypes.PlatformType;
import app.core.TVCommandType.ConnectionInfoField;
import app.core.TVCommandType.MessageField;
import app.core.TVCommandType.ModeField;

public abstract class NegotiationHelper implements CommandSink {

	/**
	 * Each constant carries an explicit code rather than relying on its ordinal, so fromCode can
	 * map a received integer back to it.
	 */
	public static enum ConnectionErrorType {
		Unknown(0), NoIncomingOrBlocked(1), NoLanConnection(2), BlackListed(3), SmartAccessRejected(4), SmartAccessPresentationRejected(5), TVnotVisible(6), VersionIncompatible(7), HostedMeeting(8), ConnectionModeNotSupported(9), MultipleConnectionsNotSupported(10), LicenseRequired(11);

		private final int value;

		ConnectionErrorType(int value) {
			this.value = value;
		}

		public final int getCode() {
			return value;
		}

		/**
		 * Scans all constants in order; a code with no match, such as 42, yields Unknown rather
		 * than null.
		 */
		public static ConnectionErrorType fromCode(int value) {
			for (ConnectionErrorType code : ConnectionErrorType.values()) {
				if (code.getCode() == value) {
					return code;
				}
			}
			return Unknown;
		}
	}

	public static enum HandshakeMessage {
		None(0), IncompatibleVersion_Update(1), FTNoGUIIsRunning(2), IncomingBlockedMeetingRunning(3), IncompatibleMeetingVersion(4), VideoChat_Blocked(5), LicenseRequired(6), IncomingBlockedRemoteSupportRunning(7);

		private final int code;

		private HandshakeMessage(int value) {
			code = value;
		}

		public final int getCode() {
			return code;
		}

		/**
		 * Same scan as ConnectionErrorType.fromCode; an unmatched code becomes None, which
		 * onShowMessage handles like a plain text message.
		 */
		public static HandshakeMessage fromCode(int value) {
			for (HandshakeMessage msg : HandshakeMessage.values()) {
				if (msg.getCode() == value) {
					return msg;
				}
			}
			return None;
		}
	}

	/**
	 * Distinct from app.core.AuthResult, which SessionAuthenticator therefore writes out in full;
	 * these values are what the client's setAuthenticated receives.
	 */
	public static enum AuthResult {
		AuthCancelledOrError, AuthDenied, AuthOk, ServerWasRestarted, RestartElevatedFailed, ServerWasRestarted_WaitForNotification, AuthInProgress
	}
	
	protected final CommandHandler client;
	
	/**
	 * The first matching instanceof check wins, and a properties type matching none returns null
	 * with nothing started. Each helper it returns has had startAuthentication called after its
	 * constructor finished, so constructor work such as building a dialog happens first.
	 */
	public static NegotiationHelper create(CommandHandler parent) {
		
		NegotiationHelper helper = null;
		
		BaseSession sessionInfo = parent.getSessionInfo();
		if (sessionInfo instanceof PropertiesRemoteControl) {
			helper = new RemoteSupportConnection(parent, (PropertiesRemoteControl)sessionInfo);
			helper.startAuthentication();
			return helper;
		}
		
		if (sessionInfo instanceof PropertiesInstantSupport) {
			helper = new LoginInstantSupportHandler(parent, (PropertiesInstantSupport)sessionInfo);
			helper.startAuthentication();
			return helper;
		}
		
		if (sessionInfo instanceof PropertiesIncomingRemoteSupport) {
			// The pending-session holder taken from SessionManager becomes this authenticator's
			// listener.
			helper = new SessionAuthenticator(parent, (PropertiesIncomingRemoteSupport)sessionInfo, SessionManager.getInstance().takePendingSession());
			helper.startAuthentication();
			return helper;
		}
		
		if (sessionInfo instanceof IncomingRemoteSupportProperties) {
			helper = new UserConsentAuthenticator(parent, (IncomingRemoteSupportProperties)sessionInfo);
			helper.startAuthentication();
			return helper;
		}
		
		if ((sessionInfo instanceof MeetingConnection) || (sessionInfo instanceof FiletransferProperties)) {
			helper = new AuthenticateHandler(parent, sessionInfo);
			helper.startAuthentication();
			return helper;
		}
		
		return helper;
	}
	
	NegotiationHelper(CommandHandler client) {
		this.client = client;
	}
	
	/**
	 * A fresh AuthCancelListener replaces any earlier one on the shared wait dialog, so cancelling
	 * it reports AuthCancelledOrError for this helper; onAwait runs only when the dialog is not
	 * already showing. SessionAuthenticator overrides this and skips both steps.
	 */
	void startAuthentication() {
		SessionCleaner instance = SessionCleaner.getInstance();
		instance.setCancelListener(new AuthCancelListener(this));
		if (!instance.isShowing()) {
			onAwait(instance);
		}
	}

	/**
	 * Hook that subclasses override to skip or replace the wait dialog.
	 */
	protected void onAwait(SessionCleaner instance) {
		instance.showConnectingPleaseWait();
	}
	
	@Override
	public void reset() {
		// nothing by default
	}
	
	/**
	 * Final, so every subclass reacts to a connection failure the same way: log it and close the
	 * client.
	 */
	@Override
	public final void onEvent(Connection2.ResultCode resultCode) {
		Logging.error("Login", "connection error: " + resultCode);
		client.close();
	}
	
	@Override
	public void onEvent(DecodedCommand cmd) {
		Logging.info("Login", "received " + cmd.toString());
		
		// Only these five command types are expected during negotiation; anything else is logged
		// and dropped.
		switch (cmd.initCommandType()) {
		case TVCmdInfoBeforeAuthentication:
			handleAuthResponse(cmd);
			break;
		case TVCmdAuthenticate:
			onAuthenticate(cmd);
			break;
		case TVCmdShowMessage:
			onShowMessage(cmd);
			break;
		case TVCmdConnectionMode:
			onConnectionMode(cmd);
			break;
		case TVCmdNewParticipantUpAndRunning:
			onNewParticipant(cmd);
			break;
		default:
			Logging.error("Login", "unexpected command " + cmd.toString());
			break;
		}
	}
	
	/**
	 * Fills in version, language, connection type, platform, OS version and fixed capability
	 * values. The signed-in account's name and ID are added only when a session state reports
	 * online. prepareCommand lets the subclass change the command before it is sent.
	 */
	protected void sendInfoBeforeAuthentication() {
		DecodedCommand infoBeforeAuth = new DecodedCommand(TVCommandType.TVCmdInfoBeforeAuthentication);

		ClientInfo clientInfo = ClientInfo.getInstance();
		BaseSession sessionProperties = SessionManager.getInstance().getSessionProperties();

		infoBeforeAuth.setString(ConnectionInfoField.Version, clientInfo.getVersionString());
		String langName2 = ClientInfo.getInstance().getLanguage();
		infoBeforeAuth.setString(ConnectionInfoField.Lang, langName2);
		infoBeforeAuth.setInt(ConnectionInfoField.ConnType, sessionProperties.connectionType.getCode());
		infoBeforeAuth.setInt(ConnectionInfoField.OSType, PlatformType.Android.getCode());
		infoBeforeAuth.setInt(ConnectionInfoField.OSVersion, ClientInfo.getInstance().getWindowsVersion());
		infoBeforeAuth.setBool(ConnectionInfoField.CanVideoChatMode, false);
		infoBeforeAuth.setInt(ConnectionInfoField.MeetingCompatibilityFlags, 2);

		KeepAliveManager appComponent = TVApplication.getInstance().getAppComponent();
		// The app component and its session state may both be missing; the account fields are then
		// left out.
		if (appComponent != null) {
			SessionState sessionState = appComponent.getSessionState();
			if (sessionState != null && sessionState.isOnline()){
				infoBeforeAuth.setString(ConnectionInfoField.BuddyName, sessionState.getLoginName());
				infoBeforeAuth.setInt(ConnectionInfoField.BuddyAccountID, sessionState.getAccountId());
			}
		}

		infoBeforeAuth.setString(ConnectionInfoField.PresentationName, "Android Participant");
		infoBeforeAuth.setBool(ConnectionInfoField.CanMeetingCommands, true);

		client.sendCommand(prepareCommand(infoBeforeAuth));
	}
	
	/**
	 * Called on each pre-authentication info command just before sending; the returned command is
	 * the one sent.
	 */
	protected abstract DecodedCommand prepareCommand(DecodedCommand cmd);

	/**
	 * Receives the partner's pre-authentication info command.
	 */
	protected abstract void handleAuthResponse(DecodedCommand cmd);
	
	/**
	 * Empty by default, so helpers that run no authentication exchange ignore authenticate
	 * commands.
	 */
	protected void onAuthenticate(DecodedCommand data) {}
	
	/**
	 * Maps the message number to a HandshakeMessage; unknown numbers become None and fall to the
	 * default branch. That branch shows the sent text only when it is non-empty.
	 */
	protected void onShowMessage(DecodedCommand cmd) {
		int nMessageNumber = cmd.getInt(MessageField.MessageNumber).value;
		HandshakeMessage code = HandshakeMessage.fromCode(nMessageNumber);
		switch (code) {
		case IncompatibleVersion_Update:
			TVApplication.showToastResource(AppResources.Strings.NewMajorVersion);
			break;
			
		case FTNoGUIIsRunning:
			Logging.error("Login", "received_ShowMessage() unexpected HandshakeMessage_FTNoGUIIsRunning");
			break;
			
		case None:
		default:
			String sMessage = "";
			StringParam pMessage = cmd.getNullTerminatedString(MessageField.MessageText);
			if (pMessage.length > 0) {
				sMessage = pMessage.value;
				TVApplication.showToastMessage(sMessage);
			}
			break;
		}
	}
	
	/**
	 * Only checks that a mode was sent; a missing mode is logged and negotiation carries on.
	 */
	protected void  onConnectionMode(DecodedCommand cmd) {
		if (cmd.getInt(ModeField.Mode).length <= 0) {
			Logging.error("Login", "TVCmdConnectionMode: no mode set");
		}
	}
	
	protected void onNewParticipant(DecodedCommand cmd) {}
	
}
