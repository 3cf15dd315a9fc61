package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * A 1024-bit RSA key: the built-in master key (public half only), a partner key built from the
 * public key data the master hands out, or one of this client's own key pairs (encryption key PK,
 * signature key SK), generated here and kept in the app's files. Public key data is the DER form
 * of an X.509 SubjectPublicKeyInfo. Data is encrypted in PKCS#1 blocks of 128 bytes.
 */
public class RsaKey
{
    private static final String TAG = "RsaKey";
    private static final int KEY_BITS = 1024;
    private static final int BLOCK_SIZE = KEY_BITS / 8;
    /** Plain bytes per block with PKCS#1 v1.5 padding. */
    private static final int PLAIN_BLOCK_SIZE = BLOCK_SIZE - 11;
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";
    private static final String SIGNATURE = "SHA1withRSA";

    /**
     * Public key data of the master key. Its private half stays with the servers (the stand-in's
     * copy is stubs/master-key.pem). Its bytes are also the fixed blob other ciphers take key
     * bytes from.
     */
    private static final byte[] MASTER_KEY = new byte[] {
        48, -127, -97, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1,
        5, 0, 3, -127, -115, 0, 48, -127, -119, 2, -127, -127, 0, -61, 80, 79,
        -119, -73, 123, -108, 44, 72, -71, -51, 119, 124, -108, -38, -121, -11, -57, -78,
        -80, -117, -79, 4, -28, 43, -103, 64, 66, -127, 49, 118, 54, -17, -72, -48,
        -77, 113, 52, -7, -10, 106, -42, 77, 24, -66, 97, 25, -119, -30, 107, -27,
        -33, 126, -19, 88, -66, 67, -61, 21, -41, -118, -39, -83, -21, -81, -128, 55,
        67, 1, -104, -68, -30, -124, 11, 110, -72, 4, -107, 114, -114, -102, -95, -89,
        -9, -74, -66, 0, 52, -109, -53, -78, 83, -11, -89, -118, 33, 10, 22, 36,
        3, 92, -91, 81, 40, 78, -43, 15, 42, 106, -74, -51, -63, -35, -65, -70,
        57, 8, 8, -109, 55, -123, -109, 95, 90, 1, -38, -19, -59, 2, 3, 1,
        0, 1
    };

    private static RsaKey masterKey;

    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    private RsaKey(PublicKey publicKey, PrivateKey privateKey)
    {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /** The master key; null if it can't be built. */
    public static synchronized RsaKey getInstance()
    {
        if (masterKey == null)
        {
            masterKey = fromPublicKeyData(MASTER_KEY);
        }
        return masterKey;
    }

    public static byte[] getDefaultKeyBlob()
    {
        return MASTER_KEY.clone();
    }

    public static byte[] getKeyBlob()
    {
        return MASTER_KEY.clone();
    }

    /** Returns null for data that is no RSA public key. */
    public static RsaKey fromPublicKeyData(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        try
        {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(data));
            return new RsaKey(key, null);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            Logging.error(TAG, "fromPublicKeyData: " + e.getMessage());
            return null;
        }
    }

    /** A new key pair; null if the platform can't make one. */
    public static RsaKey generate()
    {
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_BITS);
            KeyPair pair = generator.generateKeyPair();
            return new RsaKey(pair.getPublic(), pair.getPrivate());
        }
        catch (GeneralSecurityException e)
        {
            Logging.error(TAG, "generate: " + e.getMessage());
            return null;
        }
    }

    private static File keyFile(String name)
    {
        return new File(TVApplication.getInstance().getFilesDir(), name + ".key");
    }

    /** Reads a key pair saved with saveToFile; null if there is none or it is unreadable. */
    public static RsaKey readFromFile(String name)
    {
        File file = keyFile(name);
        if (!file.exists())
        {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
        {
            byte[] pub = new byte[in.readInt()];
            in.readFully(pub);
            byte[] priv = new byte[in.readInt()];
            in.readFully(priv);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return new RsaKey(factory.generatePublic(new X509EncodedKeySpec(pub)),
                              priv.length > 0 ? factory.generatePrivate(new PKCS8EncodedKeySpec(priv)) : null);
        }
        catch (IOException | GeneralSecurityException | RuntimeException e)
        {
            Logging.error(TAG, "readFromFile " + name + ": " + e.getMessage());
            return null;
        }
    }

    public final boolean saveToFile(String name)
    {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(keyFile(name))))
        {
            byte[] pub = publicKey.getEncoded();
            byte[] priv = privateKey != null ? privateKey.getEncoded() : new byte[0];
            out.writeInt(pub.length);
            out.write(pub);
            out.writeInt(priv.length);
            out.write(priv);
            return true;
        }
        catch (IOException e)
        {
            Logging.error(TAG, "saveToFile " + name + ": " + e.getMessage());
            return false;
        }
    }

    /** The public key data, as the master stores and hands it out. */
    public final byte[] getKeyBytes()
    {
        return publicKey.getEncoded();
    }

    /** Encrypts with the public key, block by block; null on failure. */
    public final byte[] encrypt(byte[] data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length || offset == 0; offset += PLAIN_BLOCK_SIZE)
            {
                out.write(cipher.doFinal(data, offset, Math.min(PLAIN_BLOCK_SIZE, data.length - offset)));
            }
            return out.toByteArray();
        }
        catch (GeneralSecurityException | IOException e)
        {
            Logging.error(TAG, "encrypt: " + e.getMessage());
            return null;
        }
    }

    /** Decrypts 128-byte blocks with the private key; null without one or on failure. */
    public final byte[] decrypt(byte[] data)
    {
        if (privateKey == null || data == null || data.length % BLOCK_SIZE != 0)
        {
            Logging.error(TAG, "decrypt: no private key or invalid length");
            return null;
        }
        try
        {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += BLOCK_SIZE)
            {
                out.write(cipher.doFinal(data, offset, BLOCK_SIZE));
            }
            return out.toByteArray();
        }
        catch (GeneralSecurityException | IOException e)
        {
            Logging.error(TAG, "decrypt: " + e.getMessage());
            return null;
        }
    }

    /**
     * Encrypts for this key and signs the ciphertext with the client's own signature key (SK).
     * Layout, little-endian: ciphertext length, ciphertext, signature length, signature.
     */
    public final byte[] encryptAndSign(byte[] data)
    {
        byte[] encrypted = encrypt(data);
        RsaKey signKey = ClientInfo.getInstance().getSk();
        byte[] signature = (encrypted != null && signKey != null) ? signKey.sign(encrypted) : null;
        if (signature == null)
        {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(4 + encrypted.length + 4 + signature.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(encrypted.length);
        buffer.put(encrypted);
        buffer.putInt(signature.length);
        buffer.put(signature);
        return buffer.array();
    }

    private byte[] sign(byte[] data)
    {
        try
        {
            Signature signature = Signature.getInstance(SIGNATURE);
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            Logging.error(TAG, "sign: " + e.getMessage());
            return null;
        }
    }

    public final boolean verifySignature(byte[] data, byte[] signatureBytes)
    {
        try
        {
            Signature signature = Signature.getInstance(SIGNATURE);
            signature.initVerify(publicKey);
            signature.update(data);
            return signature.verify(signatureBytes);
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            Logging.error(TAG, "verifySignature: " + e.getMessage());
            return false;
        }
    }
}
