package app.core;

import android.view.KeyEvent;
import android.view.View;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentLogin;

/**
 * Triggers the login when the Enter key is pressed.
 */
public class LoginKeyListener implements View.OnKeyListener {
    final MeetingFragmentLogin login;

    public LoginKeyListener(MeetingFragmentLogin value) {
        login = value;
    }

    /**
     * Handles key events during login
     *
     * @param v     - The view that has the focus
     * @param keyCode - The code for the physical key that was pressed
     * @param event   - The KeyEvent object that contains full information about
     *                the event
     * @return if the listener has consumed the event
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Check if Enter Key has been pressed, then trigger the connection
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only the DOWN event of Enter connects, so the matching UP does not connect a second
            // time. A null event is ignored.
            if (event != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    MeetingFragmentLogin.triggerConnect(login);
                }
            }
        }
        // Returns false even for Enter, so the event still reaches the view's default handling.
        return false;
    }

}
