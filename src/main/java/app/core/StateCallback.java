package app.core;

class StateCallback
        implements DialogListener {
    final SessionActivity controller;

    StateCallback(SessionActivity controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(DialogBuilder dialog) {
        // Sets the controller waiting before the dialog closes.
        controller.setWaiting(true);
        dialog.dismiss();
    }
}
