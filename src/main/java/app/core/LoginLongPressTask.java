package app.core;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentLogin;

/**
 * Triggers the login on the login screen after a delay.
 */
class LoginLongPressTask implements Runnable {
    final LoginTouchListener touchListener;

    /**
     * Initializes:
     *
     * @param value parent {@code LoginTouchListener}
     */
    LoginLongPressTask(LoginTouchListener value) {
        touchListener = value;
    }

    /**
     * Triggers the login.
     */
    @Override
    public void run() {
        // Runs on the UI thread through View.postDelayed and uses the login fragment held by the
        // touch listener.
        MeetingFragmentLogin.triggerConnect(touchListener.login);
    }
}
