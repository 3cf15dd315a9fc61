package app.core;

import com.ixnevan.corelib.logging.Logging;

class DialogPositiveHandler implements DialogListener {

    DialogPositiveHandler(EditTextOptionsDialog pref) {
        preference = pref;
    }

    @Override
    public void onResult(DialogBuilder dialog) {
        if (dialog instanceof TextInputDialog) {
            TextInputDialog inpDialog = (TextInputDialog) dialog;
            String text = inpDialog.getText();
            // An empty entry leaves the value unchanged. The positive event is still unregistered
            // and the dialog dismissed, even when the dialog is not a text input dialog.
            if (text.length() > 0) {
                preference.applyValue(text);
            }
        } else {
            Logging.error("EditTextPreference", "dialog is not a text input dialog!");
        }

        MessageBus platformManager = DialogManager.getMessageBus();
        DialogEvent dialogEvent = new DialogEvent("onEditTextDialogPositive", dialog.getDialogId(), DialogEvent.DialogEventType.Positive);
        platformManager.removeDialogEvent(preference, dialogEvent);

        dialog.dismiss();
    }

    final EditTextOptionsDialog preference;
}
