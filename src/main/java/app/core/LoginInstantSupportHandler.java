/*
 * Runs an SRP client login for an instant support session on top of AuthenticateHandler. After the
 * base class handles the auth response, a client authenticator is built from the session token and
 * raw support session id, and its first step is run. Each later auth command is fed to it, and its
 * reply is sent while it reports InProgress. Done passes the Authenticated field to onAuthResult,
 * and any other state marks the client as cancelled or failed and shows a toast. The authenticator
 * is closed and cleared whenever the exchange ends, so onAuthenticate with none left only logs an
 * error.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class LoginInstantSupportHandler extends AuthenticateHandler {
    private PropertiesInstantSupport properties = null;
    private SrpClientAuthentication authenticator = null;

    LoginInstantSupportHandler(CommandHandler handler, PropertiesInstantSupport properties)
                                                        { super(handler, properties); this.properties = properties; }

    @Override
    protected void handleAuthResponse(DecodedCommand cmd) {
        super.handleAuthResponse(cmd);

        authenticator = new SrpClientAuthentication(properties.getSessionToken(), properties.getRawSupportSessionId());
        // The first processMessage call gets null instead of a command; later calls in
        // onAuthenticate pass the command just received.
        app.core.AuthResult authResult = authenticator.processMessage(null);

        if (authResult.getState() == app.core.AuthResult.AuthStatus.InProgress) {
            client.sendCommand(authResult.getCommand());
        }
        else {
            client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
            TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_AUTHENTICATION_FAILED);

            authenticator.close();
            authenticator = null;
        }
    }

    @Override
    protected void onAuthenticate(DecodedCommand cmd) {
        // When showDenialReason reports a denial from the IncomingDenied and BlockDuration fields,
        // the command never reaches the authenticator, which is only closed.
        if (showDenialReason(cmd.getInt(TVCommandType.AuthField.IncomingDenied), cmd.getInt(TVCommandType.AuthField.BlockDuration))) {
            if (authenticator != null) {
                authenticator.close();
                authenticator = null;
            }
        }
        else if (authenticator != null) {
            app.core.AuthResult authResult = authenticator.processMessage(cmd);

            if (authResult.getState() == app.core.AuthResult.AuthStatus.InProgress) {
                client.sendCommand(authResult.getCommand());
            }
            else if (authResult.getState() == app.core.AuthResult.AuthStatus.Done) {
                authenticator.close();
                authenticator = null;

                // The authenticator is closed and cleared before onAuthResult runs, so any further
                // auth command is logged as unexpected.
                onAuthResult(cmd.getInt(TVCommandType.AuthField.Authenticated));
            }
            else {
                client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
                TVApplication.showToastResource(AppResources.Strings.IDS_STATUS_AUTHENTICATION_FAILED);

                authenticator.close();
                authenticator = null;
            }
        }
        else {
            Logging.error("LoginInstantSupport", "Received unexpected command.");
        }
    }
}
