/*
 * Turns a button click into a Neutral DialogEvent carrying the owning dialog's id and empty text,
 * and hands it to DialogClickHub together with the dialog.
 */
package app.core;

import android.view.View;

class DialogClickListener implements View.OnClickListener
{
    final DialogFragmentImpl dialog;

    DialogClickListener(DialogFragmentImpl dialogFragmentImpl)
    {
        this.dialog = dialogFragmentImpl;
    }

    @Override
    public void onClick(View view)
    {
        DialogClickHub.getInstance().dispatch(new DialogEvent("", this.dialog.dialogId, DialogEvent.DialogEventType.Neutral), this.dialog);
    }
}
