/*
 * Dialog callback that only dismisses the dialog it receives; the stored application is not used
 * in the shown code.
 */
package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

public class SessionCloser implements DialogListener {

    final TVApplication application;

    public SessionCloser(TVApplication application) {
        this.application = application;
    }

    @Override
    public void onResult(DialogBuilder view) {
        view.dismiss();
    }
}
