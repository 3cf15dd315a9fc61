package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentLogin;

/**
 * Keeps a leading 'm' in the login entry field when it gets deleted.
 */
public class LoginTextWatcher implements TextWatcher {

    /**
     * Current target entry field
     */
    final EditText field;

    /**
     * Entry dialog container
     */
    final MeetingFragmentLogin login;

    /**
     * Initializes a listener for login data entry.
     */
    public LoginTextWatcher(MeetingFragmentLogin value, EditText entry) {
        login = value;
        field = entry;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // prepend Symbol 'm'
        if (before == 1 && count == 0 && start == 0 && !login.autoConnect && !login.showKeyboard) {
            login.showKeyboard = true;
            String input = s.toString();
            field.setText("m" + input);
            // Places the cursor right after the restored 'm'.
            field.setSelection(1);
        } else if (login.showKeyboard) {
            login.showKeyboard = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
