/*
 * Runnable that, when run, passes the given handler's info to
 * MeetingFragmentSessionInfo.refreshMeetingInfo.
 */
package app.core;

import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentSessionInfo;

class MeetingSessionRunnable
        implements Runnable {
    final SessionInfoHandler session;

    MeetingSessionRunnable(SessionInfoHandler sessionInfoHandler) {
        session = sessionInfoHandler;
    }

    @Override
    public void run() {
        // Reads session.info when run, not when built, so the latest value is used.
        MeetingFragmentSessionInfo.refreshMeetingInfo(session.info);
    }
}
