package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.meetinglib.activity.MeetingOptionsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The options screen from the start screen's settings button, row by row. */
@RunWith(RobolectricTestRunner.class)
public class OptionsScreenTest {
	private final StartProgram program = new StartProgram();
	private final List<String> changedKeys = new ArrayList<>();
	private final EventListener settingsListener = (type, data) -> changedKeys.add(data.getString(EventKeys.EP_SETTINGS_KEY));

	@Before
	public void openOptions() throws Exception {
		EventBus.getInstance().addListener(settingsListener, EventBus.EventType.EVENT_SETTINGS_CHANGED);
		ListRows.openOptions(program);
		assertTrue(program.current() instanceof MeetingOptionsActivity);
	}

	@After
	public void stopListening() {
		EventBus.getInstance().removeListener(settingsListener);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void reopen() throws Exception {
		program.play("back");
		program.play("click meeting_main_settings");
	}

	@Test
	public void checkBoxIsStoredFiresTheSettingsEventAndShowsAgain() throws Exception {
		assertFalse(((CheckBox) ListRows.row(program, "Remember passwords").findViewById(AppResources.Ids.cb_pref_c)).isChecked());
		ListRows.tap(program, "Remember passwords");
		assertTrue(prefs().getBoolean("REMEMBER_HISTORY_PASSWORD", false));
		assertEquals(List.of("REMEMBER_HISTORY_PASSWORD"), changedKeys);

		reopen();
		assertTrue(((CheckBox) ListRows.row(program, "Remember passwords").findViewById(AppResources.Ids.cb_pref_c)).isChecked());
	}

	@Test
	public void logEventsCheckBoxStopsAndRestartsTheEventLog() throws Exception {
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), Logging.getLogFileName());
		ListRows.tap(program, "Log events");
		assertFalse(prefs().getBoolean("LOG_EVENTS", true));
		Logging.info("OptionsScreenTest", "written while the log is off");
		assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("written while the log is off"));

		ListRows.tap(program, "Log events");
		Logging.info("OptionsScreenTest", "written while the log is on");
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("written while the log is on"));
	}

	@Test
	public void meetingNameIsStoredShownAgainAndNotClearedByAnEmptyEntry() throws Exception {
		ListRows.tap(program, "Your name in meetings");
		program.play("type LineInputText Alice");
		program.play("click OK");
		assertEquals("Alice", prefs().getString("MEETING_NAME", null));
		assertEquals(List.of("MEETING_NAME"), changedKeys);
		assertFalse(program.texts().contains("Cancel"));

		reopen();
		ListRows.tap(program, "Your name in meetings");
		TextView field = (TextView) program.find("LineInputText");
		assertEquals("Alice", field.getText().toString());
		field.setText("");
		program.play("click OK");
		assertEquals("Alice", prefs().getString("MEETING_NAME", null));
		assertEquals(1, changedKeys.size());
	}

	@Test
	public void clientIdRowShowsTheIdOrADashBeforeOneIsAssigned() throws Exception {
		int assigned = ClientInfo.getInstance().getClientId();
		try {
			ClientInfo.getInstance().setClientId(0); // none assigned by the master yet
			reopen();
			TextView data = (TextView) ListRows.row(program, "Your ID").findViewById(AppResources.Ids.cb_pref_data);
			assertEquals(" - ", data.getText().toString());

			ClientInfo.getInstance().setClientId(123456789);
			reopen();
			data = (TextView) ListRows.row(program, "Your ID").findViewById(AppResources.Ids.cb_pref_data);
			assertTrue(data.getText().toString().contains("123 456 789"));
		} finally {
			ClientInfo.getInstance().setClientId(assigned);
		}
	}

	@Test
	public void signOutIsNotOfferedWithoutAccountLogin() throws Exception {
		assertFalse(ListRows.row(program, "Sign out").findViewById(AppResources.Ids.cb_pref_header).isEnabled());
		ListRows.tap(program, "Sign out");
		assertFalse(ShadowToast.showedToast(string(AppResources.Strings.signOutAction)));
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
