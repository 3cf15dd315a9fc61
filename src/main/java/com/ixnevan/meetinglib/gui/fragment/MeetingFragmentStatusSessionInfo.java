/*
 * Shows the waiting status screen with a cancel button handled by a ConnectAbortClickListener
 * built on this fragment. When the view is created it asks the MeetingManager singleton for the
 * current meeting and, if that meeting is locked, replaces the status text with the locked-meeting
 * message. The text is decided once per created view and is not updated afterwards.
 */
package com.ixnevan.meetinglib.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.BaseFragment;
import app.core.ConnectAbortClickListener;
import app.core.MeetingData;
import app.core.MeetingManager;
import app.core.AppResources;

public class MeetingFragmentStatusSessionInfo extends BaseFragment {
    private View rootView = null;

    private View.OnClickListener cancelClickListener = new ConnectAbortClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutIds.fragment_meeting_status_session_info, container, false);

        View cancelButton = rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);

        // May be null, e.g. before any meeting data exists; then the layout's own text stays.
        MeetingData meetingInfo = MeetingManager.getInstance().getMeetingInfo();
        
        if(meetingInfo != null && meetingInfo.isLocked())
        {
        	View v = rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_text_text);
        	// The cast is guarded, so a view under that ID that isn't a TextView leaves the text
        	// unchanged instead of throwing.
        	if(v instanceof TextView){
        		TextView progressTextView = (TextView) v ;	
        		progressTextView.setText(AppResources.StringIds.IDS_WAITING_ROOM_INFO_MEETING_LOCKED);
        	}
        }
        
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
        // Released on detach, as in the connecting screen.
        cancelClickListener = null;
    }
}
