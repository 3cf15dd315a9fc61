package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MeetingServer;

/** The participant list with roles; renaming yourself. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantListTest {
	private static final String LIST = "widget_sessionlist_participant_list";
	private static final String ROW_BUTTON = "layout_meeting_participant_list_chat_button";
	private final MeetingWidgets meeting = new MeetingWidgets();

	@After
	public void stop() throws Exception {
		meeting.stop();
	}

	@Test
	public void listShowsEveryoneWithRolesAndRenamesTravelBothWays() throws Exception {
		meeting.join("Ann");
		MeetingServer.Guest bob = meeting.server.guest("m123456789", "Bob");
		meeting.program.play("click widget_toolbar_button_sessionlist");
		meeting.until(() -> meeting.rows(LIST).size() == 3, 5000);
		assertEquals(List.of("Presenter (Presenter)", "Ann", "Bob"), meeting.rows(LIST));
		// the others' rows offer chat, the own row the pen
		assertEquals(AppResources.DrawableIds.widget_icon_chat, icon("Bob"));
		assertEquals(AppResources.DrawableIds.icon_pen, icon("Ann"));

		bob.rename("Robert");
		meeting.until(() -> meeting.rows(LIST).contains("Robert"), 5000);

		// the pen in the own row opens the name dialog with the current name
		StartProgram.tap(meeting.inRow(LIST, "Ann", ROW_BUTTON));
		meeting.program.waitFor(200);
		assertTrue(meeting.program.texts().contains("Your name in the meeting"));
		EditText field = (EditText) meeting.program.find("Ann");
		field.setText("");
		field.append("Annie");
		meeting.program.play("click OK");
		meeting.log("guest 'Bob'] receives name 'Annie'");
		meeting.until(() -> meeting.rows(LIST).contains("Annie"), 5000);
		assertEquals("Annie", ClientInfo.getInstance().getMeetingName());
	}

	private int icon(String row) {
		return shadowOf(((ImageButton) meeting.inRow(LIST, row, ROW_BUTTON)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsReusedWhileScrollingAListLongerThanTheScreenKeepTheirOwnButton() throws Exception {
		// without multichat the presenter's row offers chat, the own row the pen, the guests' rows nothing
		meeting.join("Ann", "--setting", "1:0", "--setting", "3:1");
		for (int i = 1; i <= 10; i++) {
			meeting.server.guest("m123456789", "Guest " + i);
		}
		meeting.program.play("click widget_toolbar_button_sessionlist");
		ListView list = (ListView) meeting.program.find(LIST);
		meeting.until(() -> list.getCount() == 12, 5000);
		// down to the end and back up, as a finger scrolls: rows leaving the list are reused for those coming in
		for (int direction : new int[] {1, -1}) {
			while (list.canScrollList(direction)) {
				list.scrollListBy(direction * 20);
			}
			meeting.program.waitFor(300);
			for (String row : meeting.rows(LIST)) {
				View button = meeting.inRow(LIST, row, ROW_BUTTON);
				assertEquals(row, row.startsWith("Guest") ? View.INVISIBLE : View.VISIBLE, button.getVisibility());
				assertEquals(row, row.equals("Ann") ? AppResources.DrawableIds.icon_pen : AppResources.DrawableIds.widget_icon_chat, icon(row));
			}
		}
		assertTrue(meeting.rows(LIST).contains("Ann"));
	}

	@Test
	public void withoutSeeAllOnlyPresenterAndSelfAreListedAndWithoutChatRightNoChatButton() throws Exception {
		meeting.join("Ann", "--setting", "3:0", "--right", "5:1");
		meeting.server.guest("m123456789", "Bob");
		meeting.program.play("click widget_toolbar_button_sessionlist");
		meeting.program.waitFor(500);
		assertEquals(List.of("Presenter (Presenter)", "Ann"), meeting.rows(LIST));
		assertEquals(View.INVISIBLE, meeting.inRow(LIST, "Presenter (Presenter)", ROW_BUTTON).getVisibility());
		assertEquals(View.VISIBLE, meeting.inRow(LIST, "Ann", ROW_BUTTON).getVisibility());
	}
}
