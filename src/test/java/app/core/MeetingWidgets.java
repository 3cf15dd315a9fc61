package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.MeetingServer;

/**
 * For the session-widget tests: the stand-in meeting m123456789, the program joined to it from the
 * start screen as a person does, and a second participant played by the stand-in (a guest).
 */
class MeetingWidgets {
	final StartProgram program = new StartProgram();
	MeetingServer server;

	/** Starts the stand-in with these options, starts the program and joins the meeting under this name. */
	SessionActivity join(String name, String... options) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("--meeting", "m123456789"));
		args.addAll(Arrays.asList(options));
		server = StartProgram.startServer(args.toArray(new String[0]));
		MeetingJoin.freshProcess();
		program.launch();
		// the name a person gives in the options screen
		ClientInfo.getInstance().setMeetingName(name);
		program.play("type meeting_fragment_login_meeting_id 123456789");
		program.play("click meeting_fragment_login_button_connect");
		until(() -> program.current() instanceof SessionActivity && own() != null, 10000);
		return (SessionActivity) program.current();
	}

	/** This participant's properties as the program holds them (null before it joined). */
	static ParticipantProperties own() {
		ParticipantInfoHolder holder = FileTransferManager.getInstance().getParticipant(SessionManager.sessionId);
		return holder == null ? null : holder.getParticipantInfo();
	}

	/** Lets time pass until the condition holds; fails after millis. */
	void until(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("still not so after " + millis + " ms; the screen shows " + program.texts());
			}
			program.waitFor(100);
		}
	}

	/** The stand-in's log line that contains text, waiting (with the program running) up to 5 s. */
	String log(String text) throws Exception {
		String[] line = new String[1];
		until(() -> {
			try {
				return (line[0] = server.awaitLog(text, 0)) != null;
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}, 5000);
		return line[0];
	}

	/** The texts of the rows of the list view with this id name, top down. */
	List<String> rows(String listId) {
		ListView list = (ListView) program.find(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			collect(list.getChildAt(i), rows);
		}
		return rows;
	}

	/** The view with id name button in the row of the list listId that shows text. */
	View inRow(String listId, String text, String button) {
		ListView list = (ListView) program.find(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<>();
			collect(list.getChildAt(i), texts);
			if (texts.contains(text)) {
				return list.getChildAt(i).findViewById(list.getResources().getIdentifier(button, "id", list.getContext().getPackageName()));
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(listId));
	}

	/** Taps the entry that shows text in the list of the pop-up window open now. */
	void pick(String text) throws Exception {
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				program.waitFor(100);
				return;
			}
		}
		throw new AssertionError("no entry " + text + " in the pop-up list");
	}

	/** The entries of the list of the pop-up window open now; each must read on one line at the pop-up's width. */
	List<String> popupEntries() {
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(list.getAdapter().getItem(i).toString());
			View row = list.getAdapter().getView(i, null, list);
			row.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			TextView entry = row.findViewById(AppResources.ViewIds.layout_popup_list_view_text_name);
			if (entry.getLineCount() != 1) {
				throw new AssertionError(texts.get(i) + " takes " + entry.getLineCount() + " lines in the pop-up");
			}
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Leaves the meeting like a person (so that the next test starts clean) and stops the stand-in. */
	void stop() throws Exception {
		if (server == null) {
			return;
		}
		try {
			if (program.current() instanceof SessionActivity) {
				program.waitFor(300);
				program.play("click widget_toolbar_button_close");
				program.play("click Leave");
				program.waitFor(500);
			}
		} finally {
			server.stop();
		}
	}
}
