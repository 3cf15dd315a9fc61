/*
 * Turns a view click into a Positive dialog event carrying the wrapped dialog's id, and dispatches
 * it together with that dialog through the shared DialogClickHub.
 */
package app.core;

import android.view.View;

class DialogPositiveClickListener implements View.OnClickListener {

    final DialogFragmentImpl dialog;

    DialogPositiveClickListener(DialogFragmentImpl dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DialogClickHub.getInstance().dispatch(new DialogEvent("", dialog.dialogId, DialogEvent.DialogEventType.Positive), dialog);
    }
}
