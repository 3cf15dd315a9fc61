package app.core;

/**
 * When the dialog reports a result, loading is turned off on the owner, then the dialog is
 * dismissed.
 */
class CompletionAdapter implements DialogListener {
    final SessionActivity owner;

    CompletionAdapter(SessionActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(DialogBuilder dlg) {
        owner.setLoading(false);
        dlg.dismiss();
    }
}
