/*
 * Handles the password dialog's cancel button. It tears down the dialog's view first, then
 * notifies the shared cancel listener, if one is set, passing a null dialog interface.
 */
package app.core;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener {
    final PasswordDialog dialog;
    final ProgressDialogHolder callbacks;

    CancelClickListener(PasswordDialog dialog, ProgressDialogHolder callbacks) {
        this.dialog = dialog;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View view) {
        this.dialog.onDestroyView();

        if (this.callbacks.cancelListener != null) {
            this.callbacks.cancelListener.onCancel(null);
        }
    }
}
