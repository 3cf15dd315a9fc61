/*
 * Dialog listener that answers the controller's recording confirmation with true, then dismisses
 * the dialog.
 */
package app.core;

class StateCallback
        implements DialogListener {
    final SessionActivity controller;

    StateCallback(SessionActivity controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(DialogBuilder dialog) {
        // Accepts the recording before the dialog closes.
        controller.answerRecordingConfirmation(true);
        dialog.dismiss();
    }
}
