package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixnevan.teamviewerlib.TVApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The meeting-info (waiting) screen, its cancel, the locked-meeting text. */
@RunWith(RobolectricTestRunner.class)
public class MeetingInfoTest {
	private final MeetingJoin join = new MeetingJoin();

	@After
	public void stop() throws Exception {
		join.stop();
	}

	/** The router's meeting data: subject, organizer, date and dial-in; cancel closes the line and returns to the login pane. */
	@Test
	public void showsMeetingDataWhileWaitingAndCancels() throws Exception {
		join.start("--meeting", "m123456789::Quarterly review", "--meeting-info", "m123456789:Ann Organizer:20270105T100000",
				"--waiting", "m123456789", "--phone", "United States|1|+1 555 0100|Free call", "--pin", "4711");
		join.connect("123456789");
		join.untilShown("Quarterly review");
		List<String> texts = join.program.texts();
		assertTrue(texts.toString(), texts.contains("Organized by Ann Organizer"));
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmm");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date start = utc.parse("202701051000");
		assertTrue(texts.toString(), texts.contains(DateFormat.getDateInstance(DateFormat.FULL).format(start)));
		assertTrue(texts.toString(), texts.contains(DateFormat.getTimeInstance(DateFormat.SHORT).format(start)));
		assertTrue(texts.toString(), texts.contains("+1 555 0100"));
		assertTrue(texts.toString(), texts.contains("4711"));
		assertFalse(texts.contains(locked()));
		join.program.play("click meeting_fragment_meetinginfo_cancel_button");
		join.untilLoginPane();
		join.untilLogged("ended the session");
	}

	/** A start time with a six-digit fraction of a second shows that minute (the fraction read as what it is). */
	@Test
	public void startTimeWithFractionOfSecondShowsItsMinute() throws Exception {
		join.start("--meeting", "m123456789::Quarterly review", "--meeting-info", "m123456789:Ann Organizer:20270105T101500.999999",
				"--waiting", "m123456789");
		join.connect("123456789");
		join.untilShown("Quarterly review");
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date start = utc.parse("20270105101500.999");
		assertTrue(join.program.texts().toString(), join.program.texts().contains(DateFormat.getTimeInstance(DateFormat.SHORT).format(start)));
	}

	/** A locked meeting: the waiting screen says so; once the organizer lets the participant in, the session screen opens. */
	@Test
	public void lockedMeetingSaysSoAndJoinsWhenAdmitted() throws Exception {
		join.start("--meeting", "m123456789::Quarterly review", "--locked", "m123456789");
		join.connect("123456789");
		join.untilShown(locked());
		assertTrue(join.program.texts().contains("Organized by Presenter"));
		join.server.command("admit");
		join.until(() -> join.program.current() instanceof SessionActivity, 10000);
		assertNotNull(join.server.awaitLog("joins meeting m123456789", 0));
	}

	private static String locked() {
		return TVApplication.getInstance().getString(AppResources.StringIds.IDS_WAITING_ROOM_INFO_MEETING_LOCKED);
	}
}
