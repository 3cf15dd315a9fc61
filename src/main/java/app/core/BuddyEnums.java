/*
 * Groups two enums of status codes. Each fills a lookup array indexed by code when the class
 * loads, so fromValue can turn a received integer back into a constant.
 */
package app.core;

public class BuddyEnums
{
    enum AosStatus
    {
        AOS_Unknown(0),
        AOS_Online(1),
        AOS_Busy(2),
        AOS_Away(3),
        AOS_Invisible(4);

        int value;
        /**
         * Size 5 must cover the largest value, 4; a constant with a larger value would make the
         * static block throw.
         */
        private static final AosStatus[] byValue = new AosStatus[5];

        static {
            for (AosStatus value : values()) {
                byValue[value.getValue()] = value;
            }
        }

        public int getValue() {
            return this.value;
        }

        private AosStatus(int aosStatus) { this.value = aosStatus; }


        public static AosStatus fromValue(int aosStatus)
        {
            // Codes outside 0..4, such as 7 or -1, give AOS_Unknown; codes inside that range index
            // the array directly.
            return (aosStatus > 4) || (aosStatus < 0) ? AOS_Unknown : byValue[aosStatus];
        }
    }

    public static enum ClientState
    {
        Unknown(0),
        LoggedOut(1),
        KeepAlive(2),
        WebBrowser(3),
        KeepAliveLost(4),
        AcceptIncoming(5),
        KeepAliveInactive(6);

        int value;
        private static final ClientState[] byValue = new ClientState[7];

        static {
            for (ClientState value : values()) {
                byValue[value.getValue()] = value;
            }
        }

        public int getValue() {
            return this.value;
        }

        private ClientState(int clientState) { this.value = clientState; }


        public static ClientState fromValue(int clientState)
        {
            // The 0..6 check matches the 7-slot array, so an out-of-range code such as 9 gives
            // Unknown instead of an exception.
            return (clientState > 6) || (clientState < 0) ? Unknown : byValue[clientState];
        }
    }
}
