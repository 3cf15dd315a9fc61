/*
 * Maps participant roles to 3-bit codes and back, and offers role tests that read single bits of
 * the code; plain integer flag constants sit alongside.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class ParticipantFlags {
    public enum ParticipantType {
        ParticipantType_UNKNOWN(0),
        ParticipantType_PRESENTER(1),
        ParticipantType_SPECTATOR(2),
        ParticipantType_PRESENTER_SPECTATOR(3),
        ParticipantType_ORGANIZER(4),
        ParticipantType_ORGANIZER_PRESENTER(5),
        ParticipantType_ORGANIZER_SPECTATOR(6),
        ParticipantType_ORGANIZER_PRESENTER_SPECTATOR(7);

        ParticipantType(int _id) {
            this.code = (byte) _id;
        }

        final public int getCode() {
            return this.code;
        }

        final int code;

        private static final Map<Integer, ParticipantType> codeMap = new HashMap<>(ParticipantType.values().length);

        static {
            for (ParticipantType type : ParticipantType.values()) {
                codeMap.put(type.code, type);
            }
        }

        /**
         * HashMap lookup on the boxed code; unmatched codes such as 8 or -1 fall back to
         * ParticipantType_UNKNOWN.
         */
        public static final ParticipantType fromCode(int _code) {
            ParticipantType type = codeMap.get(_code);

            if (type == null) {
                type = ParticipantType.ParticipantType_UNKNOWN;
            }
            return type;
        }

        /**
         * Bit 0 marks presenter and bit 2 organizer: ORGANIZER_PRESENTER has code 5 (binary 101),
         * so both tests are true, while SPECTATOR (2) gives false for both.
         */
        final public boolean isPresenter() {
            return (1 == (this.code & 1));
        }

        final public boolean isOrganizer() {
            return (4 == (this.code & 4));
        }

    }

    public static int flagDefault = 0;
    public static int flagNone = 0;
    /**
     * Computed from flagNone at class initialization, so ~0 gives -1 with every bit set; flagNone
     * must stay declared first.
     */
    public static int flagAll = ~flagNone;
    public static int flagBit0 = 0x1;
    public static int flagBit1 = 0x2;
    public static int flagBit2 = 0x4;

}
