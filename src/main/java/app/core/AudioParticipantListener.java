/*
 * Adds a participant to the owning audio manager when an event arrives: it reads the participant
 * id from the event data and stores fresh default source properties under that id in the owner's
 * sourceMuteStates map.
 */
package app.core;

import app.core.EventBus.EventType;

import com.ixnevan.corelib.logging.Logging;

class AudioParticipantListener implements EventListener {

    final AudioManager2 owner;

    AudioParticipantListener(AudioManager2 _owner) {
        owner = _owner;
    }

    @Override
    public void onEvent(EventType _eventType, EventData _properties) {
        long participantId = _properties.getLong(EventKeys.EP_PARTICIPANT_ID);
        AudioSourceProperties props = owner.sourceMuteStates.get(participantId);
        // An id already present keeps its existing properties and is only logged.
        if (props == null) {
            owner.sourceMuteStates.put(participantId, new AudioSourceProperties());
        }
        else {
            Logging.error("AudioManager", "ParticipantAdded: participant already in list");
        }
    }

}
