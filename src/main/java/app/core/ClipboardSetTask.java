/*
 * Runnable that puts a string on the host's clipboard as a plain-text clip. A NullPointerException
 * raised while building or setting the clip is logged and not rethrown.
 */
package app.core;

import android.content.ClipData;

import com.ixnevan.corelib.logging.Logging;

class ClipboardSetTask implements Runnable {

    final String text;
    final ClipboardAccess.ClipboardHost manager;

    ClipboardSetTask(final ClipboardAccess.ClipboardHost manager, final String text) {

        this.manager = manager;
        this.text = text;
    }

    @Override
    public void run() {
        try {

            // The clip is labelled "TVClipboard" and carries the text exactly as given to the
            // constructor.
            final ClipData clip = ClipData.newPlainText("TVClipboard", this.text);
            this.manager.clipboard.setPrimaryClip(clip);
        } catch (final NullPointerException npe) {

            // the clipboard service may be missing
            Logging.error("TVClipboard", "setText not possible because there's no clipboard service");
        }
    }
}
