package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MeetingServer;

/** Chat to all, to one participant, to the organizers; received lines; chat from a participant row. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private final MeetingWidgets meeting = new MeetingWidgets();

	@After
	public void stop() throws Exception {
		meeting.stop();
	}

	private void send(String text) throws Exception {
		meeting.program.play("type widget_chat_message_text " + text);
		meeting.program.play("click widget_chat_text_send");
	}

	private String transcript() {
		return ((TextView) meeting.program.find("widget_chat_text_content")).getText().toString();
	}

	@Test
	public void linesToAllToOneAndToTheOrganizersArriveWhereTheyShould() throws Exception {
		meeting.join("Ann");
		MeetingServer.Guest bob = meeting.server.guest("m123456789", "Bob");
		MeetingServer.Guest olga = meeting.server.guest("m123456789", "Olga", 4);
		meeting.program.play("click widget_toolbar_button_chat");
		meeting.program.play("click widget_chat_button_partners");
		assertEquals(List.of("All organizers", "All", "Presenter", "Olga", "Bob"), meeting.popupEntries());
		meeting.pick("All");
		assertTrue(meeting.program.texts().contains("Send to All"));
		send("hello everyone");
		meeting.log("guest 'Bob'] receives chat from " + key(MeetingWidgets.own().id) + ": hello everyone");
		meeting.log("guest 'Olga'] receives chat from " + key(MeetingWidgets.own().id) + ": hello everyone");

		meeting.program.play("click widget_chat_button_partners");
		meeting.pick("Bob");
		assertTrue(meeting.program.texts().contains("Send to Bob"));
		send("hi Bob");
		meeting.log("guest 'Bob'] receives chat from " + key(MeetingWidgets.own().id) + " (private): hi Bob");

		meeting.program.play("click widget_chat_button_partners");
		meeting.pick("All organizers");
		TextView field = (TextView) meeting.program.find("widget_chat_message_text");
		assertTrue("the message field is squeezed", field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight() >= field.getPaint().measureText("Message"));
		send("a question");
		meeting.log("to Presenter: a question");
		meeting.log("guest 'Olga'] receives chat from " + key(MeetingWidgets.own().id) + " (private): a question");
		assertNull(meeting.server.awaitLog("guest 'Bob'] receives chat from " + key(MeetingWidgets.own().id) + " (private): a question", 300));
		assertTrue(transcript(), transcript().contains("Ann to All organizers (") && transcript().contains("): a question\n"));

		bob.chat(0, "hello all");
		bob.chat(MeetingWidgets.own().id.getValue(), "psst");
		meeting.until(() -> transcript().contains("Bob to Ann ("), 3000);
		assertTrue(transcript(), transcript().contains("\nBob (") && transcript().contains("): hello all\n"));
		assertTrue(transcript(), transcript().contains("): psst\n"));
	}

	@Test
	public void chatButtonOfAParticipantRowOpensTheChatToThatParticipant() throws Exception {
		meeting.join("Ann");
		meeting.server.guest("m123456789", "Bob");
		meeting.program.play("click widget_toolbar_button_sessionlist");
		meeting.until(() -> meeting.rows("widget_sessionlist_participant_list").contains("Bob"), 3000);
		StartProgram.tap(meeting.inRow("widget_sessionlist_participant_list", "Bob", "layout_meeting_participant_list_chat_button"));
		meeting.program.waitFor(500);
		assertTrue(meeting.program.texts().toString(), meeting.program.texts().contains("Send to Bob"));
		// the keyboard's own action key sends
		meeting.program.play("type widget_chat_message_text from the list");
		TextView field = (TextView) meeting.program.find("widget_chat_message_text");
		field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		meeting.log("guest 'Bob'] receives chat from " + key(MeetingWidgets.own().id) + " (private): from the list");
	}

	@Test
	public void withoutMultichatOnlyTheOrganizersCanBeChattedWith() throws Exception {
		meeting.join("Ann", "--setting", "1:0");
		meeting.server.guest("m123456789", "Bob");
		meeting.program.play("click widget_toolbar_button_sessionlist");
		meeting.until(() -> meeting.rows("widget_sessionlist_participant_list").contains("Bob"), 3000);
		assertEquals(View.INVISIBLE, meeting.inRow("widget_sessionlist_participant_list", "Bob", "layout_meeting_participant_list_chat_button").getVisibility());
		assertEquals(View.VISIBLE, meeting.inRow("widget_sessionlist_participant_list", "Presenter (Presenter)", "layout_meeting_participant_list_chat_button").getVisibility());
		meeting.program.play("click widget_toolbar_button_chat");
		meeting.program.waitFor(500);
		assertTrue(meeting.program.texts().toString(), meeting.program.texts().contains("Send to Presenter"));
		assertFalse(meeting.program.find("widget_chat_button_partners").isShown());
	}

	@Test
	public void withAReceiveOnlyChatRightLinesArriveButNothingIsSent() throws Exception {
		meeting.join("Ann", "--right", "5:1");
		MeetingServer.Guest bob = meeting.server.guest("m123456789", "Bob");
		bob.chat(0, "news");
		meeting.until(() -> meeting.program.texts().stream().anyMatch(t -> t.contains("): news")), 3000);
		assertFalse(meeting.program.find("widget_chat_text_send").isShown());
		meeting.program.play("type widget_chat_message_text hello");
		meeting.program.play("click widget_chat_text_send");
		assertNull(meeting.server.awaitLog("chat from 'Ann'", 500));
	}

	private static String key(SessionKey key) {
		return (int) (key.getValue() >> 32) + "/" + (int) key.getValue();
	}
}
