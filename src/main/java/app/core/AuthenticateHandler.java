/*
 * Drives the client side of the authentication step of a connection negotiation. It records
 * partner details from the pre-authentication reply, adds license features to outgoing commands,
 * and passes each incoming authenticate command through a fixed chain of checks: denial, final
 * result, SRP exchange, then password challenge. The first check that claims the command ends the
 * chain. srpSession carries an SRP exchange across several commands, and retryPrompt carries, from
 * one command to the next, whether a password retry should show the retry notice. Results are
 * reported to the client through setAuthenticated.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

class AuthenticateHandler extends NegotiationHelper
{
  /**
   * Non-null only from startSrpAuth until the command that finishes, fails or retries the
   * exchange; handleSrpAuth feeds it each authenticate command received meanwhile.
   */
  private SrpClientAuthentication srpSession;
  private final BaseSession session;
  /**
   * Set false only after an automatic answer with the stored account name, so that the next retry
   * skips the retry notice; every retry sets it back to true.
   */
  private boolean retryPrompt = true;

  AuthenticateHandler(CommandHandler client, BaseSession session)
  {
    super(client);
    this.session = session;
  }
  
  @Override
  protected void handleAuthResponse(DecodedCommand command)
  {
    Command3.StringParam partnerName = command.getString(TVCommandType.ConnectionInfoField.DisplayName);
    // A length of 0 means the field is absent, so the existing alias is kept rather than blanked.
    if (0 < partnerName.length)
    {
      session.alias = partnerName.value;
    }
    Command3.BoolParam canMeetingCommands = command.getBool(TVCommandType.ConnectionInfoField.CanMeetingCommands);
    // An absent capability field counts as false.
    boolean partnerCanMeetings = 0 < canMeetingCommands.length ? canMeetingCommands.value : false;
    client.setPartnerCanMeetings(partnerCanMeetings);
    // The event is reported once partner data is stored, and then this side answers with its own
    // info through the inherited sendInfoBeforeAuthentication.
    SessionManager.getInstance().handleConnectionEvent(client.sessionId, ConnectionEvents.ConnectionEvent.SUCCESS_INFO_BEFORE_AUTH);
    sendInfoBeforeAuthentication();
  }

  @Override
  protected DecodedCommand prepareCommand(DecodedCommand command)
  {
    int licenseFeatures = LicenseManager.getInstance().getExtraFeatures();
    // Only a nonzero feature mask is written, so the field is left out entirely when there are no
    // extra features.
    if (0 != licenseFeatures)
    {
      command.setInt(TVCommandType.ConnectionInfoField.LicenseFeatures, licenseFeatures);
    }
    return command;
  }
  
  @Override
  protected void onAuthenticate(DecodedCommand command)
  {
    // register a cancel listener before the response is evaluated
    SessionCleaner.getInstance().setCancelListener(new AuthCancelListener3(this));

    Command3.IntParam denied = command.getInt(TVCommandType.AuthField.IncomingDenied);
    Command3.IntParam blockDuration = command.getInt(TVCommandType.AuthField.BlockDuration);

    // Each helper returns true when it consumed the command, so the order matters: a denial is
    // handled before any Authenticated result in the same command is looked at.
    if (showDenialReason(denied, blockDuration))
    {
      return;
    }

    Command3.IntParam authenticated = command.getInt(TVCommandType.AuthField.Authenticated);

    if (onAuthResult(authenticated))
    {
      return;
    }

    // SRP comes before the password path because an SRP retry closes the session and returns
    // false, which lets handlePasswordRetry handle the challenge in the same command.
    if (handleSrpAuth(command))
    {
      return;
    }

    Command3.BytesParam challenge = command.getBytes(TVCommandType.AuthField.Challenge);
    Command3.IntParam retries = command.getInt(TVCommandType.AuthField.Retries);
    Command3.IntParam reason = command.getInt(TVCommandType.AuthField.RetryReason);

    if (handlePasswordRetry(challenge, retries, reason))
    {
      return;
    }

    // Reached only when no helper recognised any field it handles.
    Logging.error("Login", "TVCmdAuthenticate: unhandled TVCmdAuthenticate " + command.toString());
  }

  protected boolean showDenialReason(Command3.IntParam param, Command3.IntParam blockDuration)
  {
    // An absent denial field returns false so the later checks still run.
    if (0 >= param.length)
    {
      return false;
    }

    ConnectionErrorType denied = ConnectionErrorType.fromCode(param.value);
    Logging.error("Login", "received_Authenticate(): denied=" + denied + " (" + param.value + ")");

    // Every branch shows one blocking dialog, and afterwards all of them, the default included,
    // mark the handshake as denied.
    switch(denied)
    {
      case NoLanConnection:
        new TVBlockingDialog(AppResources.Strings.teamviewer,
            AppResources.Strings.IDS_STATUS_AUTHENTICATION_NOLANCONNECTION,
            AppResources.Strings.ok).runResponse();
        break;
      case NoIncomingOrBlocked:
        // When a block duration is present, it is formatted into the blocked message as its only
        // argument.
        if (0 < blockDuration.length)
        {
          String message = TVApplication.formatString(AppResources.Strings.IDS_STATUS_AUTHENTICATION_BLOCKED,
              new Object[]{ Integer.valueOf(blockDuration.value) });
          new TVBlockingDialog(AppResources.Strings.teamviewer, message, AppResources.Strings.ok).runResponse();
        }
        else
        {
          new TVBlockingDialog(AppResources.Strings.teamviewer,
              AppResources.Strings.IDS_STATUS_AUTHENTICATION_NOINCOMING,
              AppResources.Strings.ok).runResponse();
        }
        break;
      case BlackListed:
        new TVBlockingDialog(AppResources.Strings.teamviewer,
            AppResources.Strings.IDS_STATUS_AUTHENTICATION_BLACKLISTED,
            AppResources.Strings.ok).runResponse();
        break;
      case SmartAccessRejected:
      case SmartAccessPresentationRejected:
        new TVBlockingDialog(AppResources.Strings.teamviewer,
            AppResources.Strings.IDS_QUICK_ACCESS_REJECTED,
            AppResources.Strings.ok).runResponse();
        break;
      case TVnotVisible:
        new TVBlockingDialog(AppResources.Strings.teamviewer,
            AppResources.Strings.IDS_STATUS_AUTHENTICATIONREJECTED,
            AppResources.Strings.ok).runResponse();
        break;
      case VersionIncompatible:
        new TVBlockingDialog(AppResources.Strings.teamviewer,
            AppResources.Strings.IDS_STATUS_INCOMPATIBLE,
            AppResources.Strings.ok).runResponse();
        break;
      case HostedMeeting:
        new TVBlockingDialog(AppResources.Strings.teamviewer,
            AppResources.Strings.IDS_INCOMING_BLOCKED_DUE_MEETING,
            AppResources.Strings.ok).runResponse();
        break;
      case ConnectionModeNotSupported:
        new TVBlockingDialog(AppResources.Strings.teamviewer,
            AppResources.Strings.IDS_INCOMING_BLOCKED_DUE_REMOTECONTROL,
            AppResources.Strings.ok).runResponse();
        break;
      case MultipleConnectionsNotSupported:
        new TVBlockingDialog(AppResources.Strings.teamviewer,
            AppResources.Strings.IDS_INCOMING_BLOCKED_DUE_MULTIPLE_CONNECTIONS,
            AppResources.Strings.ok).runResponse();
        break;
      case LicenseRequired:
        new TVBlockingDialog(AppResources.Strings.teamviewer,
            AppResources.Strings.IDS_STATUS_MOBILE_LICENSE_REQUIRED,
            AppResources.Strings.ok).runResponse();
        break;
      default:
        Logging.error("Login", "received unknown response in authentification");
        // The assert only fires when assertions are enabled; otherwise the case just logs and
        // still ends as denied below.
        assert (false);
        break;
    }

    // set authenticated with result auth denied
    client.setAuthenticated(NegotiationHelper.AuthResult.AuthDenied);
    return true;
  }

  protected boolean onAuthResult(Command3.IntParam param)
  {
    if (0 < param.length)
    {
      // Any nonzero value means success, for example 1 or -1 gives AuthOk and 0 gives AuthDenied.
      AuthResult status = (0 != param.value) ? AuthResult.AuthOk : AuthResult.AuthDenied;

      if (status == AuthResult.AuthOk && session.connectionType == ProtocolTypes.SessionType.Incoming_Presentation)
      {
        // for all Incoming_Presentations send the answer
        DecodedCommand authResponse = new DecodedCommand(TVCommandType.TVCmdAuthenticate);
        client.sendCommand(authResponse);
      }

      client.setAuthenticated(status);
      return true;
    }
    return false;
  }

  private boolean handleSrpAuth(DecodedCommand command)
  {
    Command3.BoolParam startSrp = command.getBool(TVCommandType.AuthField.StartSRPAuth);
    Command3.IntParam retries = command.getInt(TVCommandType.AuthField.Retries);

    // A start request either uses the account name already stored on the request or asks the user
    // for it through the identifier dialog.
    if (startSrp.value)
    {
      Command3.StringParam authId = command.getString(TVCommandType.AuthField.StartSRPAuth_Identifier);

      if (!ByteEncoder.isNullOrEmpty(session.connectionRequest.name))
      {
        startSrpAuth(session.connectionRequest.name, authId.value);
      }
      else
      {
        showIdentifierDialog(authId.value);
      }
      return true;
    }
    else if (null != srpSession)
    {
      // A Retries field during an exchange discards the SRP session, so the password retry path
      // takes over.
      if (0 < retries.length)
      {
        srpSession.close();
        srpSession = null;
        return false;
      }
      app.core.AuthResult result = srpSession.processMessage(command);
      // InProgress sends the next client message; Done only closes the session without calling
      // setAuthenticated here; any other state reports an error and closes.
      if (result.getState() == app.core.AuthResult.AuthStatus.InProgress)
      {
        client.sendCommand(result.getCommand());
      }
      else if (result.getState() == app.core.AuthResult.AuthStatus.Done)
      {
        srpSession.close();
        srpSession = null;
      }
      else
      {
        client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
        srpSession.close();
        srpSession = null;
      }
      return true;
    }
    return false;
  }

  private boolean handlePasswordRetry(Command3.BytesParam challenge, Command3.IntParam retries, Command3.IntParam reason)
  {
    // Without a challenge the command is not a password request.
    if (0 >= challenge.length)
    {
      return false;
    }

    if (0 < retries.length)
    {
      // Reason 0, or no stored account name, leads to a password prompt. With a stored name,
      // reasons 1 and 2 show a toast and cancel. Other reasons do nothing, but the command still
      // counts as handled.
      if (reason.value == 0 || ByteEncoder.isNullOrEmpty(session.connectionRequest.name))
      {
        // we need a password
        if (retryPrompt)
        {
          Logging.info("Login", "received authenticate: show password dialog");
          new TVBlockingDialog(AppResources.Strings.teamviewer, AppResources.Strings.IDS_AUTH_RETRY, AppResources.Strings.ok)
                  .runResponse();
        }
        else
        {
          Logging.info("Login", "received authenticate: skipping show password dialog");
        }
        retryPrompt = true;
        // Whether or not the notice was shown, the password dialog follows, and the flag is reset
        // first so any later retry shows the notice again.
        showPasswordDialog(challenge);
      }
      else
      {
        if (reason.value == 1)
        {
          Logging.error("Login", "received authenticate: PresentationPasswordUsed");

          TVApplication.showToastResource(AppResources.Strings.IDS_AUTH_RETRY_PRES_PWD);
          client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
        }
        else if (reason.value == 2)
        {
          Logging.error("Login", "received authenticate: DynOrFixedPasswordUsed");

          TVApplication.showToastResource(AppResources.Strings.IDS_AUTH_RETRY_DYN_OR_FIXED_PWD);
          client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
        }
      }
    }
    else if (ByteEncoder.isNullOrEmpty(session.connectionRequest.name))
    {
      // ask for password
      showPasswordDialog(challenge);
    }
    else
    {
      // we have an accountname -> send it to remoteSystem
      sendResponse(session.connectionRequest.name, challenge);
      // The next retry after this automatic answer goes straight to the password dialog without
      // the retry notice.
      retryPrompt = false;
    }
    return true;
  }

  void startSrpAuth(String account, String challenge)
  {
    // Storing the account here makes later password challenges take the automatic sendResponse
    // path instead of prompting.
    session.connectionRequest.name = account;

    srpSession = new SrpClientAuthentication(account, challenge);

    // Passing null starts the exchange and yields the first client message.
    app.core.AuthResult result = srpSession.processMessage(null);

    // Anything other than InProgress on the first step ends authentication with an error and
    // discards the session.
    if (result.getState() == app.core.AuthResult.AuthStatus.InProgress)
    {
      client.sendCommand(result.getCommand());
    }
    else
    {
      client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
      srpSession.close();
      srpSession = null;
    }
  }

  private boolean showPasswordDialog(Command3.BytesParam challenge)
  {
    // Returns false only when no wait dialog exists; the callers shown here ignore the result.
    boolean okay = false;
    WaitDialog dlg = DialogManager.getWaitDialog();

    if (null != dlg)
    {
      // The callback objects get this handler, the challenge and the dialog, so that user input
      // and cancelling can be routed back here.
      dlg.show(new MessageCallbackAdapter(this, challenge, dlg), 
               new WaitDialogCancelListener(this, dlg));
      dlg.setBusy(true);
      okay = true;
    }
    else
    {
      Logging.error("Login", "showPWDialog: dlg not found");
    }

    return okay;
  }

  private boolean showIdentifierDialog(String challenge)
  {
    boolean okay = false;
    WaitDialog dlg = DialogManager.getWaitDialog();

    if (null != dlg)
    {
      // Same flow as the password dialog, but the callback receives the SRP identifier string
      // instead of a byte challenge.
      dlg.show(new AuthTokenCallback(this, challenge, dlg), 
               new CancelDialogListener(this, dlg));
      dlg.setBusy(true);
      okay = true;
    }
    else
    {
      Logging.error("Login", "showPWDialog: dlg not found");
    }

    return okay;
  }

  void sendResponse(String accountName, Command3.BytesParam challenge)
  {
    session.connectionRequest.name = accountName;
    // The payload is the challenge bytes followed by the account name, written by MessageWriter in
    // that order.
    MessageWriter messageWriter = new MessageWriter();
    messageWriter.writeBytes(challenge.value);
    messageWriter.writeString(accountName);
    byte[] response = messageWriter.toByteArray();
    DecodedCommand authResponse = new DecodedCommand(TVCommandType.TVCmdAuthenticate);
    authResponse.setBytes(TVCommandType.AuthField.Response, response);
    client.sendCommand(authResponse);
  }
}
