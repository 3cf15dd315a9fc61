package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone conference's dial-in numbers by country and the PIN request. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {
	private final MeetingWidgets meeting = new MeetingWidgets();

	@After
	public void stop() throws Exception {
		meeting.stop();
	}

	/** Opens the conference widget with the Phone button. */
	private void openConference(String shows) throws Exception {
		meeting.program.play("click widget_toolbar_button_conference");
		meeting.until(() -> meeting.program.texts().contains(shows), 3000);
	}

	@Test
	public void dialInNumberOfTheChosenCountryAndThePinOnRequest() throws Exception {
		meeting.join("Ann", "--phone", "Germany|49|+49 30 1234 567|0.04 EUR/min", "--phone", "United States|1|+1 555 0100|0.05 USD/min",
				"--session-pin", "4711");
		// first the number for the device's country (en-US here)
		openConference("+1 555 0100");
		assertTrue(meeting.program.texts().containsAll(List.of("Please dial (United States)", "0.05 USD/min", "Get PIN")));

		meeting.program.play("click widget_conference_button_country");
		assertEquals(List.of("Germany", "United States"), meeting.popupEntries());
		meeting.pick("Germany");
		assertTrue(meeting.program.texts().containsAll(List.of("Please dial (Germany)", "+49 30 1234 567", "0.04 EUR/min")));

		meeting.program.play("click widget_conference_button_pin");
		meeting.log("PIN '4711' asked for");
		meeting.until(() -> meeting.program.texts().contains("4711"), 3000);
		assertFalse(meeting.program.texts().contains("Get PIN"));
	}

	@Test
	public void customConferenceTextInsteadOfNumbers() throws Exception {
		meeting.join("Ann", "--phone-text", "Call the front desk");
		openConference("Call the front desk");
		assertFalse(meeting.program.texts().contains("Get PIN"));
	}

	@Test
	public void meetingWithoutPhoneConferenceSaysSo() throws Exception {
		meeting.join("Ann");
		openConference("No phone conference is set up for this meeting.");
		assertFalse(meeting.program.texts().contains("Get PIN"));
	}
}
