/*
 * Handles a meeting-info event: parses the bytes under EP_MEETING_LOGIN_STATE into meetings, marks
 * the first as locked or not from EP_MEETING_LOGIN_WAITFORUNLOCK, and hands it to the
 * MeetingManager to show.
 */
package app.core;

import app.core.EventBus.EventType;

import com.ixnevan.corelib.logging.Logging;

import java.util.List;

class MeetingInfoListener implements EventListener {

    final MeetingManager meetingManager;

    MeetingInfoListener(MeetingManager meetingManager) {
        super();
        this.meetingManager = meetingManager;
    }

    @Override
    public void onEvent(EventType type, EventData data) {
        Logging.info("MeetingManager", "received meeting info");
        byte[] loginState = data.getByteArray(EventKeys.EP_MEETING_LOGIN_STATE);
        // An empty array does nothing, not even a log entry.
        if (loginState.length > 0) {
            List meetings = ScheduledMeetingParser.parseMeetingData(loginState);
            if (meetings.size() <= 0) {
                Logging.error("MeetingManager", "OnReceivedMeetingInfo: no meeting data received");
                return;
            }
            // Only the first parsed meeting is used; any extra entries are merely counted in an
            // error log after the first is shown.
            MeetingData meeting = (MeetingData) meetings.get(0);
            boolean locked = data.getBool(EventKeys.EP_MEETING_LOGIN_WAITFORUNLOCK);
            Logging.info("MeetingManager", "Locked meeting: " + locked);
            meeting.setLocked(locked);
            this.meetingManager.showMeetingInfo(meeting);
            if (meetings.size() > 1) {
                Logging.error("MeetingManager", "OnReceivedMeetingInfo: to much meeting info: " + meetings.size());
            }
        }
    }
}
