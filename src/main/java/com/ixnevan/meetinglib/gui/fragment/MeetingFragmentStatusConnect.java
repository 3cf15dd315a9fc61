/*
 * Shows a fixed connect status screen: onCreateView inflates its layout without wiring any
 * handlers, and the other lifecycle overrides only forward to BaseFragment.
 */
package com.ixnevan.meetinglib.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.BaseFragment;
import app.core.AppResources;

public class MeetingFragmentStatusConnect extends BaseFragment {
    /**
     * Held only from onCreateView to onDestroyView; nothing in this class reads it back.
     */
    private View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutIds.fragment_meeting_status_connect, container, false);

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
        // Dropped before super so the fragment no longer references the view once that view is
        // destroyed.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
