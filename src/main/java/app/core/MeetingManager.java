package app.core;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide holder for meeting info, conference details and the device's dialing code.
 * destroy() sets the instance to null and getInstance() then builds a new one, which registers its
 * listeners again.
 */
public class MeetingManager {

    private final static String logComponent = "MeetingManager";

    public static MeetingManager instance = new MeetingManager();

    public static MeetingManager getInstance() {
        if (instance == null)
            instance = new MeetingManager();
        return instance;
    }

    /**
     * Clears the lookup maps and drops the instance. Calling it again is harmless because a null
     * instance only logs.
     */
    public static void destroy() {
        if (instance != null) {
            instance.onDestroy();
            instance.countryNames.clear();
            instance.countryCodes.clear();
            instance = null;
            Logging.info(logComponent, "destroyed");
        } else
            Logging.info(logComponent, "skipping destroy");
    }

    private MeetingData meetingInfo = null;
    ConferenceDetails conferenceDetails = null;

    private final Map<String, String> countryNames = new HashMap<String, String>();
    private final Map<String, String> countryCodes = new HashMap<String, String>();

    private String countryCode = "";


    /**
     * The listener fields are declared further down but are assigned before this body runs, so the
     * listeners registered here are never null.
     */
    private MeetingManager() {
        EventBus.getInstance().addListener(meetingInfoListener,
                EventBus.EventType.EVENT_MEETING_MEETING_INFO_UPDATE_RECEIVED);
        EventBus.getInstance().addListener(conferenceDataListener,
                EventBus.EventType.EVENT_MEETING_MEETING_CONFERENCE_DATA_RECEIVED);
        EventBus.getInstance().addListener(conferenceResponseHandler,
                EventBus.EventType.EVENT_MEETING_CONFERENCE_LIST_RECEIVED);

        // If resources are missing, both maps stay empty and countryCode stays "", not a dialing
        // code.
        Resources res = TVApplication.getInstance().getResources();
        if (res != null) {

            // Keys are dialing codes held as strings, e.g. "353" for Ireland. "-2" is the key for
            // the 'other' name.
            countryNames.put("43", res.getString(AppResources.StringIds.widget_conference_country_name_austria));//at
            countryNames.put("32", res.getString(AppResources.StringIds.widget_conference_country_name_belgium));//be
            countryNames.put("33", res.getString(AppResources.StringIds.widget_conference_country_name_france));//fr
            countryNames.put("49", res.getString(AppResources.StringIds.widget_conference_country_name_germany));//de

            countryNames.put("31", res.getString(AppResources.StringIds.widget_conference_country_name_netherlands));//nl
            countryNames.put("353", res.getString(AppResources.StringIds.widget_conference_country_name_ireland));//ie
            countryNames.put("39", res.getString(AppResources.StringIds.widget_conference_country_name_italy));//it
            countryNames.put("48", res.getString(AppResources.StringIds.widget_conference_country_name_poland));//pl
            countryNames.put("99", res.getString(AppResources.StringIds.widget_conference_country_name_skypeout));

            countryNames.put("34", res.getString(AppResources.StringIds.widget_conference_country_name_spain));//es
            countryNames.put("46", res.getString(AppResources.StringIds.widget_conference_country_name_sweden));
            countryNames.put("41", res.getString(AppResources.StringIds.widget_conference_country_name_switzerland));//ch
            countryNames.put("44", res.getString(AppResources.StringIds.widget_conference_country_name_UK_code44));//uk
            countryNames.put("1", res.getString(AppResources.StringIds.widget_conference_country_name_US_code1));//us
            countryNames.put("-2", res.getString(AppResources.StringIds.widget_conference_country_name_other));//unk

            // Maps the two-letter region from Locale.getCountry() to a key of countryNames.
            countryCodes.put("AT", "43");
            countryCodes.put("BE", "32");
            countryCodes.put("FR", "33");
            countryCodes.put("DE", "49");

            countryCodes.put("NL", "31");
            countryCodes.put("IE", "353");
            countryCodes.put("IT", "39");
            countryCodes.put("PL", "48");
            countryCodes.put("-", "99");

            countryCodes.put("ES", "34");
            countryCodes.put("SE", "46");
            countryCodes.put("CH", "41");
            countryCodes.put("GB", "44");
            countryCodes.put("US", "1");
            // This replaces the "99" stored under "-" above, so the fallback lookup below yields
            // "-2", the 'other' entry.
            countryCodes.put("-", "-2");

            Configuration config = res.getConfiguration();
            if (config != null) {
                Locale loc = config.locale;
                if (loc != null) {
                    countryCode = loc.getCountry();
                    // An empty or unlisted region returns null here and falls through to the "-"
                    // fallback.
                    countryCode = countryCodes.get(countryCode);
                    if (countryCode == null) {
                        countryCode = countryCodes.get("-");
                        Logging.error(logComponent, " device code lookup failed");
                    }
                }
            }
        }
    }

    public void onDestroy() {
        EventBus.getInstance().removeListener(meetingInfoListener);
        EventBus.getInstance().removeListener(conferenceDataListener);
        EventBus.getInstance().removeListener(conferenceResponseHandler);
    }

    public MeetingData getMeetingInfo() {
        return meetingInfo;
    }

    public ConferenceDetails getCountryInfoList() {
        return conferenceDetails;
    }

    public String getCountryCode() {
        return countryCode;
    }

    void showMeetingInfo(MeetingData meetingInfo) {
        this.meetingInfo = meetingInfo;
    }

    /**
     * Drops the meeting info and conference details of the session that ended.
     */
    public void onSessionShutdown() {
        meetingInfo = null;
        conferenceDetails = null;
    }

    private final EventListener meetingInfoListener = new MeetingInfoListener(this);

    private final EventListener conferenceDataListener = new ConferenceDataListener(this);

    private final EventListener conferenceResponseHandler = new ConferenceResponseHandler(this);


    /**
     * Returns the first participant entry for this country calling code, or null if none matches. A
     * missing list or a null code also gives null, and is logged as an error.
     */
    public final CountryPhoneData findCountryPhoneInfo(String dialingCode) {
        CountryPhoneData countryPhoneInfo = null;
        if (conferenceDetails != null && dialingCode != null) {
            for (int i = 0; i < conferenceDetails.participants.size(); ++i) {
                CountryPhoneData cpd = conferenceDetails.participants.get(i);
                if (dialingCode.equals(cpd.countryCode)) {
                    countryPhoneInfo = cpd;
                    break;
                }
            }
        } else {
            Logging.error(logComponent, "getCountryPhoneInfo");
        }
        return countryPhoneInfo;
    }

    /**
     * A null or unknown code gives defaultValue, because HashMap accepts a null key and get
     * returns null.
     */
    public final String getCountryName(String code, String defaultValue){
        String ret = countryNames.get(code);
        return ret == null ? defaultValue : ret;
    }

}
