/*
 * Lazily created singleton that stores values as AES-CBC encrypted files, using each preference
 * key directly as the file path. The AES key is sixteen bytes copied from offset 11 of RsaKey's
 * default key blob and stays fixed for the instance's life. Strings pass through putByteArray and
 * getByteArray as raw bytes. Failures are logged and reported as false or as the supplied default
 * instead of being thrown.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.io.File;

public class PreferenceStore{

	private AesCbcCipher cipher;
	private byte[] key;

	private static PreferenceStore instance = null;

	public static final PreferenceStore getInstance() {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		return instance;
	}

	/**
	 * Drops the singleton along with its cipher and key, so the next getInstance builds a fresh
	 * one.
	 */
	public static final void reset() {
		if (instance != null) {
			instance.cipher = null;
			instance.key = null;
			instance = null;
		}
	}
	private PreferenceStore() {

		key = new byte[16];
		System.arraycopy(RsaKey.getDefaultKeyBlob(), 11, key, 0, 16);
		cipher = AesCbcCipher.newCipher(key);
	}

	public final boolean putString(String key, String value) {
		boolean result = false;
		if (key != null && key.length() > 0 && value != null) {
			// Uses the platform default charset, which the new String(byte[]) in getString must
			// match to read the value back.
			result = putByteArray(key, value.getBytes());
		} else {
			Logging.error("EncryptedPreferenceManager", "putString params error");
		}
		return result;
	}
	
	public final String getString(String key, String defVal) {
		String result = defVal;
		if (key != null && key.length() > 0) {
			byte[] input = getByteArray(key, new byte[]{});

			if (input != null) {
				// An empty result, as when readRawData returns null, keeps defVal; trim also
				// strips leading and trailing characters up to U+0020.
				if(input.length > 0)
					result = new String(input).trim();
			} else {
				Logging.error("EncryptedPreferenceManager", "getString: decoded data error");
			}
		} else {
			Logging.error("EncryptedPreferenceManager", "getString params error");
		}
		return result;
	}

	public final boolean putByteArray(String key, byte[] value) {
		boolean result = false;
		if (key != null && key.length() > 0 && value != null) {
			byte[] encoded = cipher.encrypt(value, 0, value.length);

			try {
				result = FileManager.writeRawData(new File(key), encoded);
			} catch (Exception ex) {
				Logging.error("EncryptedPreferenceManager", "putByteArray: " + ex.getMessage());
			}
		} else {
			Logging.error("EncryptedPreferenceManager", "putByteArray params error");
		}
		return result;
	}

	/**
	 * Never returns null: with bad arguments a null defVal becomes an empty array, and a null from
	 * readRawData or a failed decryption yields defVal.
	 */
	public final byte[] getByteArray(String key, byte[] defVal) {
		byte[] result = defVal;
		if (key != null && key.length() > 0 && defVal != null) {
			File file = new File(key);
			byte[] data = FileManager.readRawData(file);
			
			if (data != null){
				byte[] decoded = cipher.decrypt(data, 0, data.length);
				if (decoded != null) {
					result = decoded;
				} else {
					Logging.error("EncryptedPreferenceManager", "getByteArray: decoded data error");
				}
			}
		} else {
			Logging.error("EncryptedPreferenceManager", "getByteArray params error");
			if (defVal == null) {
				result = new byte[]{};
			}
			
		}
		
		return result;
		
	}
}
