/*
 * Holds a compression code enum and a meeting error enum, both storing codes through a byte cast
 * and returning them as int. MeetingError also maps integers back to constants by list position.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class StreamCodes {
    public enum CompressionType {
        Compression_Undefined(0),
        Compression_None(1),
        Compression_ZLibLevel9(2),
        ;

        CompressionType(int _code) {
            this.code = (byte) _code;
        }

        public final int getCode() {
            return this.code;
        }

        final int code;
    }

    public enum MeetingError {
        MeetingError_None(0),
        MeetingError_CreateCacheFileFailed(1),
        MeetingError_InvalidStream(2),
        MeetingError_SubscriberNotFound(3),
        MeetingError_ParticipantNotFound(4),
        MeetingError_DuplicateStream(5),
        MeetingError_IllegalPrivateStreamSubscription(6),
        MeetingError_AlreadySubscribed(7),
        MeetingError_DuplicateParticipant(8),
        MeetingError_PrivateStreamInvalidTarget(9),
        ;

        MeetingError(int _code) {
            this.code = (byte) _code;
        }

        public final int getCode() {
            return this.code;
        }

        static MeetingError fromCode(int _code) {
            // Any code outside 0..9, such as 10 or -1, maps to MeetingError_None. In range, the
            // constant at that position is returned, so 5 gives MeetingError_DuplicateStream,
            // which relies on codes matching declaration order.
            return _code >= values().length || _code <= -1 ? MeetingError.MeetingError_None : codeCache.get(_code);
        }

        final int code;
        static final List<MeetingError> codeCache = new ArrayList<>(MeetingError.values().length + 1);

        static {
            for (MeetingError value : MeetingError.values()) {
                codeCache.add(value);
            }

        }
    }
}
