package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixnevan.meetinglib.activity.MeetingOptionsActivity;
import com.ixnevan.meetinglib.activity.MeetingShowHelpActivity;
import com.ixnevan.meetinglib.activity.MeetingShowLegalInfoActivity;
import com.ixnevan.meetinglib.activity.MeetingVersionInfoActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Version information, legal information and help, reached from the options screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
	private final StartProgram program = new StartProgram();

	@Before
	public void openOptions() throws Exception {
		ListRows.openOptions(program);
	}

	@Test
	public void versionInformationLeadsToTheCopyrightText() throws Exception {
		ListRows.tap(program, "Version information");
		assertTrue(program.current() instanceof MeetingVersionInfoActivity);
		assertTrue(program.texts().contains(ClientInfo.getInstance().getVersionString()));
		assertTrue(program.texts().contains("Your ID"));

		ListRows.tap(program, "Legal information");
		assertTrue(program.current() instanceof MeetingShowLegalInfoActivity);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) program.find("helpWebView")).getLastLoadDataWithBaseURL();
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(com.ixnevan.meetinglib.R.raw.copyright)) {
			assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), page.data);
		}
		assertEquals("text/plain", page.mimeType);
		assertTrue(page.data.startsWith("Copyright notices"));

		program.play("click helpCloseButton");
		assertTrue(program.current() instanceof MeetingVersionInfoActivity);
	}

	@Test
	public void helpShowsTheHelpPageAndCloses() throws Exception {
		ListRows.tap(program, "Help");
		assertTrue(program.current() instanceof MeetingShowHelpActivity);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) program.find("helpWebView")).getLastLoadDataWithBaseURL();
		assertEquals("text/html", page.mimeType);
		assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.meeting_help_multitouch), page.data);
		assertTrue(page.data.contains("zoom"));

		program.play("click helpCloseButton");
		assertTrue(program.current() instanceof MeetingOptionsActivity);
	}
}
