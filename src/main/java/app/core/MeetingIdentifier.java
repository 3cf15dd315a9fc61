/*
 * Parses and formats meeting identifiers written as "M" plus digits with optional dashes, or as a
 * special new-meeting marker. The numeric value alone is the identity: equals and hashCode use
 * only it. isValid treats 0 as invalid, and 0 is what the marker, unparsable input and input
 * without the M prefix all produce. toString renders the number as three dash-separated groups.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class MeetingIdentifier {

    private final int number;
    private final boolean newMeeting;
    private static final String SPECIAL_ID_NEW_MEETING = "SPECIAL_ID_NEW_MEETING";

    public MeetingIdentifier(String partnerIDString) {

        int Number = 0;
        boolean NewMeeting = false;

        if (partnerIDString != null) {

            // Trimming happens before the marker check, so surrounding spaces still match. For
            // example, " m12-345-678 " becomes "12345678" and then the number 12345678.
            partnerIDString = partnerIDString.trim();

            if (partnerIDString.equals(SPECIAL_ID_NEW_MEETING)) {

                NewMeeting = true;
            } else if ((partnerIDString.length() > 0) && (partnerIDString.startsWith("m") || partnerIDString.startsWith("M"))) {

                partnerIDString = partnerIDString.substring(1);
                partnerIDString = partnerIDString.replaceAll("-", "");

                try {
                    Number = Integer.parseInt(partnerIDString);
                } catch (NumberFormatException e) {
                    // Text that is not numeric after the prefix is logged, and the number stays 0.
                    Logging.error("MeetingIdentifier", e.getMessage());
                }
            }
        } else {

            Logging.error("MeetingIdentifier", "input string is null");
        }

        this.number = Number;
        this.newMeeting = NewMeeting;
    }

    public MeetingIdentifier(int number) {
        this.number = number;
        newMeeting = false;
    }

    public boolean isValid() {
        return number != 0;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof MeetingIdentifier))
            return false;
        MeetingIdentifier m = (MeetingIdentifier) o;
        return m.number == number;
    }

    @Override
    public int hashCode() {
        return number;
    }

    @Override
    public String toString() {

        final int int1;
        final int int2;
        final int int3;

        String MeetingIdStr = "";

        // The marker is written back unchanged, so it parses again as a new meeting.
        if(newMeeting) {

            MeetingIdStr = SPECIAL_ID_NEW_MEETING;
        }
        else {

            MeetingIdStr += "M";
            // Splits into millions, thousands and units. For example, 12345678 gives 12, 345 and
            // 678, so "M12-345-678".
            int1 = number / 1000000;
            MeetingIdStr += int1 + "-";
            int2 = (number % 1000000) / 1000;
            MeetingIdStr += int2 + "-";
            int3 = number % 1000;
            MeetingIdStr += int3;
        }

        return MeetingIdStr;
    }
}
