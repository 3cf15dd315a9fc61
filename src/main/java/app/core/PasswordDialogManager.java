/*
 * Singleton WaitDialog that routes the password-wait state to the shared ProgressDialogHolder.
 * Creating the instance registers it with DialogManager. show only stores the text callback and
 * cancel listener. setBusy(true) installs them on the holder and shows it over the current
 * activity with an empty message, and setBusy(false) dismisses it. destroy unregisters the
 * instance and clears the holder's listeners. dismiss calls destroy and then getInstance, which
 * leaves a fresh, registered instance with no callbacks.
 */
package app.core;

import android.content.DialogInterface;

import com.ixnevan.corelib.logging.Logging;

public class PasswordDialogManager implements WaitDialog
{
    private static PasswordDialogManager instance = null;
    public static final PasswordDialogManager getInstance()
    {
        if (null == instance)
        {
            instance = new PasswordDialogManager();
        }
        return instance;
    }

    private DialogInterface.OnCancelListener cancelListener;
    private TextCallback callback;
    
    public static final void destroy()
    {
        if (null != instance)
        {
            DialogManager.setWaitDialog(null);
            final ProgressDialogHolder holder = ProgressDialogHolder.getInstance();
            holder.setCancelListener(null);
            holder.setListener(null);
            instance = null;
        }
        // Logged on every call, even when there was no instance to destroy.
        Logging.info("PasswordDialogManager","destroyed");
    }

    private PasswordDialogManager()
    {
        DialogManager.setWaitDialog( PasswordDialogManager.this);
    }

    @Override
    public final void show(TextCallback callback, DialogInterface.OnCancelListener cancelListener)
    {
        this.callback = callback;
        this.cancelListener = cancelListener;
    }

    @Override
    public final void setBusy(boolean busy)
    {

        final ProgressDialogHolder holder = ProgressDialogHolder.getInstance();

        if (busy)
        {
            holder.setCancelListener(cancelListener);
            holder.setListener(callback);
            // The listeners are set before show, so the shown dialog already reports to the
            // callbacks given in the last show call.
            holder.show((ActivityBase) ActivityTracker.getInstance()
                    .getCurrentActivity(), "");
        }
        else
        {
            holder.dismiss();
        }
    }

    @Override
    public void dismiss()
    {
        Logging.info("PasswordDialogManager","resetCallbacks");
        destroy();
        getInstance();
    }
}
