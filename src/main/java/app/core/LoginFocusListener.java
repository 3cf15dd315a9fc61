/*
 * Manages a default 'm' in a login text field as its focus changes. Focusing an empty field fills
 * in 'm' with the cursor after it, and leaving a field that still holds only 'm' empties it again.
 * Either case flags the login to show the keyboard.
 */
package app.core;

import android.view.View;
import android.widget.EditText;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentLogin;

public class LoginFocusListener implements View.OnFocusChangeListener
{

    public LoginFocusListener(MeetingFragmentLogin login) {
        this.login = login;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText focusedTextField = (EditText)v;
        // Auto-connect is allowed only while the field is unfocused.
        login.autoConnect = !hasFocus;
		
        //Focused and still empty, insert 'm'
        if((hasFocus == true) && (focusedTextField.getText().toString().length() == 0))
        {
			login.showKeyboard = true;
            focusedTextField.setText("m");
            focusedTextField.setSelection(1);
        }
		//Focus lost and still only the default 'm', clear the text
        else if(hasFocus == false) {
            String content = focusedTextField.getText().toString();
            if(content.equals("m"))
            {
				login.showKeyboard = true;
                focusedTextField.setText("");
            }
        }
    }
	
	final MeetingFragmentLogin	login;
}
