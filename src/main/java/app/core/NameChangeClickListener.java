package app.core;

import android.view.View;

class NameChangeClickListener implements View.OnClickListener {

    final ParticipantListAdapter owner;

    NameChangeClickListener(ParticipantListAdapter ownerIn) {
        owner = ownerIn;
    }

    /**
     * Sets up and shows the name change dialog. Its positive button is tied to the owner under the
     * name onNameChangedDialogPositive, which the result callback also uses.
     */
    @Override
    public void onClick(View v) {
        MessageBus platform = DialogManager.getPlatform();
        DialogBuilder dialog = platform.request(ClientInfo.getInstance().getMeetingName());
        dialog.setProgress(AppResources.StringIds.dialog_change_name_description);
        dialog.setPositiveButton(AppResources.StringIds.ok);
        dialog.setIconRes(AppResources.StringIds.cancel);
        platform.removeListener(owner, new DialogEvent("onNameChangedDialogPositive", dialog.getResult(), DialogEvent.DialogEventType.Positive));
        platform.request(dialog.getResult());
        dialog.show();
    }
};
