/*
 * Shows the password dialog through the activity's back stack host under a fixed tag. An
 * IllegalStateException from showing is logged and swallowed, so the caller never sees it.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class ShowDialogRunnable implements Runnable {
    final PasswordDialog dialog;
    final ActivityBase activity;

    ShowDialogRunnable(PasswordDialog dialog, ActivityBase activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        final BackstackHost manager = this.activity.getBackstackHost();
        try {
            this.dialog.show(manager, "dialog_passwordinput");
        } catch (IllegalStateException e) {
            Logging.error("TVDialogPasswordImpl", "show: IllegalStateException caught");
        }
    }
}
