/*
 * Describes one stream to be registered in a meeting. The base constructor sets default values in
 * public fields, and a nested subclass per stream kind overrides some of them. Two factory methods
 * pick a subclass from an OutgoingStreamType or a KnownStreamType; for kinds with no subclass they
 * log an error and return null. toMessage turns the fields into a MeetingRegisterStream command.
 * The constructor is private, so only the classes nested here can extend StreamInfo.
 */
package app.core;

import app.core.OutgoingStreams.CompressionLevel;
import app.core.OutgoingStreams.KnownStreamType;
import app.core.OutgoingStreams.OutgoingStreamType;

import com.ixnevan.corelib.logging.Logging;

import java.util.LinkedList;
import java.util.List;

public abstract class StreamInfo {

    /**
     * streamId, compression and extraParams are not written into the message. The Compression
     * property is always written as Compression_None's code 1, and the Error field as
     * MeetingError_None's code 0.
     */
    public final TVCommand toMessage() {
        TVCommand message = new TVCommand(MeetingCommand.MeetingRegisterStream);
        
        message.setInt(MeetingCommand.StreamProperty.Type, streamType.getIndex());
        message.setByte(MeetingCommand.StreamProperty.Priority, priority);
        message.setBool(MeetingCommand.StreamProperty.Private, privateFlag);
        message.setBool(MeetingCommand.StreamProperty.DefaultEnabled, defaultEnabled);
        message.setBool(MeetingCommand.StreamProperty.ToleratesLoss, toleratesLoss);
        message.setInt(MeetingCommand.StreamProperty.Compression, StreamCodes.CompressionType.Compression_None.getCode());
        message.setLong(MeetingCommand.StreamProperty.RequiredFeatures, requiredFeatures);
        message.setInt(Command3.ParamId.CommandNumber, commandNumber);
        // KnownStream is the type index plus one, which lines the two enums up for the first eight
        // types. Misc (1) gives 2 for DefaultStream_Misc, VPN (7) gives 8 for DefaultStream_VPN,
        // and a private stream's Unknown (0) gives 1 for PrivateStream. From FileBox (8) upward
        // the result is 9 or more, for example RS_Chat (22) gives 23.
        message.setInt(Command3.ParamId.KnownStream, streamType.getIndex() + 1);
        message.setInt(MeetingCommand.StreamHeaderField.Error, StreamCodes.MeetingError.MeetingError_None.getCode());

        return message;
    }

    @Override
    public final String toString(){

        // Each label starts with a space, so the string begins with " StreamID:"; extraParams is
        // not included.
        String streamInfo = " StreamID: " + streamId;
        streamInfo += " CommandNumber: " + commandNumber;
        streamInfo += " PrivateFlag: " + privateFlag;
        streamInfo += " StreamType: " + streamType;
        streamInfo += " feature level: " + requiredFeatures;
        streamInfo += " Priority: " + priority;
        streamInfo += " defaultEnabled: " + defaultEnabled;
        streamInfo += " TolerateLoss: " + toleratesLoss;
        streamInfo += " Compression: " + compression;

        return streamInfo;
    }

    /**
     * Switching on a null type throws NullPointerException. StreamType_Unknown, FileBox, DragDrop,
     * ScreenVideo and Print hit the default, which logs an error and returns null, so callers must
     * check the result.
     */
    public static final StreamInfo createForStreamType(OutgoingStreamType _streamType){
        switch (_streamType){
            case StreamType_Misc:
                return new MiscInfo();

            case StreamType_Screen:
                return new ScreenInfo();

            case StreamType_Audio:
                return new AudioInfo();

            case StreamType_Video:
                return new VideoInfo();

            case StreamType_Chat:
                return new ChatInfo();

            case StreamType_File:
                return new FileInfo();

            case StreamType_VPN:
                return new VpnInfo();

            case StreamType_RemoteAudio:
                return new RemoteAudioInfo();

            case StreamType_RemoteAudioControl:
                // RemoteAudioControl reuses RemoteAudioInfo, so the returned object reports
                // StreamType_RemoteAudio, index 11, not 12.
                return new RemoteAudioInfo();


            case StreamType_RemoteSupport:
                return new RemoteSupportInfo();

            case StreamType_RS_Misc:
                return new RemoteMiscInfo();

            case StreamType_RS_Monitoring:
                return new RemoteMonitoringInfo();

            case StreamType_RS_Apps:
                return new RemoteAppsInfo();

            case StreamType_RS_Processes:
                return new RemoteProcessesInfo();

            case StreamType_RS_Configuration:
                return new RemoteConfigInfo();

            case StreamType_RS_Logs:
                return new RemoteLogsInfo();
                
            case StreamType_RS_Screenshot:
                return new RemoteScreenshotInfo();

            case StreamType_RS_Chat:
                return new RemoteChatInfo();
                
            case StreamType_RS_Legacy:
                return new RemoteLegacyInfo();

            default:
                Logging.error("StreamInfo", "Factory: unknown Streamtype");
                break;
        }
        return null;
    }

