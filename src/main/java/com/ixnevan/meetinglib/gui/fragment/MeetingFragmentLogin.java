/*
 * Shows the meeting-ID entry screen and hands the typed ID to a host-supplied
 * OnConnectToMeetingInterface. onCreateView fills the field from the ID given to newInstance, or
 * else from the default shared preferences, and wires touch, key, editor, text, focus and filter
 * helpers that each receive this fragment. onDestroyView writes the field back to those
 * preferences so the next view starts with it. Helpers reach the private connect step through
 * triggerConnect, which needs a listener set through setOnConnectToMeetingListener; onDetach
 * clears that listener again.
 */
package com.ixnevan.meetinglib.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixnevan.corelib.logging.Logging;

import app.core.BaseFragment;
import app.core.LoginEditorActionListener;
import app.core.LoginFocusListener;
import app.core.LoginKeyListener;
import app.core.LoginTextWatcher;
import app.core.LoginTouchListener;
import app.core.MeetingCodeInputFilter;
import app.core.AppResources;

public class MeetingFragmentLogin extends BaseFragment {
	/**
	 * ID passed to newInstance, already formatted; empty means fall back to the saved preference.
	 */
	private String               		initialMeetingId  = "";
	private View                 		rootView          = null;
	private OnConnectToMeetingInterface listener          = null;

	private View.OnTouchListener		touchListener = new LoginTouchListener(this);

	public boolean showKeyboard = false;
	public boolean autoConnect = false;
	
	public interface OnConnectToMeetingInterface {
		public void onConnectToMeeting(String _meetingId);
	}

	/**
	 * Static entry so helper listeners holding this fragment can start the private connect step.
	 */
	public static void triggerConnect(MeetingFragmentLogin _this)
	{
		_this.connect();
	}
	
	@Deprecated
	public MeetingFragmentLogin() {
		super();
	}

	public static MeetingFragmentLogin newInstance(String _meeting_id) {
		MeetingFragmentLogin fragment = new MeetingFragmentLogin();
		fragment.initialMeetingId = formatMeetingId(_meeting_id);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * Handler setup and Buttons
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(AppResources.LayoutIds.fragment_meeting_login, container, false);
		
		// Register Button
		View button = rootView.findViewById(AppResources.ViewIds.meeting_fragment_login_button_connect);
		button.setOnTouchListener(touchListener);
		button.setOnKeyListener(new LoginKeyListener(this));

		/*
		 * Set the meeting ID from memory
		 */
		setupMeetingIdField();

		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Saves the current field text, even an empty one, under MEETING_ID, the key
		// setupMeetingIdField reads when no initial ID was given; commit writes synchronously
		// before the view goes away.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (prefs != null) {
			EditText meetingEditText = (EditText) rootView.findViewById(AppResources.ViewIds.meeting_fragment_login_meeting_id);
			String meetingID = meetingEditText.getText().toString();

			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("MEETING_ID", meetingID);
			edit.commit();
		}

		View btnConnect = rootView.findViewById(AppResources.ViewIds.meeting_fragment_login_button_connect);
		btnConnect.setOnClickListener(null);

		super.onDestroyView();

		// Cleared after super, so a late connect logs "content is null" instead of touching a
		// destroyed view.
		rootView = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	private void setupMeetingIdField() {
		String meetingID = initialMeetingId;

		Context context = getActivity();
		// The saved value is only consulted when newInstance gave no ID and the fragment is
		// attached to an activity.
		if (context != null && meetingID.length() == 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				meetingID = prefs.getString("MEETING_ID", "");


				// A saved value of just the "m" prefix counts as no ID, so the field starts empty.
				if (meetingID.equals("m"))
					meetingID = "";
			}
		}

		EditText meetingEditText = (EditText) rootView.findViewById(AppResources.ViewIds.meeting_fragment_login_meeting_id);
		meetingEditText.setText(meetingID);
		meetingEditText.setOnEditorActionListener(new LoginEditorActionListener(this));
		meetingEditText.addTextChangedListener(new LoginTextWatcher(this, meetingEditText));
		// Typed input passes the meeting-code filter and is capped at 12 characters; the text set
		// above was applied before these filters existed.
		meetingEditText.setFilters(new InputFilter[] { new MeetingCodeInputFilter(this), new InputFilter.LengthFilter(12) });

		meetingEditText.setOnFocusChangeListener(new LoginFocusListener(this));
	}

	/**
	 * Strips every "-", "M" and "m", then rebuilds with a leading "m" and a dash before the
	 * characters at indexes 2, 5 and 8; e.g. "123-456-789" becomes "123456789" and then
	 * "m12-345-678-9", while input made only of those stripped characters gives an empty string.
	 */
	private static final String formatMeetingId(String _meetingId) {
		// Remove "-", "M" and "m" (a leading "m" is inserted again at start)
		_meetingId = _meetingId.replaceAll("-", "").replace("M", "").replace("m", "");

		StringBuilder builder = new StringBuilder();

		if (_meetingId.length() > 0) {
			builder.append("m");

			for (int i = 0; i < _meetingId.length(); i++) {
				if (i == 2 || i == 5 || i == 8) {
					builder.append("-");
				}

				builder.append(_meetingId.charAt(i));
			}
		}

		return builder.toString();
	}

	/*
	 * control functions
	 */
	private final void hideKeyboard() {
		Activity activity = getActivity();
		if (activity != null) {
			EditText meetingEditText = (EditText) rootView.findViewById(AppResources.ViewIds.meeting_fragment_login_meeting_id);

			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(meetingEditText.getWindowToken(), 0);

		}

	}

	/**
	 * Sends the field text unchanged; the keyboard is hidden before the listener runs, and a
	 * missing view or listener is logged rather than thrown.
	 */
	private void connect() {
		if (rootView != null) {
			EditText meetingIDEditText = (EditText) rootView.findViewById(AppResources.ViewIds.meeting_fragment_login_meeting_id);
			if (meetingIDEditText != null) {
				String meetingID = meetingIDEditText.getText().toString();

				if (listener != null) {
					hideKeyboard();
					listener.onConnectToMeeting(meetingID);
				} else
					Logging.error("MeetingLoginFragment", "onConnect: no listener");
			} else
				Logging.error("MeetingLoginFragment", "meetingIDEditText is null");
		} else
			Logging.error("MeetingLoginFragment", "content is null");
	}

	public void setOnConnectToMeetingListener(OnConnectToMeetingInterface _listener) {
		listener = _listener;
	}
}
