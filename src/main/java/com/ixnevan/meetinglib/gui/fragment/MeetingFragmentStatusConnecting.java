/*
 * Shows the connecting-in-progress screen, whose cancel button is handled by a
 * ConnectAbortListener built on this fragment.
 */
package com.ixnevan.meetinglib.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.BaseFragment;
import app.core.ConnectAbortListener;
import app.core.AppResources;

public class MeetingFragmentStatusConnecting extends BaseFragment {
	private View rootView = null;

	/**
	 * Created with the fragment, not the view, so one instance serves each view this fragment
	 * inflates until onDetach.
	 */
	private View.OnClickListener cancelClickListener = new ConnectAbortListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(AppResources.LayoutIds.fragment_meeting_status_conneting, container, false);
		
		View cancelButton = rootView.findViewById(AppResources.ViewIds.meeting_fragment_meeting_connecting_cancel_button);
		// Any abort logic lives in the listener; this fragment only wires the button.
		cancelButton.setOnClickListener(cancelClickListener);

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
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so the fragment stops holding the listener and its reference back to
		// this fragment.
		cancelClickListener = null;
	}
}
