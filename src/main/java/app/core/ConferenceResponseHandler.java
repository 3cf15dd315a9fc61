/*
 * Builds the conference details the first time a conference event arrives. It reads parallel lists
 * of country names, country codes, dial-in numbers, costs and features from the event, passes each
 * country name through the meeting manager's lookup, and stores the result on the manager.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

class ConferenceResponseHandler implements EventListener
{
	ConferenceResponseHandler(MeetingManager meetingManager)
	{
		manager = meetingManager;
	}

	// EventListener
	@Override
	public void onEvent(EventBus.EventType eventType, EventData eventData)
	{
		List<String> countryNames;
		List<String> names;
		List<String> countryCodes;
		List<String> dnis;
		List<Integer> features;
		List<String> costs;

		// Only the first event fills the details; a later event leaves the stored details
		// unchanged.
		if (manager.conferenceDetails != null)
		{
			return;
		}

		names = (List<String>) eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_COUNTRY);
		countryCodes = (List<String>) eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_COUNTRY_CODE);
		dnis = (List<String>) eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_DNIS);
		costs = (List<String>) eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_COST);
		features = (List<Integer>) eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_FEATURE);

		countryNames = new ArrayList<String>(names.size());
		// The loop runs over the country codes, so the names list needs at least that many
		// entries; each code and the name at the same index go to getCountryName together.
		for (int i = 0; i < countryCodes.size(); i++)
		{
			String countryCode = countryCodes.get(i);
			String defaultCountryName = names.get(i);
			String customCountryName = manager.getCountryName(countryCode, defaultCountryName);

			countryNames.add(customCountryName);
		}

		manager.conferenceDetails = new ConferenceDetails(countryNames, countryCodes, dnis, costs, features);
	}

	final MeetingManager manager;
}
