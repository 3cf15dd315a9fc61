package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixnevan.commonresourcelib.activity.ShowEventLogActivity;

import java.io.File;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event log from the options screen: view, reload, clear (asked first), send by mail. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
	private final StartProgram program = new StartProgram();
	private File logDir;

	@Before
	public void openEventLog() throws Exception {
		ListRows.openOptions(program);
		ListRows.tap(program, "Show event log");
		assertTrue(program.current() instanceof ShowEventLogActivity);
		logDir = RuntimeEnvironment.getApplication().getFilesDir();
	}

	private WebView webView() {
		return (WebView) program.find("logEventWebView");
	}

	@Test
	public void showsTheLogFileAndReloadsIt() throws Exception {
		String url = shadowOf(webView()).getLastLoadedUrl();
		assertEquals("file://" + new File(logDir, "TVLog.html").getAbsolutePath(), url);
		assertTrue(new File(Uri.parse(url).getPath()).isFile());

		int reloads = shadowOf(webView()).getReloadInvocations();
		program.play("click logEvent_Refresh");
		assertEquals(reloads + 1, shadowOf(webView()).getReloadInvocations());
	}

	@Test
	public void clearAsksFirstAndOnlyOkStartsAFreshLog() throws Exception {
		File old = new File(logDir, "TVLogOld.html");
		int reloads = shadowOf(webView()).getReloadInvocations();

		program.play("click logEvent_ClearLog");
		assertTrue(program.texts().contains("Delete all entries of the event log?"));
		program.play("click Cancel");
		assertFalse(program.texts().contains("Delete all entries of the event log?"));
		assertFalse(old.exists());

		program.play("click logEvent_ClearLog");
		program.play("click OK");
		assertFalse(program.texts().contains("Delete all entries of the event log?"));
		assertTrue(old.exists());
		assertTrue(new File(logDir, "TVLog.html").length() < old.length());
		assertEquals(reloads + 1, shadowOf(webView()).getReloadInvocations());
	}

	@Test
	public void sendBuildsAMailIntentWithTheLogAttached() throws Exception {
		// tapped without following started activities: the mail intent has no component to follow
		Intent mail = ListRows.tapAndTakeStartedIntent(program, "logEvent_SendEmail");

		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Event log"));
		Set<String> names = ListRows.attachedFiles(mail).keySet();
		assertTrue(names.toString(), names.contains("TVLog.html"));
	}
}
