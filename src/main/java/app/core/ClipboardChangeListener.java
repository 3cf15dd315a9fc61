/*
 * Relays Android primary-clip changes to the host's listener with the text from readClipboardText;
 * when the host's skipNext flag is set, the flag is cleared and that one change goes unreported.
 */
package app.core;

import android.content.ClipboardManager;

import app.core.ClipboardAccess.ClipboardHost;

class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
	final ClipboardHost outer;

	ClipboardChangeListener(ClipboardHost outer) {
		this.outer = outer;
	}

	@Override
	public void onPrimaryClipChanged() {
		if (outer.skipNext) {
			outer.skipNext = false;
		} else {
			if (outer.listener != null) {
				outer.listener.onChanged(outer.readClipboardText());
			}
		}
	}
}
