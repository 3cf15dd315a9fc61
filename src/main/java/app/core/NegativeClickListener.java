/*
 * Turns a click into a Negative dialog event with an empty name and the dialog's id, dispatched
 * through DialogClickHub together with that dialog.
 */
package app.core;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {

    final DialogFragmentImpl dialog;

    NegativeClickListener(final DialogFragmentImpl dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DialogClickHub.getInstance().dispatch(new DialogEvent("", dialog.dialogId, DialogEvent.DialogEventType.Negative), dialog);
    }
}
