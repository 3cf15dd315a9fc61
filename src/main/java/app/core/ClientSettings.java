package app.core;

/**
 * Where outgoing session commands go: the stream that reaches every participant, the partner that
 * commands aimed at one participant are sent to, and this client's own participant key.
 */
public class ClientSettings
{
    /** Commands for every participant of the session go out on the default misc stream. */
    public static final OutgoingStreams.KnownStreamType SOURCE = OutgoingStreams.KnownStreamType.DefaultStream_Misc;

    /** The partner of the current session, taken from the sender of its info command; EMPTY between sessions. */
    public static SessionKey partner = SessionKey.EMPTY;

    /** This client's own participant key in the current meeting; EMPTY until the meeting names it. */
    public static SessionKey ownSessionKey = SessionKey.EMPTY;
}
