/*
 * Holds at most one PasswordDialog at a time behind a singleton that is created on first use. show
 * first dismisses the SessionCleaner's dialog and tears down any earlier dialog, then creates and
 * shows a new one with the given title. The setters only store the callbacks.
 */
package app.core;

import android.content.DialogInterface;

public class ProgressDialogHolder {

    private static ProgressDialogHolder instance = null;

    //Variables

    PasswordDialog dialog;
    TextCallback listener = null;
    DialogInterface.OnCancelListener cancelListener = null;

    //Constructors

    private ProgressDialogHolder() {
    }

    //Getter

    public static ProgressDialogHolder getInstance() {
        // Created on first request; every later call returns the same object.
        if (instance == null)
            instance = new ProgressDialogHolder();

        return instance;
    }

    //Methods

    public final void show(final ActivityBase activity, final String _windowTitle) {
        SessionCleaner.getInstance().dismiss();

        if (dialog != null) {
            dialog.onDestroyView();
            dialog = null;
        }

        dialog = PasswordDialog.newInstance(_windowTitle);
        dialog.show(activity);
    }

    /**
     * Only the view is torn down and the reference stays set, so a later show calls onDestroyView
     * on this dialog again before it replaces it.
     */
    public final void dismiss() {
        if (dialog != null)
            dialog.onDestroyView();
    }

    //Setter

    public final void setListener(final TextCallback _listener) {
        listener = _listener;
    }

    public final void setCancelListener(final DialogInterface.OnCancelListener _listener) {
        cancelListener = _listener;
    }
}
