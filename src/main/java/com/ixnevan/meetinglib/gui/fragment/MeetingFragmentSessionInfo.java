/*
 * Shows details of the current meeting and refreshes them when the EventBus reports new conference
 * data. updateMeetingInfo reads meeting data and conference details from the MeetingManager
 * singleton, fills subject, organiser, date and time, then picks a conference panel by conference
 * type; without valid meeting data it shows an instant meeting at the current time. The bus
 * listener is a SessionInfoHandler built on this fragment, registered in onResume and removed in
 * onPause, so updates arrive only while resumed. refreshMeetingInfo and refresh are outside entry
 * points to the same update.
 */
package com.ixnevan.meetinglib.gui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;

import java.text.DateFormat;
import java.util.Date;
import java.util.IllegalFormatException;

import app.core.BaseFragment;
import app.core.ByteEncoder;
import app.core.ConferenceDetails;
import app.core.CountryPhoneData;
import app.core.EventBus;
import app.core.EventListener;
import app.core.MeetingData;
import app.core.MeetingManager;
import app.core.AppResources;
import app.core.SessionInfoHandler;

public class MeetingFragmentSessionInfo extends BaseFragment {
	private View rootView = null;

	/**
	 * Static entry so the event handler holding this fragment can run the private update.
	 */
	public static void refreshMeetingInfo(MeetingFragmentSessionInfo _this)
	{
		_this.updateMeetingInfo();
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
		rootView = inflater.inflate(AppResources.LayoutIds.fragment_meeting_session_info, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes once on each resume, since events sent while paused did not reach the removed
		// listener.
		updateMeetingInfo();
		
		EventBus.getInstance().addListener(meetingDataListener, EventBus.EventType.EVENT_MEETING_MEETING_CONFERENCE_NEW_DATA);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		EventBus.getInstance().removeListener(meetingDataListener);
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Nulled before super; updateMeetingInfo and updateLayout check rootView and only log when
		// a late call finds it null.
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void updateMeetingInfo()
	{
		try
		{
			MeetingData meetingInfo = MeetingManager.getInstance().getMeetingInfo();
			ConferenceDetails countryInfo = MeetingManager.getInstance().getCountryInfoList();

			// The detailed layout needs valid meeting data and a live view; otherwise control
			// falls through to the instant-meeting branch below.
			if(meetingInfo != null && meetingInfo.isValid() && rootView != null)
			{
				Resources resources = rootView.getResources();

				TextView subject = (TextView)rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_subject);
				subject.setText(meetingInfo.getSubject());

				TextView organizedBy = (TextView)rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_organized_by);
				// The organiser name is substituted into the localized pattern; a pattern that
				// doesn't fit throws IllegalFormatException, caught at the end of the method.
				organizedBy.setText(String.format(resources.getString(AppResources.StringIds.meeting_meetinginfo_organized_by), meetingInfo.getOrganiser()));
				organizedBy.setVisibility(View.VISIBLE);

				Date date = meetingInfo.getStartDate();
				// FULL date style, which includes the weekday, and SHORT time style, both in the
				// default locale and time zone.
				String sDay = DateFormat.getDateInstance(DateFormat.FULL).format(date);
				String sTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);

				TextView dateDay = (TextView)rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_date_day);
				TextView dateHour = (TextView)rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_date_hour); 
				dateDay.setText(sDay);
				dateHour.setText(sTime);

