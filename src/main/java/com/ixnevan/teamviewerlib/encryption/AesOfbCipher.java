/*
 * Implements an AES output-feedback stream cipher: a keystream is made block by block and XORed
 * with the input, so one process call both encrypts and decrypts. The keystream comes either from
 * native code through the state array returned by ofbinit, or, when that array is null, from
 * encrypting each 16-byte block again with a Java AES/ECB cipher. All three factories end in
 * newCipher. resetIv restarts the stream from a counter-based IV, and process consumes the stream
 * across calls, tracking its place in keystreamPos.
 */
package com.ixnevan.teamviewerlib.encryption;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import app.core.AesKeyHolder;
import app.core.ConnectionEvents;
import app.core.SessionManager;
import app.core.AppResources;

public class AesOfbCipher extends AesKeyHolder
{
	static
	{
		System.loadLibrary("teamviewer-aes");
		Logging.info("TV_AesOfbCipher", " lib loaded");
	}
	
	protected final Cipher cipher;
	/**
	 * Native state from ofbinit. When it is null the Java ECB path is used, and when it is set
	 * cipher is null and the native path is used.
	 */
	protected final byte[] iv2;
	protected byte[] keystream;
	protected final boolean ofbReady;
	
	protected int blockSize;
	/**
	 * When this equals blockSize the buffer is used up, and the next byte processed refills it
	 * first.
	 */
	protected int keystreamPos;
	
	protected AesOfbCipher(
			Cipher cipher,
			SecretKey secretKey,
			byte[] iv,
			byte[] iv2)
	{
		super(secretKey, iv);
		this.cipher = cipher;
		this.iv2 = iv2;
		ofbReady = true;
		if(iv2 != null)
		{
			// On the native path each ofbupdate call fills 16000 keystream bytes.
			blockSize = 16000;
			keystream = new byte[blockSize];
		}
		else
		{
			blockSize = 16;
			keystream = new byte[blockSize];
			// On the Java path the IV held by the base class is the first block fed to AES, not a
			// keystream block itself.
			System.arraycopy(this.iv, 0, keystream, 0, 16);
		}
		// The stream starts out marked as used up, so the first byte processed triggers a refill.
		keystreamPos = blockSize;
	}
	
	public final static AesOfbCipher create(int keyLengthBits, boolean initNativeOFB)
	{
		/*create session key and iv*/
		byte[] key = new byte[keyLengthBits / 8];
        // The key has keyLengthBits / 8 bytes, so 256 gives 32. The IV always has 16 bytes, and
        // both come from SecureRandom.
        byte[] iv  = new byte[16];
		SecureRandom secrand = new SecureRandom();
		secrand.nextBytes(key);
		secrand.nextBytes(iv);
		return newCipher(key, iv, initNativeOFB);
	}
	
	public final static AesOfbCipher fromKeyAndIv(byte[] keyAndIv)
	{
		// Expects exactly 32 key bytes followed by 16 IV bytes, and any other length logs and
		// returns null. This factory always asks for the native path.
		if(keyAndIv.length != 48)
		{
			Logging.error("TV_AesOfbCipher", "SessionEncryption(): invalid keyIV.length=" + keyAndIv.length);
			return null;
		}
		/*get AES key and iv*/
		byte[] aesKey = new byte[32];
		System.arraycopy(keyAndIv, 0, aesKey, 0, 32);
		byte[] iv = new byte[16];
		System.arraycopy(keyAndIv, 32, iv, 0, 16);
		return newCipher(aesKey, iv, true);
	}
	
