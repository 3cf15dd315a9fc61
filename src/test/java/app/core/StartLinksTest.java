package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixnevan.meetinglib.activity.PlannedMeetingInterfaceActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The planned-meeting link, the vendor link and the crash dialog at the next start. */
@RunWith(RobolectricTestRunner.class)
public class StartLinksTest {
	private static final String CRASH_CAPTION = "The app has stopped";
	private final StartProgram program = new StartProgram();

	private static Intent plannedMeetingLink(String mid, String version) {
		return new Intent(Intent.ACTION_VIEW).putExtra("mid", mid).putExtra("v", version);
	}

	@Test
	public void plannedMeetingLinkJoinsThatMeeting() throws Exception {
		MeetingJoin join = new MeetingJoin();
		try {
			join.start("--meeting", "m123456789");
			// the system hands the link to the activity the manifest names for it
			Intent link = plannedMeetingLink("123456789", "8");
			ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
			assertEquals(PlannedMeetingInterfaceActivity.class.getName(), target.activityInfo.name);
			Robolectric.buildActivity(PlannedMeetingInterfaceActivity.class, link).setup();
			join.untilShown("Connecting, please wait\u2026");
			assertEquals("m123456789", MeetingMainActivityState.getInstance().getTitle());
			join.until(() -> join.program.current() instanceof SessionActivity, 10000);
			assertNotNull(join.server.awaitLog("joins meeting m123456789", 0));
		} finally {
			join.stop();
		}
	}

	@Test
	public void plannedMeetingLinkWithoutMeetingIdOrWithAnUnknownVersionIsDropped() throws Exception {
		for (Intent link : new Intent[] {plannedMeetingLink("123456789", "11"), plannedMeetingLink("123456789", "6"),
				plannedMeetingLink("", "8"), new Intent(Intent.ACTION_VIEW)}) {
			assertTrue(Robolectric.buildActivity(PlannedMeetingInterfaceActivity.class, link).setup().get().isFinishing());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertNull(PendingValue.getInstance().takeValue());
		}
	}

	@Test
	public void vendorLinkOpensAViewIntentForTheVendorAddress() throws Exception {
		program.launch();
		Intent view = ListRows.tapAndTakeStartedIntent(program, "meeting_main_teamviewer_link");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.meeting_domain_teamviewer)), view.getData());
	}

	private void crashAndRestart() throws Exception {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the crash dialog");
		});
		crashing.start();
		crashing.join();
		MeetingJoin.freshProcess(); // a crash ends the process
		program.launch();
	}

	@Test
	public void crashDialogAtTheNextStartSendsTheCrashLogByMail() throws Exception {
		crashAndRestart();
		assertTrue(program.texts().contains(CRASH_CAPTION));

		Intent mail = ListRows.tapAndTakeStartedIntent(program, "Send");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Crash report"));
		String trace = ListRows.attachedFiles(mail).get("dumplog0.trace");
		assertTrue(String.valueOf(trace), trace != null && trace.contains("crash for the crash dialog"));
		program.waitFor(200);
		assertFalse(program.texts().contains(CRASH_CAPTION));
	}

	@Test
	public void crashDialogNoSendsNothingAndShowsOncePerCrash() throws Exception {
		crashAndRestart();
		assertNull(ListRows.tapAndTakeStartedIntent(program, "No"));
		program.waitFor(200);
		assertFalse(program.texts().contains(CRASH_CAPTION));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals(1, prefs.getInt("CRASH_COUNT", 0));
		StartProgram again = new StartProgram();
		again.launch();
		assertFalse(again.texts().contains(CRASH_CAPTION));
	}
}
