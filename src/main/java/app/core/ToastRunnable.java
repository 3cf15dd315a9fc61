/*
 * A single toast object with long duration is created on first use. Later runs only replace its
 * text, and every run shows the toast again.
 */
package app.core;

import android.widget.Toast;

import com.ixnevan.teamviewerlib.TVApplication;

/** shows a toast with the given message, reusing the application's toast */
public final class ToastRunnable implements Runnable
{
    final String message;

    public ToastRunnable(String message)
    {
        this.message = message;
    }

    @Override
    public void run()
    {
        if (TVApplication.getToast() == null) {
            TVApplication.setToast(Toast.makeText(TVApplication.getInstance(), message, Toast.LENGTH_LONG));
        }
        else
        {
            TVApplication.getToast().setText(message);
        }

        TVApplication.getToast().show();
    }
}
