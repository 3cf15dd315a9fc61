/*
 * Unchecked exception that carries only a message, passed straight to AndroidRuntimeException.
 */
package app.core;

import android.util.AndroidRuntimeException;

/** Runtime exception */
final class AppRuntimeException extends AndroidRuntimeException {
	public AppRuntimeException(String msg) {
		super(msg);
	}
}
