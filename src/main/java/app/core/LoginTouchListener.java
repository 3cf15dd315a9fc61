package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentLogin;

/**
 * Triggers the login shortly after the view is touched.
 */
public class LoginTouchListener implements View.OnTouchListener {

    final MeetingFragmentLogin login;

    /**
     * Creates a touch listener which triggers the login after some time.
     *
     * @param value container
     */
    public LoginTouchListener(MeetingFragmentLogin value) {
        login = value;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Handle touch presses
        if (event != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // start connection
                final int LONG_PRESS_DELAY_MS = 500;
                // The task is not removed on release. Any touch down connects 500 ms later, and
                // each repeated touch posts another task.
                view.postDelayed(new LoginLongPressTask(this), LONG_PRESS_DELAY_MS);
                // Returning false leaves the touch to the view's normal handling.
                return false;
            }
        }
        return false;
    }
}
