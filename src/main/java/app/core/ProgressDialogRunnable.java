/*
 * Runnable that shows a progress dialog on the activity's backstack host under the tag
 * "progressdialog".
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class ProgressDialogRunnable implements Runnable {

    final ProgressDialog progressDialog;
    final ActivityBase activityBase;

    ProgressDialogRunnable(ProgressDialog progressDialog, ActivityBase activityBase)
    {
        this.progressDialog = progressDialog;
        this.activityBase = activityBase;
    }

    @Override
    public void run() {
        ProgressDialog tvProgressDialogImpl = progressDialog;
        ActivityBase act = activityBase;

        BackstackHost backstackHost = act.getBackstack();

        // If show throws IllegalStateException, the error is logged and the dialog is simply not
        // shown, so the runnable does not fail.
        try {
            tvProgressDialogImpl.show(backstackHost, "progressdialog");
        }  catch (IllegalStateException e) {
            Logging.error("TVProgressDialogImpl", "show: IllegalStateException caught");
        }
    }
}
