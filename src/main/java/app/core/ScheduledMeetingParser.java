/*
 * Parses a little-endian tagged stream of scheduled meetings into MeetingData objects. The stream
 * must open with a MeetingID tag. After that, each tag byte selects a field of the current
 * meeting, and each further MeetingID tag closes that meeting and starts the next. Values are read
 * through readInt, readBool, readString and readBytes, which share a static buffer that
 * parseMeetingData replaces on each call. An underflow stops parsing, and the meeting being built
 * is still appended.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

/*
 * Parses serialized scheduled meeting data into a list of meetings.
 */
public class ScheduledMeetingParser
{
    /**
     * Replaced at the start of every parseMeetingData call; the helpers read from its current
     * position.
     */
    private static ByteBuffer buffer;

    public static List<MeetingData> parseMeetingData(byte[] data)
    {
        List<MeetingData> meetings = new LinkedList<MeetingData>();
        buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        MeetingData meetingData = new MeetingData();
        try {
            // The first byte must equal the MeetingID code, or an empty list is returned.
            if (buffer.get() != MeetingParams.MeetingParam.MeetingParam_MeetingID.getId()) {
                Logging.error("SheduledMeetingParser", "header mistach");
                return meetings;
            }

            // readInt skips a length int before the value, so the header takes 1 + 4 + 4 bytes.
            meetingData.setMeetingId(new MeetingIdentifier(readInt()));
        }
        catch (BufferUnderflowException e) {
            Logging.error("SheduledMeetingParser", "parseMeetingData: BufferUnderflowException:" + e.getMessage());
            return meetings;
        }

        try {
            int paramCode;
            while (buffer.hasRemaining()) {
                // Masking with 0xFF turns the signed byte into 0 to 255 before fromCode looks it
                // up; byte -1 becomes 255.
                paramCode = buffer.get() & 0xFF;
                switch (MeetingParams.MeetingParam.fromCode(paramCode)) {
                    case MeetingParam_Password:
                        // The password is a raw 4-byte length followed by that many bytes, kept as
                        // bytes without string decoding.
                        int i = buffer.getInt();
                        byte[] passwordBytes = readBytes(i);
                        meetingData.setPasswordData(passwordBytes);
                        break;

                    case MeetingParam_MeetingID:
                        // A new MeetingID closes the current meeting. It is added before the
                        // replacement starts, so meetings keep stream order.
                        meetings.add(meetingData);
                        meetingData = new MeetingData();
                        meetingData.setMeetingId(new MeetingIdentifier(readInt()));
                        break;

                    case MeetingParam_Flags:
                    // Flags and PasswordHash read nothing past the tag, so the next byte is taken
                    // as the following tag.
                    case MeetingParam_PasswordHash:
                        break;

                    case MeetingParam_CreationSource:
                    case MeetingParam_PasswordSalt:
                        // value is read and ignored
                        readInt();
                        break;

                    case MeetingParam_StartTime:
                        String startDateString = readString();
                        if (startDateString != null) {
                            meetingData.setStartDate(startDateString);
                        }

                        break;

                    case MeetingParam_EndTime:
                        String str = readString();
                        if (str != null) {
                            meetingData.setEndDate(str);
                        }

                        break;

                    case MeetingParam_Description:
                        meetingData.setDescription(readString());
                        break;

                    case MeetingParam_GUID:
                        meetingData.setGuid(readString());
                        break;

                    case MeetingParam_ReminderTime:
                        meetingData.setReminderTime(readInt());
                        break;

                    case MeetingParam_Subject:
                        meetingData.setSubject(readString());
                        break;

                    case MeetingParam_ConferenceData:
                        meetingData.setConferenceData(readString());
                        break;

                    case MeetingParam_Organisator:
                        meetingData.setOrganiser(readString());
                        break;

                    case MeetingParam_ConfSelection:
                        // The int is mapped to a PhoneConferenceType through fromValue.
                        meetingData.setMeetingType(MeetingParams.PhoneConferenceType.fromValue(readInt()));
                        break;

                    case MeetingParam_IsRecurring:
                        meetingData.setRecurring(readBool());
                        break;

                    case MeetingParam_CustomRouter:
                        meetingData.setCustomRouter(readInt());
                        break;

                    case MeetingParam_CustomGUID:
                        // The CustomGUID string is consumed and dropped to keep the buffer aligned
                        // on the next tag.
                        readString();
                        break;

                    default:
                        // For a parameter with no case here, nothing past its tag byte is read, so
                        // the next byte is taken as a tag.
                        Logging.error("SheduledMeetingParser", "unknown param: " + paramCode);
                }
            }
        }
        catch (BufferUnderflowException e) {
            Logging.error("SheduledMeetingParser", "parseMeetingData: BufferUnderflowException:" + e.getMessage());
        }
        // Runs after a clean end or an underflow, so a partly read final meeting is still
        // returned.
        meetings.add(meetingData);
        return meetings;
    }

    private static String readString()
    {
        // A string is a 4-byte byte count followed by UTF-16LE text, then trimmed; count 4
        // followed by 48 00 69 00 gives "Hi".
        int i = buffer.getInt();
        byte[] stringBytes = readBytes(i);
        String str = "";
        try
        {
            str = new String(stringBytes, "UTF-16LE");
            str = str.trim();
        }
        catch (UnsupportedEncodingException e)
        {
            // If the charset is unsupported, the empty string is returned.
            e.printStackTrace();
        }
        return str;
    }

    private static byte[] readBytes(int length)
    {
        // Negative or overlong lengths raise BufferUnderflowException, which parseMeetingData
        // catches.
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes, 0, length);
        return bytes;
    }

    // skips the length prefix and returns the value
    private static int readInt()
    {
        buffer.getInt();
        // Each int field therefore takes 8 bytes.
        return buffer.getInt();
    }

    // skips the length prefix and returns the value
    private static boolean readBool()
    {
        buffer.getInt();
        // Any nonzero byte reads as true; a bool field takes 5 bytes.
        return buffer.get() != 0;
    }
}