	public final static AesOfbCipher newCipher(byte[] key, byte[] iv, boolean initNativeOFB)
	{
        try
        {
			SecretKey secretKey = new SecretKeySpec(key, "AES");
			Cipher cipher = null;
			byte[] iv2 = null;
			if(initNativeOFB)
			{
				// The key length is passed in bits, so a 32-byte key gives 256. If ofbinit returns
				// null, the code falls back to the Java cipher below.
				iv2 = ofbinit(key.length * 8, key, iv);
			}
			if(iv2 == null)
			{
				// ECB without padding encrypts exactly one 16-byte block per update, which is the
				// feedback step of OFB.
				cipher = Cipher.getInstance("AES/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			}
			return new AesOfbCipher(cipher, secretKey, iv, iv2);
        }
		catch(GeneralSecurityException e)
        {
			// Every failure ends in a null return. A link failure also shows a toast and reports
			// ERROR_LOADING_NATIVE_LIBRARY for the current session.
			Logging.error("TV_AesOfbCipher", "newCipher " + e.getMessage());
        }
        catch(UnsatisfiedLinkError e)
        {
			Logging.error("TV_AesOfbCipher", "could not load AesOfbCipher lib: " + e.getMessage());
			TVApplication.showToastResource(AppResources.Strings.errorMessage_LoadingNativeScreenshotLibrary_Caption);
			SessionManager sessionManager = SessionManager.getInstance();
			ConnectionEvents.ConnectionEvent connectionEvent = ConnectionEvents.ConnectionEvent.ERROR_LOADING_NATIVE_LIBRARY;
			sessionManager.handleConnectionEvent(sessionManager.getSessionId(), connectionEvent);
        }
		return null;
	}
	
	private static native byte[] ofbinit(int keyInBits, byte[] aesKey, byte[] iv);
	
	private static native void ofbprocess(byte[] iv2, final byte[] plaintext, byte[] ciphertext);

	private static native void ofbupdate(byte[] iv2, byte[] keystream);
	
	private static native void ofbSetIV(byte[] iv2, byte[] iv);
	
	public final void resetIv(long counter, int dataSize)
	{
		// Builds the new IV from the counter as 8 little-endian bytes followed by bytes 8 to 15 of
		// the original IV. For example, counter 1 gives 01 00 00 00 00 00 00 00 and then
		// iv[8..15].
		final ByteBuffer counterBuffer = ByteBuffer.allocate(16);
		counterBuffer.order(ByteOrder.LITTLE_ENDIAN);
		counterBuffer.putLong(counter);
		counterBuffer.put(iv, 8, 8);
		if(iv2 != null)
		{
			// Rounds up to the next multiple of 16 strictly above dataSize, so 100 gives 112 and
			// 32 gives 48.
			blockSize = ((dataSize / 16) + 1 ) * 16;
			keystream = new byte[blockSize];
			ofbSetIV(iv2, counterBuffer.array());
		}
		else
		{
			// On the Java path the block size stays 16 and only the block's contents are replaced.
			System.arraycopy(counterBuffer.array(), 0, keystream, 0, 16);
		}
		// Forces a refill on the next process call, so the new IV is encrypted before any byte is
		// used.
		keystreamPos = blockSize;
	}
	
	public final byte[] process(final byte[] input)
	{
        int length = input.length;
        byte[] output = new byte[length];
		if(iv2 == null || ofbReady)
		{
			try
	        {
				for(int i = 0; i < length; i++)
				{
					// keystreamPos carries over between calls, so on the Java path feeding data in
					// pieces gives the same output as one call.
					if (keystreamPos == blockSize)
					{
						if (iv2 != null)
						{
							ofbupdate(iv2, keystream);
							keystreamPos = 0;
						}
						else
						{
							keystream = cipher.update(keystream);
							keystreamPos = 0;
						}
					}
					// XOR is its own inverse, so applying the same stream position to ciphertext
					// restores the plaintext.
					output[i] = (byte) (input[i] ^ keystream[keystreamPos++]);
				}
			}
	        catch (ArrayIndexOutOfBoundsException e)
	        {
				Logging.error("TV_AesOfbCipher", "process: " + e.getMessage());
	        }
		}
		else
		{
			ofbprocess(iv2, input, output);
		}
		return output;
	}
	
}
