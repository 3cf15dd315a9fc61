/*
 * Shows a fixed placeholder screen: onCreateView inflates the meeting-empty layout with no
 * handlers or state, and every other lifecycle override only forwards to BaseFragment.
 */
package com.ixnevan.meetinglib.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.BaseFragment;
import app.core.AppResources;

public class EmptyFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The false flag leaves attaching the returned view to the fragment container, while the
        // container's layout params still apply to the inflated root.
        return inflater.inflate(AppResources.LayoutIds.fragment_meeting_empty, container, false);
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
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
