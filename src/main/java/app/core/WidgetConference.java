/*
 * A toolbar widget that shows how to dial into a phone conference. onAttach inflates the layout
 * and looks up its views, then either shows the conference data the meeting manager already holds
 * or asks the current session for the phone list. onUpdate rebuilds the country list and picks the
 * participant matching the phone's country code. onHide then sets visibility by display mode and
 * fills in the number, cost, PIN and dial hint. The setters and onPhoneDataChanged store new
 * values and re-run these steps, and onDestroy drops view references and resets state.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.List;

public class WidgetConference extends ToolbarWidget
{
	private static final String LOGTAG = "WidgetConference";

	WidgetConference()
	{
		super(FeatureType.WIDGET_CONFERENCE);
	}

	@Override
	public void onAttach(Activity context)
	{
		// The context is stored before the null check, so a null argument leaves the field null
		// and later onUpdate and onHide calls only log.
		this.context = context;
		if (this.context == null)
		{
			Logging.error(LOGTAG, "inflateView: context is null");
			return;
		}

		LayoutInflater layoutInflater = context.getLayoutInflater();
		View view = layoutInflater.inflate(AppResources.LayoutIds.widget_conference, null);
		attachView(view);

		conferenceLayout = view.findViewById(AppResources.ViewIds.widget_conference_layout_tv_conference);
		customScrollView = view.findViewById(AppResources.ViewIds.widget_conference_custom_scroll_view);
		customTextView = (TextView)view.findViewById(AppResources.ViewIds.widget_conference_custom_text_view);
		pleaseDialView = (TextView)view.findViewById(AppResources.ViewIds.widget_conference_text_view_please_dial);
		numberView = (TextView)view.findViewById(AppResources.ViewIds.widget_conference_textview_number);
		costView = (TextView)view.findViewById(AppResources.ViewIds.widget_conference_textview_cost);
		pinView = (TextView)view.findViewById(AppResources.ViewIds.widget_conference_textview_pin);
		pinButton = (Button)view.findViewById(AppResources.ViewIds.widget_conference_button_pin);
		countryButton = (ImageButton)view.findViewById(AppResources.ViewIds.widget_conference_button_country);

		pinButton.setOnClickListener(new ButtonClickListener(this));

		Resources resources = this.context.getResources();
		// If resources are null, the dial hint stays the empty string it started with.
		if (resources != null)
		{
			pleaseDialText = resources.getString(AppResources.StringIds.widget_conference_text_please_dial);
		}

		// This is set before any drawing because onHide returns early while isCreated is false.
		setCreated(true);

		MeetingManager meetingManager = MeetingManager.getInstance();

		ConferenceDetails countryInfoList = meetingManager.getCountryInfoList();
		if (countryInfoList != null)
		{
			// The mode and custom text come from the stored details. onUpdate then picks the
			// participant before onHide draws, because onHide reads selectedParticipant.
			displayMode = countryInfoList.conferenceType;
			customText = countryInfoList.subject;

			onUpdate();
			onHide();
		}
		else
		{
			Logging.error(LOGTAG, "");
			// With no details yet, the request is sent and the views keep their defaults until a
			// later call such as onPhoneDataChanged redraws them.
			requestPhoneList();
		}
	}

	@Override
	public void onUpdate()
	{
		if (context != null)
		{
			List<String> countryNames = new ArrayList<String>();
			// -1 means no list entry matched the phone's country code.
			int autoSel = -1;

			MeetingManager meetingManager = MeetingManager.getInstance();
			ConferenceDetails countryInfoList = meetingManager.getCountryInfoList();

			String phoneCountryCode = meetingManager.getCountryCode();

			if (countryInfoList != null)
			{
				for (int i = 0; i < countryInfoList.participants.size(); i++)
				{
					CountryPhoneData countryPhoneData = countryInfoList.participants.get(i);
					// If several entries share the code, the last one wins. phoneCountryCode must
					// not be null, or this call throws.
					if (phoneCountryCode.equals(countryPhoneData.countryCode))
					{
						autoSel = i;
					}
					countryNames.add(countryPhoneData.name);
				}
				// A non-empty PIN from the details replaces the current one; an empty one keeps
				// whatever setPhoneNumber stored.
				if (countryInfoList.pin.length() > 0)
				{
					pin = countryInfoList.pin;
				}

				// The shown participant comes from this manager lookup, not from the list index
				// found above.
				selectedParticipant = meetingManager.findCountryPhoneInfo(phoneCountryCode);
			}
			if (selectedParticipant == null)
			{
				Logging.warning(LOGTAG, "updateParticipants: phone data error");
			}

			// The automatic match is used only while nothing is selected; a non-negative index set
			// earlier is kept until onDestroy resets it to -1.
			if (selectedIndex == -1)
			{
				selectedIndex = autoSel;
			}

			// Each update installs a new listener that carries this call's country names.
			countryButton.setOnClickListener(new ParticipantPopupClickListener(this, countryNames, meetingManager));
		}
		else
		{
			Logging.error(LOGTAG, "updateParticipants: content null references");
		}
	}

	@Override
	public void onHide()
	{
		if (!isCreated() || context == null)
		{
			Logging.error(LOGTAG, "updateUI: widget invalid");
			return;
		}

		// By default the custom-text area is shown and the dial-in layout hidden; only the first
		// case swaps them.
		int tvConferenceVisiblity = View.GONE;
		int customTextVisiblity = View.VISIBLE;

		switch (displayMode)
		{
			case PhoneConference_TeamViewer:
				tvConferenceVisiblity = View.VISIBLE;
				customTextVisiblity = View.GONE;
				break;

			case PhoneConference_Custom:
				customTextVisiblity = View.VISIBLE;
				customTextView.setText(customText);
				break;

			case PhoneConference_None:
				// A string resource id is passed, so the text is loaded from resources.
				customTextView.setText(AppResources.StringIds.widget_conference_text_no_conference_setup);
				break;

			default:
				Logging.error(LOGTAG, "updateUI: unknown display mode: " + displayMode);
				break;
		}

		conferenceLayout.setVisibility(tvConferenceVisiblity);
		customScrollView.setVisibility(customTextVisiblity);

		// Dial-in details are written only when the layout is visible and the participant and all
		// target views exist; if the layout is visible without them, the else branch logs an error
		// instead.
		if (tvConferenceVisiblity == View.VISIBLE
			&& selectedParticipant != null
			&& numberView != null
			&& costView != null
			&& pinView != null
			&& pleaseDialView != null)
		{
			numberView.setText(ByteEncoder.escapeForDisplay(selectedParticipant.dialingCode));
			costView.setText(selectedParticipant.region);

			// With a PIN, the PIN text shows and the button hides; with an empty PIN, the button
			// shows instead.
			if (pin.length() > 0)
			{
				pinButton.setVisibility(View.GONE);
				pinView.setVisibility(View.VISIBLE);
			}
			else
			{
				pinButton.setVisibility(View.VISIBLE);
				pinView.setVisibility(View.GONE);
			}

			pinView.setText(ByteEncoder.escapeForDisplay(pin));

			String textPleaseDial = pleaseDialText;
			// Once an index is chosen, for example 0, the participant's name is appended in
			// parentheses; at -1 the hint is shown bare.
			if (selectedIndex > -1)
			{
				textPleaseDial = textPleaseDial + " (" + selectedParticipant.name + ")";
			}
			pleaseDialView.setText(textPleaseDial);
		}
		else if (tvConferenceVisiblity == View.VISIBLE)
		{
			Logging.error(LOGTAG, "updateUI: content null references");
		}
	}

	@Override
	public void onDestroy()
	{
		// Clears view references and returns selection, PIN, custom text and mode to their initial
		// values.
		context = null;
		numberView = null;
		pinView = null;
		costView = null;
		pinButton = null;
		conferenceLayout = null;
		customScrollView = null;
		customTextView = null;
		selectedIndex = -1;
		pin = "";
		customText = "";
		displayMode = MeetingParams.PhoneConferenceType.PhoneConference_None;
		attachView(null);
	}

	public void onPhoneDataChanged(
		List<String> countryNames,
		List<String> countryCodes,
		List<String> dnis,
		List<String> countryRegions,
		List<Integer> costs)
	{
		// The parameters are not read; onUpdate pulls fresh data from the meeting manager and
		// onHide redraws.
		onUpdate();
		onHide();
	}

	public void setPhoneNumber(String phone)
	{
		// The value becomes the PIN shown by the onHide that follows.
		pin = phone;
		SessionListeners sessionListeners = SessionListeners.getInstance();
		sessionListeners.getWidget(FeatureType.WIDGET_CONFERENCE, true);
		onHide();
	}

	public void setDisplayMode(MeetingParams.PhoneConferenceType mode)
	{
		// Setting the same mode does nothing; a change redraws the widget, and any mode other than
		// none also refreshes and selects it.
		if (displayMode != mode)
		{
			displayMode = mode;
			SessionListeners sessionListeners = SessionListeners.getInstance();
			sessionListeners.getWidget(FeatureType.WIDGET_CONFERENCE, true);
			onHide();

			if (mode != MeetingParams.PhoneConferenceType.PhoneConference_None)
			{
				refreshWidget();
			}
		}
	}

	public void setCustomText(String text)
	{
		customText = text;
		refreshWidget();
	}

	/**
	 * Redraws the widget registered for this feature and selects it; nothing happens if no widget
	 * is returned.
	 */
	private void refreshWidget()
	{
		SessionListeners sessionListeners = SessionListeners.getInstance();
		ToolbarWidget widget = sessionListeners.getWidget(FeatureType.WIDGET_CONFERENCE, true);
		if (widget != null)
		{
			widget.onHide();
			sessionListeners.selectWidget(FeatureType.WIDGET_CONFERENCE);
		}
	}

	// Asks the remote side for the conference phone list and mode.
	private void requestPhoneList()
	{
		DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdTelephoneConference, OutgoingStreams.KnownStreamType.DefaultStream_Misc);
		cmd.setBool(TVCommandType.PhoneConferenceField.PhoneListRequested, true);
		cmd.setBool(TVCommandType.PhoneConferenceField.RequestMode, true);

		Session session = SessionManager.getCurrentSession();
		// With no current session the request is dropped without notice.
		if (session != null)
		{
			session.sendCommand(cmd, false);
		}
	}

	/**
	 * Sends only the session-number flag, on the same stream as the phone-list request; with no
	 * session nothing is sent.
	 */
	final void requestSessionNumber()
	{
		DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdTelephoneConference, OutgoingStreams.KnownStreamType.DefaultStream_Misc);
		cmd.setBool(TVCommandType.PhoneConferenceField.SessionNumberRequested, true);

		Session session = SessionManager.getCurrentSession();
		if (session != null)
		{
			session.sendCommand(cmd, false);
		}
	}

	/**
	 * -1 means no participant has been chosen yet; onUpdate fills it from the country-code match.
	 */
	int selectedIndex = -1;
	Context context;
	ImageButton countryButton;
	CountryPhoneData selectedParticipant;
	PopupListAdapter popupAdapter = null;

	private TextView customTextView;
	private TextView pleaseDialView;
	private TextView numberView;
	private TextView pinView;
	private TextView costView;
	private Button pinButton;
	/**
	 * An empty PIN shows the PIN button in place of the PIN text.
	 */
	private String pin = "";
	private String customText = "";
	private String pleaseDialText = "";
	private MeetingParams.PhoneConferenceType displayMode = MeetingParams.PhoneConferenceType.PhoneConference_None;

	private View conferenceLayout;
	private View customScrollView;
}
