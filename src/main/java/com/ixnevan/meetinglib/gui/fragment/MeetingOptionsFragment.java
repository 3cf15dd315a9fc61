/*
 * Shows the meeting options list: on view creation it enables home-as-up and disables the
 * drop-down on the host's action bar, sets the options title and reloads the menu, then fills a
 * ListView from the options_meeting preference definition through PreferenceXmlLoader, with row
 * clicks going to OptionsItemClickListener.
 */
package com.ixnevan.meetinglib.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.core.ActionBarBaseActivity;
import app.core.BaseFragment;
import app.core.CompatActionBarHelper;
import app.core.OptionsItemClickListener;
import app.core.PreferenceXmlLoader;
import app.core.AppResources;

public class MeetingOptionsFragment extends BaseFragment{

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity must be an ActionBarBaseActivity; any other host fails this cast with
        // ClassCastException.
        ActionBarBaseActivity activity = ((ActionBarBaseActivity)getActivity());
        CompatActionBarHelper actionBarHelper = activity.getActionBarHelper();
        if(actionBarHelper != null)
        {
        	actionBarHelper.setHomeAsUpEnabled(true);
        	actionBarHelper.setDropDownEnabled(false);
        }
        
        activity.setTitle(AppResources.StringIds.options);
        activity.reloadMenu();

        View view = inflater.inflate(AppResources.LayoutIds.fragment_options, container, false);

        ListView listView = (ListView) view.findViewById(AppResources.ViewIds.optionsList);
        // The loader serves as the list adapter, so each row comes from that preference resource.
        PreferenceXmlLoader prefXmlLoader = new PreferenceXmlLoader(activity, AppResources.MiscIds.options_meeting);

        listView.setAdapter(prefXmlLoader);  
        listView.setOnItemClickListener(new OptionsItemClickListener(this, listView));
        
        return view;
    }
	
}
