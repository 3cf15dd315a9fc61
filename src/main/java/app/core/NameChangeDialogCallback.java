/*
 * Handles the result of the name change dialog. Text from a TextInputDialog becomes the own
 * participant name through FileTransferManager, unless it is empty. For any dialog type, the
 * positive event with the same name and dialog id is then removed and the dialog is dismissed.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class NameChangeDialogCallback implements DialogListener {
    final ParticipantListAdapter owner;

    NameChangeDialogCallback(ParticipantListAdapter arg) {
        owner = arg;
    }

    @Override
    public void onResult(DialogBuilder dialog) {
        if (!(dialog instanceof TextInputDialog)) {
            Logging.error("ParticipantEntryListAdapter", "dialog is not a text input dialog!");
        }
        else {
            String name = ((TextInputDialog) dialog).getText();

            if (name.length() > 0) {
                FileTransferManager.getInstance().setOwnParticipantName(name);
            }
        }

        DialogManager.getMessageBus().removeDialogEvent(owner, new DialogEvent("onNameChangedDialogPositive", dialog.getDialogId(), DialogEvent.DialogEventType.Positive));
        dialog.dismiss();
    }
};
