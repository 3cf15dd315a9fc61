/*
 * Reaches MemoryFile's non-public getFileDescriptor method through reflection. The Method is
 * looked up once when the class loads. If that lookup fails it stays null, and getFileDescriptor
 * then logs and returns null, as it also does on access or invocation errors.
 */
package app.core;

import android.os.MemoryFile;

import com.ixnevan.corelib.logging.Logging;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Helper class, that helps with usage of {@link MemoryFile}. */
public class MemoryFileHelper {

	private static final String TAG = "MemoryFileHelper";

	/**
	 * Resolved during class initialisation; null when MemoryFile declares no no-argument method of
	 * this name.
	 */
	private static final Method getFileDescriptorMethod = lookupMethod("getFileDescriptor");

	/**
	 * Gets the FileDescriptor from a memoryfile.
	 *
	 * @param mf the memory file
	 */
	public static FileDescriptor getFileDescriptor(final MemoryFile mf) {
		try {
			if (getFileDescriptorMethod != null) {
				return (FileDescriptor) getFileDescriptorMethod.invoke(mf);
			} else {
				Logging.error(TAG, "getFileDescriptor: Error - Nullpointer");
				return null;
			}
		} catch (IllegalAccessException e) {
			Logging.error(TAG, "getFileDescriptor: Error - IllegalAccess");
		} catch (InvocationTargetException e) {
			Logging.error(TAG, "getFileDescriptor: Error - InvocationTarget");
		}
		return null;
	}

	private static Method lookupMethod(String name) {
		try {
			return (MemoryFile.class.getDeclaredMethod(name));
		} catch (NoSuchMethodException e) {
			Logging.error(TAG, "getMethod(): Error - NoSuchMethod");
		}
		return null;
	}
}
