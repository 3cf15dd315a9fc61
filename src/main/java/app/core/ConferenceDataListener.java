/*
 * Rebuilds the meeting's phone-conference details from an event payload. It reads the display
 * mode, the serialized phone list and three PIN and text strings, then stores a new
 * ConferenceDetails on the MeetingManager and fires EVENT_MEETING_MEETING_CONFERENCE_NEW_DATA.
 */
package app.core;

import java.util.List;

class ConferenceDataListener
  implements EventListener
{
  final MeetingManager owner;
  
  ConferenceDataListener(MeetingManager owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onEvent(EventBus.EventType eventType, EventData data)
  {
    MeetingParams.PhoneConferenceType localPhoneConferenceType = (MeetingParams.PhoneConferenceType)data.getEnumValue(EventKeys.EP_MEETING_CONFERENCE_DISPLAY_MODE);
    byte[] arrayOfByte = data.getByteArray(EventKeys.EP_MEETING_CONFERENCE_PHONE_LIST);
    String str1 = data.getString(EventKeys.EP_MEETING_CONFERENCE_CONFERENCE_PIN);
    String str2 = data.getString(EventKeys.EP_MEETING_CONFERENCE_CUSTOM_TEXT);
    String str3 = data.getString(EventKeys.EP_MEETING_CONFERENCE_USER_PIN);
    // The phone list arrives as a byte array and is turned into CountryPhoneData entries here.
    List<CountryPhoneData> localList = CountryPhoneData.deserializeList(arrayOfByte);
    // Replaces the owner's details as a whole instead of merging them into the old object.
    this.owner.conferenceDetails = new ConferenceDetails(localPhoneConferenceType, localList, str1, str2, str3);
    // Fired only after the assignment, so handlers of the new-data event read the new details.
    EventBus.getInstance().fire(EventBus.EventType.EVENT_MEETING_MEETING_CONFERENCE_NEW_DATA);
  }
}
