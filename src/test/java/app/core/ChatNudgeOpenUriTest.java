package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Remote-support chat both ways, nudge and open URI. */
@RunWith(RobolectricTestRunner.class)
public class ChatNudgeOpenUriTest {
	private RsPeer peer;
	private final List<EventData> events = new ArrayList<EventData>();
	private final EventListener recorder = new EventListener() {
		@Override
		public void onEvent(EventBus.EventType type, EventData data) {
			events.add(data);
		}
	};

	@Before
	public void setUp() {
		peer = new RsPeer(0).runWith(ModuleType.Chat, ModuleType.Nudge, ModuleType.OpenUri);
	}

	@After
	public void tearDown() {
		EventBus.getInstance().removeListener(recorder);
		peer.close();
	}

	@Test
	public void chatBothWays() {
		EventBus.getInstance().addListener(recorder, EventBus.EventType.EVENT_CHAT_MESSAGE_RECEIVED);
		DecodedCommand in = new DecodedCommand(TVCommandType.TVCmdChat, ClientSettings.partner);
		in.setNullTerminatedString(TVCommandType.ChatField.Message, "hello device");
		in.setBytes(Command3.ParamId.SenderParticipantID, new SessionKey(77L).toBytes());
		peer.deliver(in);
		assertEquals("hello device", events.get(0).getString(EventKeys.EP_CHAT_MESSAGE));

		// this device's user answers
		EventData out = new EventData();
		out.setString(EventKeys.EP_CHAT_MESSAGE, "hello supporter");
		out.setInt(EventKeys.EP_CHAT_MESSAGE_TYPE, 0);
		EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_CHAT_SEND_MESSAGE, out);
		DecodedCommand sent = peer.sentTv(TVCommandType.TVCmdChat).get(0);
		assertEquals("hello supporter", sent.getNullTerminatedString(TVCommandType.ChatField.Message).value);
	}

	@Test
	public void nudgeShowsInfoAndOpenUriOpensBrowser() {
		EventBus.getInstance().addListener(recorder, EventBus.EventType.EVENT_RS_INFO_MESSAGE);
		peer.deliver(new RSCommand(RSCommandType.RSCmdNudge));
		assertEquals(SessionEvent.Nudge, events.get(events.size() - 1).getEnumValue(EventKeys.EP_RS_INFO_ICON));
		assertEquals("The supporter wants your attention.", events.get(events.size() - 1).getString(EventKeys.EP_RS_INFO_MESSAGE));

		RSCommand uri = new RSCommand(RSCommandType.RSCmdOpenUri);
		uri.setNullTerminatedString(RSCommandType.UrlField.url, "https://example.org/help");
		peer.deliver(uri);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.org/help", opened.getDataString());
	}
}
