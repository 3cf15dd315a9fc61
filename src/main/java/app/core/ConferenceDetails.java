package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds phone conference details: the conference type, a list of participant phone entries, and
 * pin, subject and info strings.
 */
public class ConferenceDetails {

    public MeetingParams.PhoneConferenceType conferenceType = MeetingParams.PhoneConferenceType.PhoneConference_None;
    public List<CountryPhoneData> participants = new LinkedList<CountryPhoneData>();
    public String pin = "";
    public String subject = "";
    public String info = "";

    /**
     * Builds one participant per index from the parallel lists. If the list sizes differ, it logs
     * an error and leaves participants empty.
     */
    public ConferenceDetails(List<String> countries, List<String> numbers, List<String> countryCodes, List<String> dialCodes, List<Integer> flagIds)
    {
        int count = countries.size();
        if(count != numbers.size() || count != countries.size() || count != countryCodes.size() || count != dialCodes.size())
        {
            Logging.error("ConferenceDetails", "create from list: list count mistach");
        }else{
            for(int i=0; i < count; i++)
            {
                participants.add(new CountryPhoneData(countries.get(i), numbers.get(i), countryCodes.get(i), dialCodes.get(i)));
            }
        }
    }

    /**
     * Stores every argument as given; the name argument is assigned to pin.
     */
    public ConferenceDetails(MeetingParams.PhoneConferenceType conferenceType, List<CountryPhoneData> participants, String name, String subject, String info)
    {
        this.conferenceType = conferenceType;
        this.participants = participants;
        this.pin = name;
        this.subject = subject;
        this.info = info;
    }
}