    /**
     * Only this factory produces PrivateInfo, and the DefaultStream cases give the same subclasses
     * as the matching StreamType cases. UnknownStream and KnownStream_MaxIndex hit the default,
     * log an error and return null.
     */
    public static final StreamInfo createForKnownStream(KnownStreamType _knownType){
        switch(_knownType){
            case PrivateStream:
                return new PrivateInfo();

            case DefaultStream_Misc:
                return new MiscInfo();

            case DefaultStream_Screen:
                return new ScreenInfo();

            case DefaultStream_Audio:
                return new AudioInfo();

            case DefaultStream_Video:
                return new VideoInfo();

            case DefaultStream_Chat:
                return new ChatInfo();

            case DefaultStream_File:
                return new FileInfo();

            case DefaultStream_VPN:
                return new VpnInfo();

            default:
                Logging.error("StreamInfo", "Factory: unknown KnownStreamsType");
                break;
        }
        return null;
    }

    /**
     * The only subclass with privateFlag set, and it keeps the Unknown type, so toMessage sends
     * Type 0 and KnownStream 1.
     */
    static final class PrivateInfo extends StreamInfo{
        public PrivateInfo(){
            streamType = OutgoingStreamType.StreamType_Unknown;
            defaultEnabled = true;
            privateFlag = true;
            requiredFeatures = 1L;
        }

    }
    static final class MiscInfo extends StreamInfo{
        public MiscInfo(){
            streamType = OutgoingStreamType.StreamType_Misc;
            defaultEnabled = true;
            requiredFeatures = 1L;
        }
    }
    /**
     * Sets no priority, so it keeps the base -128, as do Private, Misc, Chat, VPN, RemoteSupport
     * and RS_Misc.
     */
    static final class ScreenInfo extends StreamInfo{
        public ScreenInfo(){
            streamType = OutgoingStreamType.StreamType_Screen;
            defaultEnabled = true;
            requiredFeatures = 1L;
        }
    }
    static final class AudioInfo extends StreamInfo{
        public AudioInfo(){
            streamType = OutgoingStreamType.StreamType_Audio;
            priority = -64;
            defaultEnabled = true;
            requiredFeatures = 1L;
        }
    }
    /**
     * Video and VPN are the only subclasses whose requiredFeatures stays 0; every other one sets
     * 1.
     */
    static final class VideoInfo extends StreamInfo {
        public VideoInfo() {
            streamType = OutgoingStreamType.StreamType_Video;
            priority = 64;
            defaultEnabled = true;
            requiredFeatures = 0L;
        }
    }
    static final class ChatInfo extends StreamInfo {
        public ChatInfo() {
            streamType = OutgoingStreamType.StreamType_Chat;
            defaultEnabled = true;
            requiredFeatures = 1L;
        }
    }
    static final class FileInfo extends StreamInfo {
        public FileInfo() {
            streamType = OutgoingStreamType.StreamType_File;
            priority = 64;
            defaultEnabled = true;
            requiredFeatures = 1L;
        }
    }
    static final class VpnInfo extends StreamInfo {
        public VpnInfo() {
            streamType = OutgoingStreamType.StreamType_VPN;
            defaultEnabled = true;
            requiredFeatures = 0L;
        }
    }
    /**
     * No constructor here sets toleratesLoss true, so every factory-built object sends false for
     * it unless a caller changes the field.
     */
    static final class RemoteAudioInfo extends StreamInfo {
        public RemoteAudioInfo() {
            streamType = OutgoingStreamType.StreamType_RemoteAudio;
            priority = -64;
            toleratesLoss = false;
            requiredFeatures = 1L;
        }
    }
    /**
     * The remote support family sets compression to ZLibLevel9, except RemoteScreenshotInfo, which
     * keeps Compression_None like RemoteAudioInfo.
     */
    static final class RemoteSupportInfo extends StreamInfo {
        public RemoteSupportInfo() {
            streamType = OutgoingStreamType.StreamType_RemoteSupport;
            requiredFeatures = 1L;
            compression = OutgoingStreams.CompressionLevel.Compression_ZLibLevel9;
        }
    }
    static final class RemoteMiscInfo extends StreamInfo {
        public RemoteMiscInfo() {
            streamType = OutgoingStreamType.StreamType_RS_Misc;
            requiredFeatures = 1L;
            compression = OutgoingStreams.CompressionLevel.Compression_ZLibLevel9;
        }
    }
    static final class RemoteMonitoringInfo extends StreamInfo {
        public RemoteMonitoringInfo() {
            streamType = OutgoingStreamType.StreamType_RS_Monitoring;
            priority = 64;
            requiredFeatures = 1L;
            compression = OutgoingStreams.CompressionLevel.Compression_ZLibLevel9;
        }
    }
    /**
     * Apps, Processes, Configuration and Logs share priority -128 and ZLibLevel9 and differ only
     * in their type.
     */
    static final class RemoteAppsInfo extends StreamInfo {
        public RemoteAppsInfo() {
            streamType = OutgoingStreamType.StreamType_RS_Apps;
            priority = -128;
            requiredFeatures = 1L;
            compression = OutgoingStreams.CompressionLevel.Compression_ZLibLevel9;
        }
    }
    static final class RemoteProcessesInfo extends StreamInfo {
        public RemoteProcessesInfo() {
            streamType = OutgoingStreamType.StreamType_RS_Processes;
            priority = -128;
            requiredFeatures = 1L;
            compression = OutgoingStreams.CompressionLevel.Compression_ZLibLevel9;
        }
    }
    static final class RemoteConfigInfo extends StreamInfo {
        public RemoteConfigInfo() {
            streamType = OutgoingStreamType.StreamType_RS_Configuration;
            priority = -128;
            requiredFeatures = 1L;
            compression = OutgoingStreams.CompressionLevel.Compression_ZLibLevel9;
        }
    }
    static final class RemoteLogsInfo extends StreamInfo {
        public RemoteLogsInfo() {
            streamType = OutgoingStreamType.StreamType_RS_Logs;
            priority = -128;
            requiredFeatures = 1L;
            compression = OutgoingStreams.CompressionLevel.Compression_ZLibLevel9;
        }
    }
    static final class RemoteScreenshotInfo extends StreamInfo {
        public RemoteScreenshotInfo() {
            streamType = OutgoingStreamType.StreamType_RS_Screenshot;
            priority = 64;
            requiredFeatures = 1L;
        }
    }
    static final class RemoteChatInfo extends StreamInfo {
        public RemoteChatInfo() {
            streamType = OutgoingStreamType.StreamType_RS_Chat;
            priority = -64;
            requiredFeatures = 1L;
            compression = OutgoingStreams.CompressionLevel.Compression_ZLibLevel9;
        }
    }
    static final class RemoteLegacyInfo extends StreamInfo {
        public RemoteLegacyInfo() {
            streamType = OutgoingStreamType.StreamType_RS_Legacy;
            priority = 64;
            requiredFeatures = 1L;
            compression = OutgoingStreams.CompressionLevel.Compression_ZLibLevel9;
        }
    }

    /**
     * Public mutable fields: callers may change them after a factory returns, and toMessage and
     * toString read whatever they hold at call time.
     */
    public OutgoingStreamType streamType;
    /**
     * A signed byte, so priorities can span -128 to 127; the subclasses use -128, -64 and 64.
     */
    public byte priority;
    public boolean defaultEnabled;
    public boolean toleratesLoss;
    public boolean privateFlag;
    public int streamId;
    public int commandNumber;
    public long requiredFeatures;
    public CompressionLevel compression;
    public List<Command3> extraParams;

    /**
     * These defaults are set before each subclass constructor body runs. Any field a subclass does
     * not assign keeps them, for example priority -128 and compression None. Each instance gets
     * its own new empty extraParams list.
     */
    private StreamInfo(){
        streamType = OutgoingStreamType.StreamType_Unknown;
        priority = -128;
        defaultEnabled = false;
        toleratesLoss = false;
        privateFlag = false;
        streamId = 0;
        commandNumber = 0;
        requiredFeatures = 0;
        compression = CompressionLevel.Compression_None;
        extraParams = new LinkedList<Command3>();
    }
}
