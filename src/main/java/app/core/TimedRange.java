/*
 * Holds a sequence range, the next sequence number, a command id and a flags byte whose bits mark
 * visible (1), enabled (2), locked (4) and selected (8).
 */
package app.core;

public class TimedRange implements RenderState {
    private SequenceNumber start;
    private SequenceNumber end;
    private Command2.CommandId type;
    private byte flags;
    private SequenceNumber next;

    public TimedRange(int sequenceStart, int sequenceEnd, byte statusFlags, Command2.CommandId commandType, int nextSequence) {
        start = new SequenceNumber(sequenceStart);
        end = new SequenceNumber(sequenceEnd);
        type = commandType;
        flags = statusFlags;
        next = new SequenceNumber(nextSequence);
    }

    /**
     * Without sequence numbers, start, end and next are NULL_VALUE. setNext ignores NULL_VALUE, so
     * next can only be replaced by another value.
     */
    public TimedRange(Command2.CommandId commandType, byte statusFlags) {
        start = SequenceNumber.NULL_VALUE;
        end = SequenceNumber.NULL_VALUE;
        type = commandType;
        next = SequenceNumber.NULL_VALUE;
        flags = statusFlags;
    }

    public final SequenceNumber getStart() {
        return start;
    }

    public final void setStart(SequenceNumber value) {
        start = value;
    }

    public final SequenceNumber getEnd() {
        return end;
    }

    public final SequenceNumber getNext() {
        return next;
    }

    public final void setNext(SequenceNumber value) {
        // The check compares references to the shared NULL_VALUE constant, so an equal but
        // distinct object would still be stored.
        if (value != SequenceNumber.NULL_VALUE) {
            next = value;
        }
    }

    public final boolean isLocked() {
        // For example, flags 0x0D (1 + 4 + 8) read as visible, locked and selected but not
        // enabled.
        return (flags & 4) == 4;
    }

    public final boolean isVisible() {
        return (flags & 1) == 1;
    }

    public final boolean isEnabled() {
        return (flags & 2) == 2;
    }

    public final boolean isSelected() {
        return (flags & 8) == 8;
    }
}
