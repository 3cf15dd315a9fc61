/*
 * Server side of an SRP password check, driven by one processStep call per incoming authentication
 * command. The first step takes the client data, asks the native crypto layer for a challenge and
 * the expected client secret, and replies with the challenge and the salt. The second step
 * compares the client's secret with the expected one. Each call returns an AuthResult holding a
 * status and an optional reply. After dispose() shuts the native crypto down, no further step
 * should be processed.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.crypto.NativeCryptoInterface;

import java.util.Arrays;

public class SRPServerAuthentication
{
    public enum Step
    {
        Step_Start,
        Step_Receive_ClientData,
        Step_Receive_VerifyClientSecret,
        Step_Done,
        Step_Error
    }

    public SRPServerAuthentication(byte[] verifier, byte[] salt)
    {
        crypto.initialize();
        this.verifier = verifier;
        this.salt = salt;
    }

    public void dispose()
    {
        crypto.shutdown();
        crypto = null;
    }

    public AuthResult processStep(Command3 cmd)
    {
        Command3.BytesParam param;
        // Any path that sets no status reports CancelledOrError, including a missing parameter, a
        // wrong secret and the Start and Error steps; the state is left unchanged then, so the
        // next command is handled by the same step.
        AuthResult.AuthStatus status = AuthResult.AuthStatus.CancelledOrError;
        DecodedCommand response = null;

        switch (state)
        {
            case Step_Receive_ClientData: {
                param = cmd.getBytes(TVCommandType.AuthField.SRP_ClientData);

                if (param != Command3.BytesParam.EMPTY)
                {
                    byte[] clientData = param.value;

                    // create the server challenge; the expected client secret is written into expectedSecret
                    byte[] tempChallengeData = new byte[256];
                    byte[] srpChallenge = crypto.createChallengeAndSecret(clientData, verifier, tempChallengeData, expectedSecret);
                    response = new DecodedCommand(TVCommandType.TVCmdAuthenticate);
                    response.setBytes(TVCommandType.AuthField.SRP_ServerChallenge, srpChallenge);
                    response.setBytes(TVCommandType.AuthField.SRP_Salt, salt);
                    state = SRPServerAuthentication.Step.Step_Receive_VerifyClientSecret;
                    status = AuthResult.AuthStatus.InProgress;
                }
                break;
            }

            case Step_Receive_VerifyClientSecret: {
                param = cmd.getBytes(TVCommandType.AuthField.SRP_ClientSecret);
                if (param != Command3.BytesParam.EMPTY)
                {
                    if (!Arrays.equals(param.value, expectedSecret))
                    {
                        Logging.error("SRPServerAuthentication", "Comparing secrets failed!");
                    }
                    else
                    {
                        // auth succeeded!
                        status = AuthResult.AuthStatus.Done;
                        state = SRPServerAuthentication.Step.Step_Done;
                    }
                }

                break;
            }

            // Once authentication is done, further calls keep reporting Done and send no reply.
            case Step_Done:
                status = AuthResult.AuthStatus.Done;
                break;

            case Step_Error:
            case Step_Start:
            default:
                // we simply return the default error status here
                break;
        }

        return new AuthResult(status, response);
    }

    private NativeCryptoInterface crypto = new NativeCryptoInterface();

    private Step state = Step.Step_Receive_ClientData;

    private final byte[] verifier;
    private final byte[] salt;
    /**
     * Compared as a whole with Arrays.equals, so the client secret must match in both length and
     * content.
     */
    private byte[] expectedSecret = new byte[32];
}
