/*
 * When the wait dialog is cancelled, marks the parent handler's client as AuthCancelledOrError,
 * clears the dialog's busy flag and then dismisses it.
 */
package app.core;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final AuthenticateHandler parent;
    final WaitDialog dialogCallback;

    CancelDialogListener(AuthenticateHandler parent, WaitDialog dialog_cb) {
        this.parent = parent;
        this.dialogCallback = dialog_cb;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
        dialogCallback.setBusy(false);
        dialogCallback.dismiss();
    }
}
