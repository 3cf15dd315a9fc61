/*
 * Works as a pass-through. onCreate reads a meeting id and a version from the launching intent,
 * validates them, starts the activity chosen by resolveTargetActivity and then always finishes
 * itself, whether or not a meeting was started. The id reaches MeetingMainActivity only through
 * PendingValue, which that activity takes in onCreate or onNewIntent.
 */
package com.ixnevan.meetinglib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnevan.corelib.logging.Logging;

import app.core.ActivityTracker;
import app.core.ByteEncoder;
import app.core.MeetingLoginData;
import app.core.PendingValue;
import app.core.ProtocolTypes;
import app.core.SessionActivity;
import app.core.SessionManager;

public class PlannedMeetingInterfaceActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logging.info("PlannedMeetingInterfaceActivity", "starting planned meeting activity");

        super.onCreate(savedInstanceState);
        // Parse data
        startMeetingFromIntent(getIntent());

        Logging.info("PlannedMeetingInterfaceActivity", "ending planned meeting activity");
        // Finishes unconditionally, so this activity never stays on screen.
        finish();
    }

    private void startMeetingFromIntent(Intent intent) {
        // Parse intent
        if (intent == null) {
            return;
        }

        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logging.error("PlannedMeetingInterfaceActivity", "too few arguments");
            return;
        }

        final String mid = bundle.getString("mid");
        final String ver = bundle.getString("v");

        // Both extras, mid and v, must be present and non-empty; if either is missing, nothing is
        // started after the error is logged.
        if (ByteEncoder.isNullOrEmpty(mid) || ByteEncoder.isNullOrEmpty(ver)) {
            Logging.error("PlannedMeetingInterfaceActivity", "no content");
            return;
        }

        if (!isSupportedVersion(ver)) {
            Logging.error("PlannedMeetingInterfaceActivity", "invalid version");
            return;
        }

        // The meeting id is the mid extra with m in front, so 123 becomes m123, and
        // MeetingLoginData must accept it as valid.
        final String meetingId = "m" + mid;
        final MeetingLoginData meetingLoginData = new MeetingLoginData(meetingId, "");
        if (!meetingLoginData.isValid()) {
            Logging.error("PlannedMeetingInterfaceActivity", "parsing input data failed");
            return;
        }

        Class<? extends Activity> desiredActivityClass = resolveTargetActivity();
        // The id is handed over only when the target is MeetingMainActivity, which includes the
        // case where the tracked current activity is one; any other target is started without it.
        if (desiredActivityClass == MeetingMainActivity.class)
            PendingValue.getInstance().setValue(meetingId);

        // setup new meeting start intent
        final Intent newIntent = new Intent(this, desiredActivityClass);
        newIntent.setAction(Intent.ACTION_MAIN);
        newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP closes any activities above an existing instance of the target in its task.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
    }

    private boolean isSupportedVersion(String version) {
        try {
            final int versionAsInt = Integer.parseInt(version);
            // Accepts only integers from 7 to 10 inclusive: 8 passes, 11 fails the range, and abc
            // fails through the caught NumberFormatException.
            return (7 <= versionAsInt && versionAsInt <= 10);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private Class<? extends Activity> resolveTargetActivity() {
        // check if session activity is present
        Activity sessionActivity = ActivityTracker.getInstance().getCurrentActivity();
        if (sessionActivity != null) {
            Logging.warning("PlannedMeetingInterfaceActivity", "A session is already running!");
            return sessionActivity.getClass();
        }

        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager.isSessionRunning() && sessionManager.getConnectionMode() == ProtocolTypes.SessionType.Meeting) {
            Logging.warning("PlannedMeetingInterfaceActivity", "A session is already running!");
            return SessionActivity.class;
        }
        return MeetingMainActivity.class;
    }
}
