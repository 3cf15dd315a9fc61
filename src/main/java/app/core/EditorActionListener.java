/*
 * Submits the password on any editor action from the input field. It reads the text before tearing
 * down the view, because teardown clears passInput. The listener is only called when both the
 * listener and the field exist.
 */
package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final PasswordDialog dialog;
    final ProgressDialogHolder callbacks;

    EditorActionListener(PasswordDialog dialog, ProgressDialogHolder callbacks) {
        this.dialog = dialog;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (this.callbacks.listener != null && this.dialog.passInput != null)
        {
            this.callbacks.listener.onText(this.dialog.passInput.getText().toString());
        }

        this.dialog.onDestroyView();
        // Returning true consumes the action for every action id.
        return true;
    }
}
