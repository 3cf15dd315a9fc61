package app.core;

import android.view.View;

/**
 * Clicking dispatches a Positive event with empty text for this dialog's id.
 */
class SendClickListener2 implements View.OnClickListener {

    final DialogFragmentImpl dialog;

    SendClickListener2(DialogFragmentImpl dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DialogClickHub.getInstance().dispatch(new DialogEvent("", dialog.dialogId, DialogEvent.DialogEventType.Positive), dialog);
    }
}