				View conferenceDetailsLayout = rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_layout_conference_details);
				// The custom panel starts hidden and only the PhoneConference_Custom case shows it
				// again.
				rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_layout_content_custom).setVisibility(View.GONE);
				if (countryInfo != null)
				{
					// None hides the details panel but keeps its space, TeamViewer shows dial-in
					// data through updateLayout, and Custom removes the details panel and shows
					// the conference subject as free text.
					switch (countryInfo.conferenceType)
					{
					case PhoneConference_None:
					{
						// hide layout, if there's no conference
						conferenceDetailsLayout.setVisibility(View.INVISIBLE);
						break;
					}
					case PhoneConference_TeamViewer:
					{
						conferenceDetailsLayout.setVisibility(View.VISIBLE);
						updateLayout(countryInfo);
						break;
					}
					case PhoneConference_Custom:
					{
						conferenceDetailsLayout.setVisibility(View.GONE);
						String customText = countryInfo.subject;
						View customLayout = rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_layout_content_custom);
						customLayout.setVisibility(View.VISIBLE);
						TextView customView = (TextView)rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_custom);
						customView.setText(customText);
						break;
					}
					}
				}
				else
				{
					conferenceDetailsLayout.setVisibility(View.INVISIBLE);
				}
				// Returns so the instant-meeting defaults below don't overwrite the filled fields.
				return;
			}
			
			// default case, show an instant meeting
			if(rootView != null)
			{
				// Instant meeting: a fixed title, no organiser, and the current date and time
				// instead of a start date.
				Resources resources = rootView.getResources();

				TextView subject = (TextView)rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_subject);
				subject.setText(resources.getString(AppResources.StringIds.meeting_instant_meeting));

				TextView organizedBy = (TextView)rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_organized_by);
				organizedBy.setVisibility(View.INVISIBLE);

				Date date = new Date();
				String sDay = DateFormat.getDateInstance(DateFormat.FULL).format(date);
				String sTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);

				TextView dateDay = (TextView)rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_date_day);
				TextView dateHour = (TextView)rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_date_hour);
				dateDay.setText(sDay);
				dateHour.setText(sTime);

				// Both conference panels are removed from the layout, as no conference data
				// applies here.
				rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_layout_conference_details).setVisibility(View.GONE);
				rootView.findViewById(AppResources.ViewIds.meeting_fragment_meetinginfo_layout_content_custom).setVisibility(View.GONE);

			}
			else
				Logging.error("SessionStateFragment", "updateMeetingInfo: invalid state");
		}
		catch (Resources.NotFoundException nfe)
		{
			// A missing resource or bad format only logs; fields already set keep their values.
			Logging.error("SessionStateFragment", "updateMeetingInfo: " + nfe.getMessage());
		}
		catch (IllegalFormatException ex)
		{
			Logging.error("SessionStateFragment", "updateMeetingInfo: " + ex.getMessage());
		}
	}

	/**
	 * Fills the dial-in panel from the phone data for the manager's current country code plus the
	 * PIN from the conference details; if no country data is found, nothing is filled and an error
	 * is logged.
	 */
	private void updateLayout(ConferenceDetails countryInfo)
	{

		MeetingManager meetingManager = MeetingManager.getInstance();

		CountryPhoneData countryPhoneInfo = meetingManager.findCountryPhoneInfo(meetingManager.getCountryCode());

		if(rootView != null && countryPhoneInfo != null && countryInfo != null)
		{
			// fill in the phone details
			Resources resources = rootView.getResources();
			TextView textDial  = (TextView)rootView.findViewById(AppResources.ViewIds.widget_conference_text_view_please_dial);
			TextView textNumber  = (TextView)rootView.findViewById(AppResources.ViewIds.widget_conference_textview_number);
			TextView textCost  = (TextView)rootView.findViewById(AppResources.ViewIds.widget_conference_textview_cost);
			TextView textPin  = (TextView)rootView.findViewById(AppResources.ViewIds.widget_conference_textview_pin);

			String textDialString = resources.getString(AppResources.StringIds.widget_conference_text_please_dial);
			// The country name is appended in parentheses, e.g. the dial prompt followed by "
			// (France)".
			textDialString = textDialString + " (" + countryPhoneInfo.name + ")";
			textDial.setText(textDialString);
			
			String number = ByteEncoder.escapeForDisplay(countryPhoneInfo.dialingCode);
			textNumber.setText(number);
			
			textCost.setText(countryPhoneInfo.region);

			String pin = ByteEncoder.escapeForDisplay(countryInfo.pin);
			textPin.setText(pin);
		}
		else
			Logging.error("SessionStateFragment", "updateLayout: invalid state");
	}

	/**
	 * Update the ui
	 */
	public void refresh() {
		updateMeetingInfo();
	};
	
	/**
	 * Created at construction like any field, so it exists before onResume registers it;
	 * removeListener must get this same instance.
	 */
	private EventListener meetingDataListener = new SessionInfoHandler(this);
}
