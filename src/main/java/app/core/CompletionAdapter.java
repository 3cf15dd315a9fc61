package app.core;

/**
 * When the dialog reports a result, the owner declines the recording, then the dialog is
 * dismissed.
 */
class CompletionAdapter implements DialogListener {
    final SessionActivity owner;

    CompletionAdapter(SessionActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(DialogBuilder dlg) {
        owner.answerRecordingConfirmation(false);
        dlg.dismiss();
    }
}
