/*
 * Fills the password field with the given text and places the cursor after its last character.
 * When it runs after the view was torn down, it only logs an error.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class SetTextRunnable implements Runnable {
    final PasswordDialog dialog;
    final String text;

    SetTextRunnable(PasswordDialog dialog, String text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void run() {
        if (this.dialog.passInput != null) {
            this.dialog.passInput.setText(this.text);
            this.dialog.passInput.setSelection(this.text.length());
        } else {
            Logging.error("TVDialogPasswordImpl", "setEditText: EditText is null");
        }
    }
}
