package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates start at the epoch and strings start empty until set.
 */
public class MeetingData {

    private MeetingIdentifier meetingId;
    private MeetingParams.PhoneConferenceType meetingType;

    private Date startDate = new Date(0);
    private Date endDate = new Date(0);
    private int reminderTime = 0;
    private String title = "";
    private String guid = "";
    private String subject = "";
    private String description = "";
    private String organiser = "";
    private String conferenceData = "";
    private byte[] passwordData = null;
    private boolean recurring;
    private int customRouter = 0;
    private boolean locked = false;

    /**
     * Needs setMeetingId first, because a null meetingId throws here.
     */
    public boolean isValid() {
        return meetingId.isValid();
    }


    public Date getStartDate() {
        return startDate;
    }

    public String getSubject() {
        return subject;
    }

    public String getOrganiser() {
        return organiser;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setMeetingId(MeetingIdentifier meetingId) {
        this.meetingId = meetingId;
    }

    public void setStartDate(String startDate) {
        this.startDate = parseDate(startDate);
    }

    public void setEndDate(String endDate) {
        this.endDate = parseDate(endDate);
    }

    /**
     * Does nothing when there is no app component.
     */
    public void notifyListener(byte[] token) {
        KeepAliveManager kam = TVApplication.getInstance().getAppComponent();
        if (kam != null) {
            kam.notifyMeetingData();
        }
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }


    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReminderTime(int reminderTime) {
        this.reminderTime = reminderTime;
    }

    public void setConferenceData(String conferenceData) {
        this.conferenceData = conferenceData;
    }

    public void setPasswordData(byte[] passwordData) {
        this.passwordData = passwordData;
    }


    public void setMeetingType(MeetingParams.PhoneConferenceType meetingType) {
        this.meetingType = meetingType;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public void setOrganiser(String organiser) {
        this.organiser = organiser;
    }

    public void setCustomRouter(int customRouter) {
        this.customRouter = customRouter;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        String ret = "MeetingID: ";
        ret += meetingId;
        ret += " Subject: " + subject +
                " Organiser: " + organiser +
                " Desc: " + description +
                " start: " + startDate +
                " end: " + endDate +
                " custom router: " + customRouter +
                " locked: " + locked +
                "\n";
        return ret;
    }


    public static String dateFormat = "yyyyMMdd'T'HHmmssZ";

    public static String dateFormatMicros = "yyyyMMdd'T'HHmmss.SSSZ";

    /**
     * "-0000" is appended so the trailing Z reads the time as UTC. Whole seconds are tried first,
     * then a fraction, read to the millisecond (S counts milliseconds: a six-digit fraction read
     * whole would add up to 999999 ms).
     */
    private Date parseDate(String dateString) {
        Date returnDate = null;
        final String input = dateString + "-0000";

        DateFormat df1 = new SimpleDateFormat(MeetingData.dateFormat);
        try {
            returnDate = df1.parse(input);
        } catch (ParseException e1) {
            DateFormat df2 = new SimpleDateFormat(MeetingData.dateFormatMicros);
            try {
                returnDate = df2.parse(input.replaceFirst("(\\.\\d{3})\\d+", "$1"));
            } catch (ParseException e2) {
                Logging.error("SheduledMeetingParser", "getDate ParseException: " + e2.getMessage());
                // Unparseable or null input gives this fixed fallback, which differs from the
                // epoch default above.
                returnDate = new Date(0,0,0);
            }
        }
        return returnDate;
    }
}
