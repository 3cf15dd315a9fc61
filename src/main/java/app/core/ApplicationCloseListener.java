/*
 * Dialog callback that dismisses the dialog it receives. If that dialog is the application's
 * stored reconnect dialog, it first clears that stored reference to null.
 */
package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

public class ApplicationCloseListener implements DialogListener {
    final TVApplication application;

    public ApplicationCloseListener(TVApplication application) {
        this.application = application;
    }

    @Override
    public void onResult(DialogBuilder view) {
        if (view == TVApplication.getReconnectDialog(application))
            TVApplication.setReconnectDialog(application, null);
        view.dismiss();
    }

}
