/*
 * Wraps two AES-CBC ciphers without padding, one set up to encrypt and one to decrypt, both with
 * the same key and IV that the AesKeyHolder base also keeps. The three newCipher factories build
 * an instance from a generated key with a zero IV, from a caller's key and IV, or from a caller's
 * key with a zero IV. If setup throws a GeneralSecurityException, the factory logs it and returns
 * null. encrypt zero-pads a partial last block, while decrypt needs whole blocks. decryptByteArray
 * gets its key and IV from RsaKey.getKeyBlob() through buildCipher and decrypts a whole array in
 * one call.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcCipher extends AesKeyHolder
{
  /**
   * Each Cipher is reused for every call. After doFinal, a JCE cipher returns to its initialised
   * state, so each encrypt or decrypt call starts a new CBC chain from the same IV.
   */
  protected final Cipher encryptor;
  protected final Cipher decryptor;

  protected AesCbcCipher(Cipher fEncryptor, Cipher fDecryptor, SecretKey key, byte[] v)
  {
    super(key, v);
    encryptor = fEncryptor;
    decryptor = fDecryptor;
  }

  /**
   * keyLen is passed unchanged to generateAesKey. The returned instance is null if key generation
   * or cipher setup fails.
   */
  public static AesCbcCipher newCipher(int keyLen)
  {
    AesCbcCipher aesCbcCipher = null;
    try
    {
      SecretKey secretKey = generateAesKey(keyLen);
      // All sixteen bytes stay zero, one AES block long.
      byte[] v = new byte[16];
      IvParameterSpec ivParamSpec = new IvParameterSpec(v);

      // With NoPadding, doFinal throws IllegalBlockSizeException for any length that is not a
      // multiple of 16, which is why encrypt pads first.
      Cipher enc = Cipher.getInstance("AES/CBC/NoPadding");
      enc.init(Cipher.ENCRYPT_MODE, secretKey, ivParamSpec);
      Cipher dec = Cipher.getInstance("AES/CBC/NoPadding");
      dec.init(Cipher.DECRYPT_MODE, secretKey, ivParamSpec);

      aesCbcCipher = new AesCbcCipher(enc, dec, secretKey, v);
    }
    catch (GeneralSecurityException e)
    {
      Logging.error("TV_AesCbcCipher", "newCipher keylen=" + keyLen + " " + e.getMessage());
    }

    return aesCbcCipher;
  }

  /**
   * The key must have a length AES accepts and the IV must be 16 bytes. Otherwise init throws, the
   * error is logged and null is returned.
   */
  public static AesCbcCipher newCipher(byte[] aesKey, byte[] iv)
  {
    AesCbcCipher aesCbcCipher = null;
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
      IvParameterSpec ivSpec = new IvParameterSpec(iv);

      Cipher enc = Cipher.getInstance("AES/CBC/NoPadding");
      enc.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
      Cipher dec = Cipher.getInstance("AES/CBC/NoPadding");
      dec.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

      aesCbcCipher = new AesCbcCipher(enc, dec, keySpec, iv);
    }
    catch (GeneralSecurityException e)
    {
      Logging.error("TV_AesCbcCipher", "newCipher key/iv " + e.getMessage());
    }

    return aesCbcCipher;
  }

  public static AesCbcCipher newCipher(byte[] aesKey)
  {
    AesCbcCipher aesCbcCipher = null;
    try
    {
      byte[] iv = new byte[16]; // 16 bytes = 128 bit (AES blocksize), null vector
      SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
      IvParameterSpec ivSpec = new IvParameterSpec(iv);

      Cipher enc = Cipher.getInstance("AES/CBC/NoPadding");
      enc.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
      Cipher dec = Cipher.getInstance("AES/CBC/NoPadding");
      dec.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

      aesCbcCipher = new AesCbcCipher(enc, dec, keySpec, iv);
    }
    catch (GeneralSecurityException e)
    {
      Logging.error("TV_AesCbcCipher", "newCipher key/iv " + e.getMessage());
    }

    return aesCbcCipher;
  }

  /**
   * Returns ciphertext whose length is the input length rounded up to the next multiple of 16, or
   * null after logging a cipher error. For example, length 20 becomes (20/16+1)*16 = 32, with 12
   * zero bytes appended. Length 32 is encrypted as it is. The output does not record how many
   * bytes were padding.
   */
  public byte[] encrypt(byte[] input, int srcOff, int length)
  {
    byte[] encrypted = null;
    try
    {
      if (length % 16 == 0)
      {
        encrypted = encryptor.doFinal(input, srcOff, length);
      }
      else
      {
        // zero-pad to a full block
        int newLength = (length / 16 + 1) * 16;
        byte[] tmp = new byte[newLength];
        System.arraycopy(input, srcOff, tmp, 0, length);
        encrypted = encryptor.doFinal(tmp);
      }
    }
    catch (GeneralSecurityException e)
    {
      Logging.error("TV_AesCbcCipher", "encrypt " + e.getMessage());
    }

    return encrypted;
  }

  /**
   * Decrypts in one doFinal call. A length that is not a multiple of 16 is logged and gives null.
   * Zero padding added by encrypt is not stripped.
   */
  public byte[] decrypt(byte[] input, int srcOff, int length)
  {
    byte[] decrypted = null;
    try
    {
      decrypted = decryptor.doFinal(input, srcOff, length);
    }
    catch (GeneralSecurityException e)
    {
      Logging.error("TV_AesCbcCipher", "decrypt " + e.getMessage());
    }
    return decrypted;
  }

  static public byte[] decryptByteArray(byte[] in, int windowsServiceAESIV)
  {
    AesCbcCipher cipherDec;

    // The length is checked before the cipher is built, so a bad length costs no key setup. An
    // empty array passes this check and decrypts to an empty result.
    if (in.length % 16 != 0)
    {
      Logging.error("TV_AesCbcCipher", "deCryptByteArray() invalid length=" + in.length);
      return null;
    }

    cipherDec = buildCipher(in, windowsServiceAESIV);
    if (cipherDec == null)
    {
      return null;
    }

    return cipherDec.decrypt(in, 0, in.length);
  }

  /**
   * Key and IV are both cut from RsaKey.getKeyBlob(), which must hold at least 32 bytes or the
   * bulk put throws IndexOutOfBoundsException. The IV is always blob bytes 16..31. The key depends
   * on windowsServiceAESIV, and both branches fill the 16-byte buffers completely, so array()
   * returns exactly the bytes written.
   */
  private static AesCbcCipher buildCipher(byte[] in, int windowsServiceAESIV)
  {

    ByteBuffer wrapper = ByteBuffer.allocate(16);
    ByteBuffer wrapperIV2 = ByteBuffer.allocate(16);
    if (windowsServiceAESIV != 0)
    {
      // Little-endian applies only to the putInt that follows. A value of 1 gives the key bytes 01
      // 00 00 00 followed by the first 12 blob bytes.
      wrapper.order(ByteOrder.LITTLE_ENDIAN);
      wrapper.putInt(windowsServiceAESIV);
      wrapper.put(RsaKey.getKeyBlob(), 0, 12);
      wrapperIV2.put(RsaKey.getKeyBlob(), 16, 16);
    }
    else
    {
      // With a zero value, the key is simply the first 16 blob bytes.
      wrapper.put(RsaKey.getKeyBlob(), 0, 16);
      wrapperIV2.put(RsaKey.getKeyBlob(), 16, 16);
    }
    return newCipher(wrapper.array(), wrapperIV2.array());
  }
}
