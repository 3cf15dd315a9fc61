/*
 * Sets up and holds the pair of AES-256 OFB ciphers for a session. requestEncryption creates fresh
 * encrypt and decrypt ciphers and packs their keys and IVs into a 152-byte block. It encrypts and
 * signs that block with the partner's RSA public key and adds a test string encrypted with the new
 * encrypt cipher. acceptEncryption handles an incoming request: it verifies the partner's
 * signature, decrypts the block with the local RSA key and installs the two halves swapped. It
 * takes the encrypt key only once the test string decrypts correctly.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.encryption.AesOfbCipher;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SessionEncryption
{

    private AesOfbCipher encryptCipher;
    private AesOfbCipher decryptCipher;
    private final BaseSession session;

    public SessionEncryption(BaseSession session)
    {
        super();

        this.session = session;
    }

    /**
     * Returns the request command, or null if the partner key is unavailable or a cipher or RSA
     * key object can't be built; on null the cipher fields may already hold newly created ciphers.
     */
    public final Command2 requestEncryption()
    {
        // Fetch the partner's public key if it is not known yet.
        if (session instanceof PropertiesInstantSupport)
        {
            // For this session type a missing key is fetched by session number and stored in the
            // session, so later calls reuse it.
            if (session.sessionKey == null)
            {
                session.sessionKey = new MasterConnector().getPublicKey(session.sessionNumber);
            }

            // If the key could still not be retrieved, we have no choice than to abort.
            if (session.sessionKey == null)
            {
                Logging.error("SessionEncryption", "Could not retrieve public encryption key for partner.");
                return null;
            }
        }
        else
        {
            if (session.sessionKey == null)
                return null;
        }

        // Create two new AES ciphers.
        encryptCipher = AesOfbCipher.create(256, true);
        if (encryptCipher == null)
        {
            Logging.error("SessionEncryption", "requestEncryption: encrypt cipher");
            return null;
        }

        decryptCipher = AesOfbCipher.create(256, true);
        if (decryptCipher == null)
        {
            Logging.error("SessionEncryption", "requestEncryption: decrypt cipher");
            return null;
        }

        // Build key material.
        byte[] m = buildKeyMaterial();

        // Encrypt key material.
        RsaKey pk = RsaKey.fromPublicKeyData(session.sessionKey);
        if (pk == null)
        {
            Logging.error("SessionEncryption", "requestEncryption: unable to build encryption object from key data");
            return null;
        }
        // The whole 152-byte block is encrypted and signed, including the zero-filled ranges 48-75
        // and 124-151.
        byte[] k = pk.encryptAndSign(m);

        // Encrypted test data for the partner to verify.
        byte[] test = encrypt(ByteEncoder.encodeAscii("TEST\0"));

        // 256 is the key size in bits used for both ciphers; the test bytes were produced by the
        // encrypt cipher created above, so the partner checks them against the newly sent key.
        return new RequestEncryptionCommand(256, k, test);
    }

    /**
     * Expects buffer to hold a little-endian int length, that many encrypted key bytes, an int
     * signature length and the signature. The signature is checked over the encrypted bytes with
     * the partner's signature key before the local RSA key decrypts them. Any failure logs and
     * returns null.
     */
    private byte[] verifyAndDecrypt(byte[] buffer, int offset, int partnerId)
    {
        MasterConnector mc = new MasterConnector();
        byte[] key = mc.getSignatureKey(partnerId);
        if (key == null)
        {
            Logging.error("SessionEncryption", "unable to retrieve signature key for " + partnerId);
            return null;
        }

        RsaKey ownKey = ClientInfo.getInstance().getPk();
        if (ownKey == null)
        {
            Logging.error("SessionEncryption", "unable to get own encryption key");
            return null;
        }

        RsaKey partnerKey = RsaKey.fromPublicKeyData(key);
        if (partnerKey == null)
        {
            Logging.error("SessionEncryption", "unable to build encryption object from key data");
            return null;
        }

        // Verify the signature.
        ByteBuffer input = ByteBuffer.wrap(buffer);
        input.order(ByteOrder.LITTLE_ENDIAN);

        int plainKeyLength = input.getInt();
        // Subtracting 4 reserves room for the signature length that follows; with 260 bytes left
        // after the first int, at most 256 key bytes are accepted.
        if (plainKeyLength < 0 || plainKeyLength > input.remaining() - 4)
        {
            Logging.error("SessionEncryption", "invalid key length " + plainKeyLength);
            return null;
        }
        byte[] plainKey = new byte[plainKeyLength];
        input.get(plainKey);

        int signatureLength = input.getInt();
        if (signatureLength < 0 || signatureLength > input.remaining())
        {
            Logging.error("SessionEncryption", "invalid signature length " + signatureLength);
            return null;
        }
        byte[] signature = new byte[signatureLength];
        input.get(signature);

        if (!partnerKey.verifySignature(plainKey, signature))
        {
            Logging.error("SessionEncryption", "signature verification failed");
            return null;
        }

        return ownKey.decrypt(plainKey);
    }

    public final boolean acceptEncryption(RequestEncryptionCommand req, int partnerId)
    {
        if (req.m_subVersion != 1)
        {
            Logging.error("SessionEncryption", "unsupported encryption mode " + req.m_subVersion);
            return false;
        }

        // Decrypt and verify the key data.
        // Key bytes followed by a 16 byte IV.
        int keyLength = req.m_booleans / 8 + 16;

        // keyLength above is req.m_booleans / 8 plus a 16-byte IV; with m_booleans of 256 this is
        // 48 bytes, covering key and IV at offsets 0-47 and 76-123 of the decrypted block.
        byte[] decrypted = verifyAndDecrypt(req.m_key, req.m_keyLength, partnerId);
        if (decrypted == null)
            return false;

        // The partner's encrypt key and IV at offset 0 become this side's decrypt key, and its
        // decrypt half at 76 becomes the encrypt key, so each direction uses one key on both ends.
        byte[] decryptKey = new byte[keyLength];
        System.arraycopy(decrypted, 0, decryptKey, 0, keyLength);
        byte[] encryptKey = new byte[keyLength];
        System.arraycopy(decrypted, 76, encryptKey, 0, keyLength);

        // Set Decrypt AES and try to decrypt
        decryptCipher = AesOfbCipher.fromKeyAndIv(decryptKey);
        // Only the decrypt cipher is installed before the check; on a mismatch the encrypt cipher
        // stays as it was and false is returned.
        byte[] decryptedTest = decrypt(req.m_revertedNonce);

        boolean match = Arrays.equals(decryptedTest, ByteEncoder.encodeAscii("TEST\0"));

        if (match)
        {
            Logging.info("SessionEncryption", "verification of decrypted test data successful");

            // Set EncryptAES
            encryptCipher = AesOfbCipher.fromKeyAndIv(encryptKey);
        }
        else
            Logging.info("SessionEncryption", "verification of decrypted test data failed");

        return match;
    }

    /**
     * The receiving side's fromKeyAndIv calls read 48 bytes from offsets 0 and 76, so these
     * offsets must match acceptEncryption.
     */
    private final byte[] buildKeyMaterial()
    {
        // encrypt key at 0, encrypt IV at 32, decrypt key at 76, decrypt IV at 108
        byte[] m = new byte[152];

        byte[] key = encryptCipher.getKeyBytes();
        assert (key.length == 32);
        System.arraycopy(key, 0, m, 0, 32);

        byte[] iv = encryptCipher.getIv();
        System.arraycopy(iv, 0, m, 32, 16);

        key = decryptCipher.getKeyBytes();
        assert (key.length == 32);
        System.arraycopy(key, 0, m, 76, 32);

        iv = decryptCipher.getIv();
        System.arraycopy(iv, 0, m, 108, 16);

        return m;
    }


    public final byte[] encrypt(byte[] data)
    {
        return encryptCipher.process(data);
    }

    public final byte[] decrypt(byte[] data)
    {
        return decryptCipher.process(data);
    }

    /**
     * Replaces both ciphers with identical ones keyed from the first 32 bytes of
     * RsaKey.getKeyBlob, with bytes 32-47 as IV, so any negotiated keys are dropped.
     */
    public void resetCiphers()
    {
        byte[] key = new byte[32];
        System.arraycopy(RsaKey.getKeyBlob(), 0, key, 0, 32);
        byte[] iv = new byte[16];
        System.arraycopy(RsaKey.getKeyBlob(), 32, iv, 0, 16);
        this.encryptCipher = AesOfbCipher.newCipher(key, iv, true);
        this.decryptCipher = AesOfbCipher.newCipher(key, iv, true);
    }

    public final AesOfbCipher getEncryptCipher()
    {
        return encryptCipher;
    }

    public final AesOfbCipher getDecryptCipher()
    {
        return decryptCipher;
    }
}
