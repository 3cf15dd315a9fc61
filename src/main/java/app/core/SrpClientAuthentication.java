/*
 * Runs the client side of a two-step SRP login through repeated processMessage calls. The first
 * call creates the SRP user and returns client data to send. The second reads the server challenge
 * and salt and returns the client secret. Every call after that reports Done with no command. The
 * native crypto is initialized at construction and shut down by close.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.crypto.NativeCryptoInterface;

public class SrpClientAuthentication
{
    //SRP
    private SrpState     state = SrpState.Start;
    private NativeCryptoInterface crypto = new NativeCryptoInterface();

    private String username;
    private String password;

    public SrpClientAuthentication(String username, String password)
    {
        crypto.initialize();
        this.username = username;
        this.password = password;
    }

    /**
     * The numeric password is converted to its decimal string, so 1234 becomes "1234".
     */
    public SrpClientAuthentication(String username, int password)
    {
        this(username, String.valueOf(password));
    }

    /**
     * Must be the last call, because crypto is null afterwards.
     */
    public void close()
    {
        crypto.shutdown();
        crypto = null;
    }

    public AuthResult processMessage(Command3 srpMessage)
    {
        // Any failure path returns CancelledOrError with a null command.
        AuthResult.AuthStatus authResultStatus = AuthResult.AuthStatus.CancelledOrError;
        DecodedCommand command = null;
        switch ( state )
        {
            case Start:
                {
                    // The incoming message is ignored in this step. The username is UTF-8
                    // normalized before the SRP user is created.
                    boolean ready = crypto.createSrpUser(ByteEncoder.normalizeUtf8(username));
                    if (ready)
                    {
                        byte[] clientData = crypto.startLogin();
                        if (clientData == null)
                            Logging.error("SRPClientAuthentication", "login: creating challenge failed.");
                        else
                        {
                            command = new DecodedCommand(TVCommandType.TVCmdAuthenticate);
                            command.setBytes(TVCommandType.AuthField.SRP_ClientData, clientData);
                            authResultStatus = AuthResult.AuthStatus.InProgress;
                        }
                    }
                }
                // The state advances even when user creation or startLogin failed, so the next
                // call expects a server challenge.
                state = SrpState.Receive_ServerChallenge;
                break;
            case Receive_ServerChallenge:
                // A message that is not a DecodedCommand, an empty challenge or salt, or a failed
                // secret leaves the state unchanged, so a later message can retry this step.
                if (srpMessage instanceof DecodedCommand)
                {
                    Command3.BytesParam serverChallenge = srpMessage.getBytes(TVCommandType.AuthField.SRP_ServerChallenge);
                    if ( serverChallenge.length > 0 )
                    {
                        byte[] serverChallengeB = serverChallenge.value;
                        Command3.BytesParam salt = srpMessage.getBytes(TVCommandType.AuthField.SRP_Salt);
                        if ( salt.length > 0 )
                        {
                            byte[] saltb = salt.value;
                            // The password is passed unnormalized, unlike the username.
                            byte[] clientSecret = crypto.finishSrpLogin(serverChallengeB, saltb, password);
                            if ( clientSecret == null )
                                Logging.error("SRPClientAuthentication", "login: failed to create client secret.");
                            else
                            {
                                command = new DecodedCommand(TVCommandType.TVCmdAuthenticate);
                                command.setBytes(TVCommandType.AuthField.SRP_ClientSecret, clientSecret);
                                authResultStatus = AuthResult.AuthStatus.InProgress;
                                state = SrpState.Done;
                            }
                        }
                        else
                            Logging.error("SRPClientAuthentication", "login: server salt is empty.");
                    }
                    else
                        Logging.error("SRPClientAuthentication", "login: server challenge is empty.");
                }
                break;
            // Returns Done with a null command and then falls through to the default break.
            case Done:
                authResultStatus = AuthResult.AuthStatus.Done;
            default:
                break;
        }


        return new AuthResult(authResultStatus, command);
    }

    public enum SrpState
    {
        Start,
        Receive_ServerChallenge,
        CheckSuccess,
        Done,
        Error
    }
}
