/*
 * Handles the OK button. It captures the typed password, tears down the dialog view and dismisses
 * the SessionCleaner instance, and only then passes the text to the shared listener.
 */
package app.core;

import android.view.View;

class OkClickListener implements View.OnClickListener {
    final PasswordDialog dialog;
    final ProgressDialogHolder callbacks;

    OkClickListener(PasswordDialog dialog, ProgressDialogHolder callbacks) {
        this.dialog = dialog;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View view) {
        // Stays empty when the input field is already gone, so the listener still receives a
        // non-null string.
        String pwd = "";
        if (this.dialog.passInput != null) {
            pwd = this.dialog.passInput.getText().toString();
        }

        this.dialog.onDestroyView();
        SessionCleaner.getInstance().dismiss();

        if (this.callbacks.listener != null) {
            this.callbacks.listener.onText(pwd);
        }
    }
}
