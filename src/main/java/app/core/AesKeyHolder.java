package app.core;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Holds the IV array by reference; getIv returns the same array, so a caller's changes are seen
 * here.
 */
public class AesKeyHolder {
    protected final SecretKey key;
    protected final byte[] iv;

    /**
     * Contructs a holder with the given key and IV.
     * 
     * @param _key a {@code SecretKey} object
     * @param _initVector a {@code byte} array that represents the IV
     */
    public AesKeyHolder(SecretKey _key, byte[] _initVector) {
        key = _key;
        iv = _initVector;
    }

    /**
     * Generates a new AES key
     * 
     * @param keyLength key size in bits
     * 
     * @return the generated key
     * 
     * @throws NoSuchAlgorithmException thrown if the given algorithm is unknown
     */
    protected static SecretKey generateAesKey(int keyLength) throws NoSuchAlgorithmException {
        // KeyGenerator.init rejects sizes the provider does not support; usual AES sizes are 128,
        // 192 and 256 bits.
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(keyLength);
        return keyGen.generateKey();
    }

    public byte[] getKeyBytes() {
        // getEncoded may return null for a key without an encoded form.
        return key.getEncoded();
    }

    /** @return Initialization vector as byte array */
    public byte[] getIv() {
        return iv;
    }
}
