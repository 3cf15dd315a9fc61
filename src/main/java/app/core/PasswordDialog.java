/*
 * Asks for a password in a dialog fragment and reports the result through the shared
 * ProgressDialogHolder callbacks. newInstance stores an initial text; onCreateView inflates the
 * layout, queues that text into the input field, picks the OK button variant for the platform
 * version and attaches the OK, cancel and editor-action listeners. show posts the actual display
 * onto the UI thread. Each listener then calls onDestroyView, which hides the keyboard, runs the
 * base teardown and afterwards detaches the listeners and clears the view fields.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;

public class PasswordDialog extends BaseDialogFragment {

    private String password;
    /** Textinputfield. */
    EditText passInput;
    /** Button OK, can be changed for Android ICS. */
    private View okButton;
    /** Button Cancel, can be changed for Android ICS. */
    private View cancelButton;

    /**
     * An instance created here has no initial text, so setPasswordText returns without doing
     * anything in onCreateView.
     */
    @Deprecated
    public PasswordDialog() { }

    public static PasswordDialog newInstance(String password) {
        PasswordDialog dialog = new PasswordDialog();
        dialog.password = password;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // From Ice Cream Sandwich on, the layout's ICS OK button is kept. Older versions swap in
        // the other OK button and adjust the separators, hiding both of them below Honeycomb.
        boolean showOKButton = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        boolean hideSeparatorFix = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

        ProgressDialogHolder callbacks = ProgressDialogHolder.getInstance();

        final View titleView = inflater.inflate(AppResources.Layouts.dialog_passwordinput, null);
        final TextView passwdTitle = (TextView) titleView.findViewById(AppResources.Ids.passInputTextView);
        passwdTitle.setText(getActivity().getString(AppResources.Strings.passwordText));
        // Must be assigned before setPasswordText, because the queued runnable writes into this
        // field when it runs.
        this.passInput = (EditText) titleView.findViewById(AppResources.Ids.passInputText);
        setPasswordText(this.password);

        this.okButton = titleView.findViewById(AppResources.Ids.passInputButtonOkICS);
        if (!showOKButton)
        {
            titleView.findViewById(AppResources.Ids.separatorCancelOk).setVisibility(View.GONE);
            View separator = titleView.findViewById(AppResources.Ids.separatorOkCancel);
            View separatorTop = titleView.findViewById(AppResources.Ids.separatorTop);
            if (hideSeparatorFix)
            {
                separator.setVisibility(View.GONE);
                separatorTop.setVisibility(View.GONE);
            }
            else
            {
                separator.setVisibility(View.VISIBLE);
            }
            this.okButton.setVisibility(View.GONE);
            this.okButton = titleView.findViewById(AppResources.Ids.passInputButtonOk);
            this.okButton.setVisibility(View.VISIBLE);
        }

        this.okButton.setOnClickListener(new OkClickListener(this, callbacks));

        this.cancelButton = titleView.findViewById(AppResources.Ids.passInputButtonCancel);
        this.cancelButton.setOnClickListener(new CancelClickListener(this, callbacks));

        this.passInput.setOnEditorActionListener(new EditorActionListener(this, callbacks));

        // Without a dialog, the title, focus and keyboard-mode setup are skipped and only the view
        // is returned.
        final Dialog dia = getDialog();

        if (dia != null) {
            dia.setTitle(getActivity().getString(AppResources.Strings.passwordHeader));
            if (this.passInput != null) {
                this.passInput.requestFocus();
            }
            dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return titleView;
    }

    /**
     * Does not show the dialog immediately: the display is posted to the activity's UI thread, and
     * a null activity is only logged.
     */
    public final void show(ActivityBase activity) {
        if (activity == null) {
            Logging.error("TVDialogPasswordImpl", "show: activity is null");
            return;
        }

        activity.runOnUiThread(new ShowDialogRunnable(this, activity));
    }

    /**
     * Hide the software keyboard.
     */
    private void hideSoftKeyboard() {
        final Dialog dialog = getDialog();
        final ActivityBase activity = (ActivityBase) getActivity();
        if (dialog == null || activity == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final View viewFocus = dialog.getCurrentFocus();
        if (imm == null || viewFocus == null) {
            Logging.error("TVDialogPasswordImpl", "hideSoftKeyboard: imm or focussed View is null");
            return;
        }

        imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
    }

    @Override
    public final void onDestroyView() {
        // Hides the keyboard first, while getDialog and the dialog's focused view can still be
        // reached.
        hideSoftKeyboard();

        // The base teardown dismisses a showing dialog; the framework requires it on every call.
        super.onDestroyView();

        // Listeners are detached and fields cleared after teardown, so a second call finds null
        // fields and skips this part. Callers must read passInput before calling this method.
        if (this.passInput != null) {
            this.passInput.setOnClickListener(null);
            this.passInput.setOnEditorActionListener(null);
            this.passInput = null;
        }
        if (this.okButton != null) {
            this.okButton.setOnClickListener(null);
            this.okButton = null;
        }
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;
        }
    }

    public final void setPasswordText(String text) {
        if (text == null) {
            return;
        }

        // The text is applied later on the main dispatcher, not during this call.
        DispatchTarget.MAIN.dispatch(new SetTextRunnable(this, text));
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancellation by the framework, such as a back press, is forwarded to the shared cancel
        // listener with a null dialog, the same call the cancel button makes.
        final DialogInterface.OnCancelListener listener = ProgressDialogHolder.getInstance().cancelListener;
        if (listener != null) {
            listener.onCancel(null);
        } else {
            Logging.error("TVDialogPasswordImpl", "onCancel: no oncancelListener set");
        }
    }

}
