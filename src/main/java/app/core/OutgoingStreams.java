/*
 * Defines three code-numbered enums for outgoing streams: compression levels, stream types and
 * known stream slots. Each enum copies its values() into a list in a static block and resolves an
 * integer by list position. An out-of-range integer gives a fallback entry instead. Since lookup
 * goes by position and not by the stored code, each enum's codes must stay equal to declaration
 * order (0, 1, 2, ...).
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class OutgoingStreams {
    public enum CompressionLevel {
        Compression_Undefined(0),
        Compression_None(1),
        Compression_ZLibLevel9(2),
        Compression_ZLibLevel6(3),
        Compression_ZLibLevel3(4),
        Compression_ZLibLevel3RLE(5),
        Compression_ZLibLevel1(6),
        Compression_ZLibLevel1RLE(7),
        Compression_ZLibLevel0(8),
        ;

        CompressionLevel(int _index) {
            code = _index;
        }

        /**
         * Numeric code given at construction; it equals the constant's position in levels.
         */
        final int code;

        /**
         * Filled with every constant in declaration order by the static block below, so position i
         * holds the constant whose code is i.
         */
        private static final List<CompressionLevel> levels = new ArrayList<CompressionLevel>(CompressionLevel
                .values().length);

        static {
            for (CompressionLevel level : CompressionLevel.values()) {
                levels.add(level);
            }
        }

        /**
         * Returns the level at list position _index, so 5 gives Compression_ZLibLevel3RLE, while a
         * negative value or anything from 9 up gives Compression_Undefined.
         */
        static public CompressionLevel fromIndex(int _index) {
            if (_index < 0 || _index >= levels.size()) {
                return CompressionLevel.Compression_Undefined;
            }
            return levels.get(_index);
        }
    }

    public enum OutgoingStreamType implements ListenerHolder.Listener {
        StreamType_Unknown(0),
        StreamType_Misc(1),
        StreamType_Screen(2),
        StreamType_Audio(3),
        StreamType_Video(4),
        StreamType_Chat(5),
        StreamType_File(6),
        StreamType_VPN(7),
        StreamType_FileBox(8),
        StreamType_DragDrop(9),
        StreamType_ScreenVideo(10),
        StreamType_RemoteAudio(11),
        StreamType_RemoteAudioControl(12),
        StreamType_Print(13),
        StreamType_RemoteSupport(14),
        StreamType_RS_Misc(15),
        StreamType_RS_Monitoring(16),
        StreamType_RS_Apps(17),
        StreamType_RS_Processes(18),
        StreamType_RS_Configuration(19),
        StreamType_RS_Logs(20),
        StreamType_RS_Screenshot(21),
        StreamType_RS_Chat(22),
        StreamType_RS_Legacy(23),

        ;


        OutgoingStreamType(int _index) {
            this.index = _index;
        }

        public final int getIndex() {
            return this.index;
        }

        /**
         * Same position lookup as CompressionLevel: 4 gives StreamType_Video, while -1 or 24 gives
         * StreamType_Unknown.
         */
        public static final OutgoingStreams.OutgoingStreamType fromIndex(int _index) {
            if (_index < 0 || _index >= OutgoingStreams.OutgoingStreamType.indexList.size()) {
                return StreamType_Unknown;
            } else {
                return OutgoingStreams.OutgoingStreamType.indexList.get(_index);
            }
        }

        final int index;
        private static final List<OutgoingStreams.OutgoingStreamType> indexList = new ArrayList(OutgoingStreams.OutgoingStreamType
                .values().length);

        static {

            // Adds constants in declaration order, so list position equals index for all 24
            // entries.
            for (OutgoingStreams.OutgoingStreamType outgoingStreamType : OutgoingStreams.OutgoingStreamType.values()) {
                indexList.add(outgoingStreamType);
            }
        }
    }


    public enum KnownStreamType {
        UnknownStream(0),
        PrivateStream(1),
        DefaultStream_Misc(2),
        DefaultStream_Screen(3),
        DefaultStream_Audio(4),
        DefaultStream_Video(5),
        DefaultStream_Chat(6),
        DefaultStream_File(7),
        DefaultStream_VPN(8),
        /**
         * KnownStream_MaxIndex is itself a constant, so fromIndex(9) returns it and only 10 and
         * above fall back.
         */
        KnownStream_MaxIndex(9),
        ;

        KnownStreamType(int _index) {
            index = _index;
        }

        final int index;
        private static final List<KnownStreamType> indexList = new ArrayList<KnownStreamType>(KnownStreamType.values().length);

        static {
            for (KnownStreamType streamType : KnownStreamType.values()) {
                indexList.add(streamType);
            }
        }

        public final int getIndex() {
            return this.index;
        }

        /**
         * Returns UnknownStream for indexes outside 0..9; for example 3 gives
         * DefaultStream_Screen.
         */
        public static KnownStreamType fromIndex(int index) {
            if (index < 0 || index >= indexList.size()) {
                return KnownStreamType.UnknownStream;
            }
            return indexList.get(index);
        }
    }
}
