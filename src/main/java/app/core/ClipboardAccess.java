package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

/**
 * Access to the device clipboard: remote text is written into it, and a listener hears local
 * changes.
 */
public abstract class ClipboardAccess
{
    public interface Listener
    {
        void onChanged(String text);
    }

    private static ClipboardAccess instance = null;

    public static synchronized ClipboardAccess getInstance()
    {
        if (instance == null)
        {
            instance = new ClipboardHost();
        }
        return instance;
    }

    protected Listener listener = null;

    public abstract void setText(String text);

    public abstract void clear();

    public abstract void setListener(Listener listener);

    public abstract void stopListening();

    /**
     * Clipboard of the device, through the system ClipboardManager. Writes run on the main thread.
     */
    static class ClipboardHost extends ClipboardAccess
    {
        final ClipboardManager clipboard;
        /** Set when we write the clipboard ourselves, so that change is not reported back. */
        boolean skipNext = false;
        private final ClipboardChangeListener changeListener = new ClipboardChangeListener(this);
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        ClipboardHost()
        {
            clipboard = (ClipboardManager) TVApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        }

        @Override
        public void setText(String text)
        {
            if (listener != null)
            {
                skipNext = true;
            }
            mainHandler.post(new ClipboardSetTask(this, text));
        }

        @Override
        public void clear()
        {
            if (clipboard != null)
            {
                clipboard.clearPrimaryClip();
            }
        }

        @Override
        public void setListener(Listener listener)
        {
            this.listener = listener;
            if (clipboard != null)
            {
                clipboard.removePrimaryClipChangedListener(changeListener);
                clipboard.addPrimaryClipChangedListener(changeListener);
            }
            else
            {
                Logging.error("TVClipboard", "setListener: no clipboard service");
            }
        }

        @Override
        public void stopListening()
        {
            if (clipboard != null)
            {
                clipboard.removePrimaryClipChangedListener(changeListener);
            }
            listener = null;
        }

        String readClipboardText()
        {
            if (clipboard == null)
            {
                return null;
            }
            final ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0)
            {
                return null;
            }
            final CharSequence text = clip.getItemAt(0).coerceToText(TVApplication.getInstance());
            return text != null ? text.toString() : null;
        }
    }
}
