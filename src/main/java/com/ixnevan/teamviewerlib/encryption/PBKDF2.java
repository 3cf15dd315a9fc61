/*
 * Derives keys through a native derive function from the teamviewer-aes library. deriveKeyFromSeed
 * makes the salt from a SHA-1 digest of the seed's bytes and uses 1000 iterations, and
 * deriveDefaultKey fixes the size at 32. If the library fails to load, the static block only logs,
 * and the failure shows up as UnsatisfiedLinkError in deriveKey, which reports it and returns
 * null.
 */
package com.ixnevan.teamviewerlib.encryption;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.core.ByteEncoder;
import app.core.ConnectionEvents;
import app.core.SessionManager;
import app.core.AppResources;

public class PBKDF2
{
	static
	{
		try
		{
			// LinkageError covers UnsatisfiedLinkError, so class initialisation goes on even
			// without the library.
			System.loadLibrary("teamviewer-aes");
		}
		catch (LinkageError e)
		{
			Logging.error("PBKDF2", "!!!could not load AES Lib!!!");
			e.printStackTrace();
		}
	}
	
	public static byte[] deriveKey(
			int keySize,
			byte[] password,
			byte[] salt,
			int iterationCount)
	{
		byte[] derivedKey = null;
		try
		{
			derivedKey = derive(keySize, password, salt, iterationCount);
		}
		catch (UnsatisfiedLinkError e)
		{
			Logging.error("PBKDF2", "derive key failed");
			e.printStackTrace();
			SessionManager sessionManager = SessionManager.getInstance();
			ConnectionEvents.ConnectionEvent connectionEvent = ConnectionEvents.ConnectionEvent.ERROR_LOADING_NATIVE_LIBRARY;
			sessionManager.handleConnectionEvent(sessionManager.getSessionId(), connectionEvent);
			TVApplication.showToastResource(AppResources.Strings.errorMessage_LoadingNativeScreenshotLibrary_Caption);
		}
		// Null when the native call could not be linked.
		return derivedKey;
	}
	
	public static byte[] deriveKeyFromSeed(byte[] password, int seed, int size)
	{
		MessageDigest sha1;
		try
		{
			sha1 = MessageDigest.getInstance("SHA1");
			byte[] data = ByteEncoder.intToBytes(seed);
			// The salt is the 20-byte SHA-1 digest of ByteEncoder's encoding of the seed, so equal
			// seeds always give equal salts.
			byte[] salt = sha1.digest(data);
			return deriveKey(size, password, salt, 1000);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// Reached only when no SHA1 digest is available.
		return null;
	}
	
	public static byte[] deriveDefaultKey(byte[] password, int seed)
	{
		return deriveKeyFromSeed(password, seed, 32);
	}

	private static native byte[] derive(
			int keySize,
			byte[] password,
			byte[] salt,
			int iterationCount);
}
