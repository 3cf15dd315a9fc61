package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentLogin;

public class LoginEditorActionListener implements TextView.OnEditorActionListener {
	final MeetingFragmentLogin fragment;
	
	public LoginEditorActionListener(MeetingFragmentLogin fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A key's down and up both arrive here: only the down (or a keyboard action without a key) connects.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
			MeetingFragmentLogin.triggerConnect(fragment);
		return true;
	}
}
