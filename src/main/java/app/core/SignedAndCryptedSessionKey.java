/*
 * Parses and checks a session key received from a peer, in two steps. fromBinaryData reads the
 * little-endian version and checks the total length. decryptAndVerify then decrypts the 256-byte
 * block through ClientInfo's getPk(), checks the source and target client IDs, verifies the remote
 * signature and builds an AES-OFB cipher from 48 key bytes. Results are reported only through
 * state, and getCipher stays null unless every check passes.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.encryption.AesOfbCipher;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SignedAndCryptedSessionKey
{
    public enum SessionKeyState
    {
        Unknown,
        Success,
        CryptError,
        DataError,
        SignatureError,
        SourceError,
        TargetError,
        VersionError
    }
    /**
     * Only fromBinaryData sets Success, and decryptAndVerify only moves state to an error, so a
     * key is accepted when state is Success and the cipher is non-null after decryptAndVerify.
     */
    protected SessionKeyState state = SessionKeyState.Unknown;


    protected byte[] binaryData;
    protected int version = 0;
    protected AesOfbCipher cipher;

    public SessionKeyState getState() { return state; }
    public int getVersion() { return version; }
    public AesOfbCipher getCipher() { return cipher; }

    // Parses the raw received bytes; decryption and verification happen in decryptAndVerify()
    public static SignedAndCryptedSessionKey fromBinaryData(byte[] data)
    {
        SignedAndCryptedSessionKey ret = new SignedAndCryptedSessionKey();

        ret.binaryData = data;

        // A null array throws NullPointerException here. Fewer than 4 bytes leaves state at
        // Unknown and version at 0, so decryptAndVerify later does nothing.
        int len = ret.binaryData.length;
        if (len < 4)
            return ret;

        ByteBuffer buf = ByteBuffer.wrap(data); buf.order(ByteOrder.LITTLE_ENDIAN);
        ret.version = buf.getInt();
        switch (ret.version)
        {
        case 1:
            // Version 1 is 4 bytes of version plus 256 encrypted bytes, giving 260.
            if (len != 260)
            {
                ret.state = SessionKeyState.DataError;
                Logging.error("SignedAndCryptedSessionKey", "fromBinaryData(): wrong datalen=" + len);
            }
            else
                ret.state = SessionKeyState.Success;
            break;

        default:
            ret.state = SessionKeyState.VersionError;
            Logging.error("SignedAndCryptedSessionKey", "fromBinaryData(): unknown version " + ret.version);
            break;
        }
        return ret;
    }

    public void decryptAndVerify(RsaKey remotePublicKey, int sourceClientID, int targetClientID)
    {
        // Anything not parsed as version 1 with Success is ignored, and state keeps the error
        // already recorded.
        if (state != SessionKeyState.Success || version != 1)
            return;

        ByteBuffer buf = ByteBuffer.wrap(binaryData); buf.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buf).position(buf.position() + 4); // skip version

        // After the 4 version bytes, these 256 bytes are the whole rest of the payload, since
        // fromBinaryData required exactly 260 bytes.
        byte[] encData = new byte[256];
        buf.get(encData);

        // decrypt data
        byte[] decData = ClientInfo.getInstance().getPk().decrypt(encData);
        if (decData == null)
        {
            state = SessionKeyState.CryptError;
            return;
        }

        if (decData.length != 184) // we expect exactly this length, everything else is an inconsistency
        {
            state = SessionKeyState.DataError;
            return;
        }
        // The decrypted layout is source ID (4), target ID (4), key bytes (48) and signature
        // (128), 184 bytes in all. The signed 56 bytes are the two IDs plus the key bytes, so the
        // signature ties the key to this source and target pair.
        byte[] signedData = new byte[56];

        ByteBuffer dbuf = ByteBuffer.wrap(decData); dbuf.order(ByteOrder.LITTLE_ENDIAN);

        final int localClientID = dbuf.getInt();
        if (localClientID != sourceClientID)
        {
            state = SessionKeyState.SourceError;
            return;
        }
        final int remoteClientID = dbuf.getInt();
        if (remoteClientID != targetClientID)
        {
            state = SessionKeyState.TargetError;
            return;
        }

        byte[] aesKey = new byte[48];
        dbuf.get(aesKey);

        byte[] signature = new byte[128];
        dbuf.get(signature);

        // the signature covers the first 56 bytes of the decrypted data
        System.arraycopy(decData, 0, signedData, 0, 56);

        // verify signature
        if (!remotePublicKey.verifySignature(signedData, signature))
        {
            state = SessionKeyState.SignatureError;
            return;
        }

        // The cipher is set only here, after the ID checks and the signature check have all
        // passed.
        cipher = AesOfbCipher.fromKeyAndIv(aesKey);
    }
}
