/*
 * Builds a shared static table, filled once at class load, that maps each outgoing stream type to
 * a long bit mask of capability flags. Most types get 0 or 1, while Screen and ScreenVideo get a
 * mask computed from the client's graphics support. hasFlag asks whether every bit of a requested
 * flag is present for a type.
 */
package app.core;

import app.core.OutgoingStreams.OutgoingStreamType;

public class StreamTypeFlags
{
    public static FeatureVector streamFlags = new FeatureVector();

    static
    {
        streamFlags.setFeature(OutgoingStreamType.StreamType_Unknown, 0L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_Misc, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_Screen, DefaultFlags.flags);
        streamFlags.setFeature(OutgoingStreamType.StreamType_Audio, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_Video, 0L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_Chat, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_File, 0L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_VPN, 0L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_FileBox, 0L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_DragDrop, 0L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RemoteAudio, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RemoteAudioControl, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_ScreenVideo, ScreenVideoFlags.flags);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RemoteSupport, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RS_Misc, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RS_Monitoring, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RS_Apps, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RS_Processes, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RS_Configuration, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RS_Logs, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RS_Screenshot, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RS_Chat, 1L);
        streamFlags.setFeature(OutgoingStreamType.StreamType_RS_Legacy, 1L);
    }

    public static boolean hasFlag(final OutgoingStreamType streamType, final long flag)
    {
        final long flags = streamFlags.getFeature(streamType);

        // Requires all bits of flag, not just one: with mask 0x07, flag 0x05 gives true, flag 0x08
        // gives false, and flag 0 is always true.
        return ((flag & flags) == flag);
    }

    public static class DefaultFlags
    {
        /**
         * Low bits 0x07 are always set and 0x08 is added when ClientInfo reports GLES2 support,
         * giving 0x0F or 0x07; being a static final, it is computed once when the class
         * initializes.
         */
        public static final long flags = (ClientInfo.getInstance().getGlEs2Supported() ? 0x08L : 0x00L) | 0x07L;
    }

    public static class ScreenVideoFlags
    {
        /**
         * Reuses the same mask, so Screen and ScreenVideo always report identical flags.
         */
        public static final long flags = DefaultFlags.flags;
    }
}
