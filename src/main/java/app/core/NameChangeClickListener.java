/*
 * Opens a text input dialog created with the current meeting name, with a change-name title and OK
 * and Cancel buttons. The positive event is registered against the owning adapter under the name
 * onNameChangedDialogPositive, and Cancel uses the bus's standard negative handling.
 */
package app.core;

import android.view.View;

class NameChangeClickListener implements View.OnClickListener {

    final ParticipantListAdapter owner;

    NameChangeClickListener(ParticipantListAdapter ownerIn) {
        owner = ownerIn;
    }

    @Override
    public void onClick(View v) {
        MessageBus platform = DialogManager.getMessageBus();
        DialogBuilder dialog = platform.createTextInputDialog(ClientInfo.getInstance().getMeetingName());
        dialog.setTitle(AppResources.StringIds.dialog_change_name_description);
        dialog.setPositiveButton(AppResources.StringIds.ok);
        dialog.setNegativeButton(AppResources.StringIds.cancel);
        platform.addDialogEvent(owner, new DialogEvent("onNameChangedDialogPositive", dialog.getDialogId(), DialogEvent.DialogEventType.Positive));
        platform.addStandardNegativeEvent(dialog.getDialogId());
        dialog.show();
    }
};
