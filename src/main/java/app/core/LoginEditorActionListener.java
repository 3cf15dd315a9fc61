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
		MeetingFragmentLogin.triggerConnect(fragment);
		return true;
	}
}
