package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ParticipantList {

    private final List<SessionKey> participants = new LinkedList<SessionKey>();
    private final EntryType type;

    public ParticipantList() {
        type = EntryType.ENTRY_UNDEFINED;
    }

    public ParticipantList(EntryType entryType) {
        type = entryType;
    }

    public ParticipantList(EntryType entryType, List<SessionKey> keys) {
        type = entryType;
        participants.addAll(keys);
    }

    public ParticipantList(ParticipantList participantList) {
        EntryType tempType = EntryType.ENTRY_UNDEFINED;
        if (participantList != null) {
            tempType = participantList.type;
            participants.addAll(participantList.participants);
        }
        type = tempType;
    }

    public final void addAll(ParticipantList participants) {
        if (participants != null) {
            this.participants.addAll(participants.participants);
        }
    }

    public final boolean addParticipant(SessionKey participant) {
        if (!participants.contains(participant)) {
            participants.add(participant);
            return true;
        } else {
            return false;
        }
    }

    public final SessionKey getParticipant(int i) {
        try {
            return participants.get(i);
        } catch (IndexOutOfBoundsException unused) {
            Logging.error("ParticipantList", "getParticipant: index out of bounds");
            return SessionKey.EMPTY;
        }
    }

    public final boolean contains(SessionKey id) {
        return participants.contains(id);
    }

    public final boolean isEmpty() {
        return participants.isEmpty();
    }

    public final EntryType getType() {
        return type;
    }

    public final List<SessionKey> getParticipants() {
        return participants;
    }

    public final int size() {
        return participants.size();
    }

    public final void sort() {
        Collections.sort(participants, new NameComparator<SessionKey>());
    }

    public enum EntryType {

        ENTRY_UNDEFINED(0), ENTRY_ALL(1), ENTRY_ORGANIZER(2), ENTRY_PARTICIPANT(3);
        static List<EntryType> entries = new ArrayList<>(EntryType.values().length);

        static {
            for (EntryType entry : EntryType.values()) {
                entries.add(entry);
            }
        }

        private final int value;

        EntryType(int value) {
            this.value = value;
        }

        public static EntryType fromValue(int value) {
            if (value < 0 || value > EntryType.values().length - 1) {
                return ENTRY_UNDEFINED;
            } else {
                return entries.get(value);
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * This is the class that compares two {@link SessionKey} objects to find out which one
     * has a "lower value", and therefore appears before the other in the sorted list.
     * <p/>
     * In this case, the participants names returned by the {@link FileTransferManager} should
     * be used for this, since that way the participants can be sorted alphabetically.
     *
     * @param <T> The type of the compared values; they are cast to SessionKey.
     */
    public static class NameComparator<T> implements Comparator<T> {

        private final FileTransferManager index = FileTransferManager.getInstance();

        @Override
        public final int compare(T lhs, T rhs) {
            ParticipantProperties lProps = index.getParticipantProperties((SessionKey) lhs);
            ParticipantProperties rProps = index.getParticipantProperties((SessionKey) rhs);
            if (lProps == null || rProps == null) {
                return 0;
            }
            return String.CASE_INSENSITIVE_ORDER.compare(lProps.name, rProps.name);
        }
    }
}
