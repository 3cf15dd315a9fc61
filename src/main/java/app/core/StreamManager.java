/*
 * Tracks the local side of meeting streams and reacts to meeting commands delivered through
 * handle. The constructor seeds one descriptor per default outgoing stream type. The register
 * methods give a descriptor a fresh command number and return the registration message for the
 * caller to send. When the server answers with MeetingRegisterStream, the answer is matched back
 * to that descriptor by its command number, and handleStreamClosed clears it so it can be
 * registered again. Participant, rights, subscription, end-session and license-limit commands are
 * passed on to FileTransferManager, SessionManager, AudioManager2, EventBus and toast messages.
 */
package app.core;

import android.content.res.Resources;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

/**
 * As an AuxCommandHandler, its only inbound entry point is handle; the private handlers' boolean
 * results are not used by handle.
 */
public class StreamManager implements AuxCommandHandler {
  private static final String LOG = "StreamManager";
  /**
   * Receives every stream that is created or removed, and sends the buffered and subscribe
   * commands; reset sets it to null, and several handlers check for null before using it.
   */
  private StreamCommandHandler streamCallback;
  /**
   * Holds one descriptor per KnownStreamType default. A streamId of 0 means the server has not yet
   * confirmed the stream, and registerDefaultOutgoingStream only proceeds while it is 0.
   */
  private final Map<OutgoingStreams.KnownStreamType, StreamInfo> defaultStreams = new HashMap<>();
  /**
   * At most one private outgoing stream per target session, because registerPrivateOutgoingStream
   * refuses a target that already has an entry.
   */
  private final Map<SessionKey, StreamInfo> privateStreams = new HashMap<>();
  /**
   * Keyed by stream type, so registering the same type again replaces the earlier descriptor and
   * its command number.
   */
  private final Map<OutgoingStreams.OutgoingStreamType, StreamInfo> outgoingStreams = new HashMap<>();
  /**
   * Filled only in handleStreamRegistered, once the server has confirmed one of our own outgoing
   * streams, and keyed by the server-assigned stream id.
   */
  private final Map<Integer, StreamInfo> streamsById = new HashMap<>();
  /**
   * Participant bookkeeping is delegated to the FileTransferManager singleton, which is captured
   * once here.
   */
  private FileTransferManager participants;

  /**
   * Creates the descriptors for the seven default types: Misc, Screen, Audio, Video, Chat, File
   * and VPN. Each is stored under its KnownStreamType key, so getDefaultStream can find it before
   * any registration happens.
   */
  public StreamManager(StreamCommandHandler commandBase) {
    streamCallback = commandBase;
    participants = FileTransferManager.getInstance();
    StreamInfo defaultMiscStream = StreamInfo.createForStreamType( OutgoingStreams.OutgoingStreamType.StreamType_Misc );
    defaultStreams.put( OutgoingStreams.KnownStreamType.DefaultStream_Misc, defaultMiscStream );
    StreamInfo defaultScreenStream = StreamInfo.createForStreamType( OutgoingStreams.OutgoingStreamType.StreamType_Screen );
    defaultStreams.put( OutgoingStreams.KnownStreamType.DefaultStream_Screen, defaultScreenStream );
    StreamInfo defaultAudioStream = StreamInfo.createForStreamType( OutgoingStreams.OutgoingStreamType.StreamType_Audio );
    defaultStreams.put( OutgoingStreams.KnownStreamType.DefaultStream_Audio, defaultAudioStream );
    StreamInfo defaultVideoStream = StreamInfo.createForStreamType( OutgoingStreams.OutgoingStreamType.StreamType_Video );
    defaultStreams.put( OutgoingStreams.KnownStreamType.DefaultStream_Video, defaultVideoStream );
    StreamInfo defaultChatStream = StreamInfo.createForStreamType( OutgoingStreams.OutgoingStreamType.StreamType_Chat );
    defaultStreams.put( OutgoingStreams.KnownStreamType.DefaultStream_Chat, defaultChatStream );
    StreamInfo defaultFileStream = StreamInfo.createForStreamType( OutgoingStreams.OutgoingStreamType.StreamType_File );
    defaultStreams.put( OutgoingStreams.KnownStreamType.DefaultStream_File, defaultFileStream );
    StreamInfo defaultVpnStream = StreamInfo.createForStreamType( OutgoingStreams.OutgoingStreamType.StreamType_VPN );
    defaultStreams.put( OutgoingStreams.KnownStreamType.DefaultStream_VPN, defaultVpnStream );
  }

  /**
   * Drops the callback and the participant manager and empties the default and private maps;
   * outgoingStreams and streamsById are left as they are.
   */
  public void reset(){
    streamCallback = null;
    participants = null;
    defaultStreams.clear();
    privateStreams.clear();
  }

  /**
   * Returns null for a type that has no default descriptor.
   */
  final public StreamInfo getDefaultStream( OutgoingStreams.KnownStreamType id )
  {
    return defaultStreams.get( id );
  }

  /**
   * Returns null when no private stream was registered for this session key.
   */
  final public StreamInfo getPrivateStream( SessionKey id )
  {
    return privateStreams.get( id );
  }

  /**
   * Returns null until registerOutgoingStream has been called for this type.
   */
  final public StreamInfo getOutgoingStream( OutgoingStreams.OutgoingStreamType id )
  {
    return outgoingStreams.get( id );
  }

  /**
   * Builds a new descriptor on every call and stores it under its type, so a server answer that
   * carries an older command number for the same type will no longer match. Returns null, and
   * stores nothing, when the factory returns null.
   */
  final public TVCommand registerOutgoingStream(OutgoingStreams.OutgoingStreamType stream) {
    TVCommand msg = null;
    StreamInfo streamInfo = StreamInfo.createForStreamType(stream);
    if (streamInfo != null) {
      streamInfo.commandNumber = Command3.nextId();
      outgoingStreams.put(stream, streamInfo);
      msg = streamInfo.toMessage();
    } else {
      Logging.error(LOG, "registerOutgoingStream: stream info is null");
    }
    return msg;
  }
  
  /**
   * Returns a message only when the descriptor exists, has no server stream id and has no pending
   * command number. A second call made before the server answers finds a nonzero command number
   * and returns null, so only one request per registration cycle is built.
   */
  final public Command3 registerDefaultOutgoingStream( OutgoingStreams.KnownStreamType stream )
  {
    TVCommand msg = null;
    StreamInfo streamInfo = getDefaultStream( stream );
    if ( streamInfo != null && streamInfo.streamId == 0 )
    {
      if ( streamInfo.commandNumber == 0 )
      {
        streamInfo.commandNumber = Command3.nextId();
        msg = streamInfo.toMessage();
      }
      else
      {
        Logging.error( LOG, "registerOutgoingStream: CommandNumber != 0" );
      }
    }
    else
    {
      Logging.error( LOG, "registerOutgoingStream: stream already registerd" );
    }
    return msg;
  }

  /**
   * Registers a private stream for a target that has none yet. The descriptor is put into
   * privateStreams only after its message is built, and it is later matched by command number when
   * the server's answer arrives.
   */
  final public TVCommand registerPrivateOutgoingStream( SessionKey target )
  {
    TVCommand msg = null;
    if ( getPrivateStream( target ) == null )
    {
      StreamInfo streamInfo = StreamInfo.createForKnownStream( OutgoingStreams.KnownStreamType.PrivateStream );
      if ( streamInfo != null )
      {
        streamInfo.commandNumber = Command3.nextId();
        msg = streamInfo.toMessage();
        privateStreams.put( target, streamInfo );
      }
      else
      {
        Logging.error( LOG, "registerOutgoingStream: CommandNumber != 0" );
      }
    }
    else
    {
      Logging.error( LOG, "registerOutgoingStream: stream already registerd" );
    }
    return msg;
  }

  @Override
  final public void handle( TVCommand cmd ) {
    switch( cmd.initCommandType() ) {
      case MeetingRegisterStream:
        handleStreamRegistered(cmd);
        break;
      case MeetingCloseStream:
        handleStreamClosed(cmd);
        break;
      case MeetingAddParticipant:
        handleParticipantAdded( cmd );
        break;
      case MeetingRemoveParticipant:
        handleParticipantRemoved( cmd );
        break;
      case MeetingCommitControl:
        break;
      case MeetingRestartCachedStream:
        break;
      case MeetingStreamGroupLimits:
        break;
      case MeetingSubscribeStream:
        handleSubscribeStream( cmd );
        break;
      case MeetingPMCommand:
        handlePmCommand( cmd );
        break;
      case MeetingSwitchRole:
        handleSwitchRole( cmd );
        break;
      case MeetingEndSession:
        handleEndSession( cmd );
        break;
      case MeetingLicenseLimitReached:
        handleSessionLimitReached( cmd );
        break;
      default:
        Logging.error( LOG, "unknown meeting command: " + cmd.initCommandType() );
        break;
    }
  }

  /**
   * Turns a server stream-registration notice into a DataStreamOut when the source is our own
   * session, or a DataStreamIn otherwise. It rejects an error code, a missing or partial source,
   * and a missing type. Every other field is optional, keeps its default and is at most logged.
   * Returns true once a valid source and type are present, even when no stream ends up being
   * added.
   */
  private boolean handleStreamRegistered(TVCommand cmd) {
    Command3.IntParam meterror = cmd.getInt( MeetingCommand.StreamHeaderField.Error );
    // An absent error parameter counts as success; only a present code other than
    // MeetingError_None aborts.
    if ( meterror.length > 0 )
    {
      StreamCodes.MeetingError error = StreamCodes.MeetingError.fromCode( meterror.value );
      if ( error != StreamCodes.MeetingError.MeetingError_None )
      {
        Logging.error( LOG, "handleStreamRegistered: skip command: meeting error:" + error );
        return false;
      }
    }

    Command3.LongParam msgSender = cmd.getLong( MeetingCommand.StreamHeaderField.Source );
    // Without a Source field nothing is parsed, and the method falls through to return false.
    if ( msgSender.length > 0 )
    {
      SessionKey mode = new SessionKey( msgSender.value );
      // Both the dyngate id and the session id of the source must be nonzero; a key with either
      // part at 0 is rejected.
      if ( mode.getDyngateId() == 0 || mode.getSessionId() == 0 )
      {
        Logging.error( LOG, "streamRegistered invalid source: " + mode );
        return false;
      }

      int streamId = 0;
      int streamType = 0;
      int compressionType = 0;
      byte streamPriority = 0;
      boolean streamActive = false;
      boolean streamPrivate = false;
      boolean streamCached = false;
      boolean streamAcceptingInput = false;
      long requiredStreamFeatures = 0;
      OutgoingStreams.OutgoingStreamType streamKind = OutgoingStreams.OutgoingStreamType.StreamType_Unknown;
      OutgoingStreams.CompressionLevel auxStreamLevel = OutgoingStreams.CompressionLevel.Compression_Undefined;
      // A missing stream id is logged but not fatal, so parsing goes on with id 0.
      Command3.IntParam paramStreamId = cmd.getInt( MeetingCommand.StreamHeaderField.StreamIdentifier );
      if ( paramStreamId.length > 0 )
      {
        streamId = paramStreamId.value;
      }
      else
      {
        Logging.error( LOG, "streamRegistered no stream id" );
      }
      
      // The stream type is the only property whose absence aborts, because the out or in branch
      // and the descriptor lookup both depend on it.
      Command3.IntParam paramStreamType = cmd.getInt( MeetingCommand.StreamProperty.Type );
      if ( paramStreamType.length > 0 )
      {
        streamType = paramStreamType.value;
        streamKind = OutgoingStreams.OutgoingStreamType.fromIndex( streamType );
      }
      else
      {
        Logging.error( LOG, "streamRegistered no type" );
        return false;
      }
      
      Command3.IntParam paramCompressionType = cmd.getInt( MeetingCommand.StreamProperty.Compression );
      if ( paramCompressionType.length > 0 )
      {
        compressionType = paramCompressionType.value;
        auxStreamLevel = OutgoingStreams.CompressionLevel.fromIndex( compressionType );
      }
      else
      {
        Logging.error( LOG, "streamRegistered no compression" );
      }

      Command3.ByteParam paramStreamPriority = cmd.getByte( MeetingCommand.StreamProperty.Priority );
      if ( paramStreamPriority.length > 0 )
      {
        streamPriority = paramStreamPriority.value;
      }
      else
      {
        Logging.error( LOG, "streamRegistered no priority" );
      }


      Command3.BoolParam paramStreamInputActive = cmd.getBool( MeetingCommand.StreamProperty.DefaultEnabled );
      if ( paramStreamInputActive.length > 0 )
      {
        streamAcceptingInput = paramStreamInputActive.value;
      }
      else
      {
        Logging.error( LOG, "streamRegistered no defaultEnabled flag" );

      }

      Command3.BoolParam paramStreamPrivate = cmd.getBool( MeetingCommand.StreamProperty.Private );
      if ( paramStreamPrivate.length > 0 )
      {
        streamPrivate = paramStreamPrivate.value;
      }

      Command3.BoolParam paramStreamCached = cmd.getBool( MeetingCommand.StreamProperty.Cached );
      if ( paramStreamCached.length > 0 )
      {
        streamCached = paramStreamCached.value;
      }

      Command3.LongParam auxParamStreamFeatures = cmd.getLong( MeetingCommand.StreamProperty.RequiredFeatures );
      if ( auxParamStreamFeatures.length > 0 )
      {
        requiredStreamFeatures = auxParamStreamFeatures.value;
      }

      Command3.BoolParam paramStreamActive = cmd.getBool( MeetingCommand.StreamProperty.ToleratesLoss );
      if ( paramStreamActive.length > 0 )
      {
        streamActive = paramStreamActive.value;
      }
      else
      {
        Logging.warning( LOG, "streamRegistered no tolerateLoss flag" );
      }

      Logging.debug( LOG, "streamRegistered: streamID="+ streamId
              + " type=" + streamKind
              + " compression=" + auxStreamLevel
              + " prio=" + streamPriority
              + " defaultEnabled=" + streamAcceptingInput
              + " private=" + streamPrivate
              + " cached=" + streamCached
              + " tolerateLoss=" + streamActive
              + " requiredFeatures=" + requiredStreamFeatures );

      DataStream stream = null;
      // Nothing is created when the callback is gone or already knows this stream id, yet the
      // method still returns true.
      if ( streamCallback != null && !streamCallback.hasStream( streamId ) )
      {
        // A source equal to our own session means this is the server's answer to one of our own
        // registration requests.
        if ( mode.isSameAs( SessionManager.sessionId ) ) {
          // ResponseToCommandNr carries the command number that the register methods stored. When
          // it is absent, commandId stays 0.
          Command3.IntParam paramResponse = cmd.getInt( Command3.ParamId.ResponseToCommandNr );
          int commandId = 0;
          if (paramResponse.length > 0) {
            commandId = paramResponse.value;
          }

          StreamInfo streamInfo = null;
          // A private stream is found by scanning every entry for a matching command number, and
          // the last match in iteration order wins. A non-private stream is looked up among the
          // defaults by the KnownStreamType whose index is the stream type's index plus one.
          if ( streamPrivate )
          {
            for( Map.Entry<SessionKey,StreamInfo> entry : privateStreams.entrySet() )
            {
              if( entry.getValue().commandNumber == commandId )
              {
                streamInfo = getPrivateStream(entry.getKey());
              }
            }
          }
          else
          {
            // find the stream by it's type from our default outgoing streams...
            streamInfo = getDefaultStream( OutgoingStreams.KnownStreamType.fromIndex( streamKind.getIndex() + 1 ) );
          }

          // When the private or default lookup finds nothing, the descriptor created by
          // registerOutgoingStream for this type is tried.
          if ( streamInfo == null )
          {
            streamInfo = getOutgoingStream( streamKind );
          }
          if ( streamInfo != null )
          {
            // The answer is accepted only for the request that is pending now; a stale or foreign
            // command number returns false.
            if ( commandId == streamInfo.commandNumber )
            {
              // Copies the parsed properties onto the new stream: count takes the stream id, code
              // the priority, phase the compression level and position the required features.
              stream = new DataStreamOut();
              stream.enabled = streamAcceptingInput;
              stream.pending = streamPrivate;
              stream.count = streamId;
              stream.mode = mode;
              stream.code = streamPriority;
              stream.streamType = streamKind;
              stream.sent = streamCached;
              stream.active = streamActive;
              stream.phase = auxStreamLevel;
              stream.position = requiredStreamFeatures;
              // Stores the server id on the descriptor, so handleStreamClosed can find it later,
              // and indexes it in streamsById.
              streamInfo.streamId = streamId;
              streamsById.put(streamId, streamInfo);
              // The callback reports false for a stream id it already holds, and that ends
              // handling with false.
              if ( !streamCallback.addOutgoingStream( (DataStreamOut)stream ) )
              {
                Logging.error( LOG, "output stream already registered:" + streamId );
                return false;
              }
              // Commands queued on the descriptor while registration was pending are sent now, in
              // list order, while holding the list's own lock.
              synchronized( streamInfo.extraParams )
              {
                for ( Command3 msg : streamInfo.extraParams )
                {
                  streamCallback.sendBCommand( msg );
                }
              }
            }
            else
            {
              Logging.error( LOG, "handleStreamRegistered : command number doesn't match" + commandId + " " +streamInfo.commandNumber);
              return false;
            }
          }
          else
          {
            Logging.error( LOG, "unexpected response to own stream" );
          }
        } else {
          // A stream from another participant becomes an incoming stream, and it is registered
          // with the callback whether or not a subscription is sent.
          boolean subscribeStream = false;
          // The incoming stream is given the callback and the compression level when it is
          // constructed, and the same level is also stored in phase below.
          stream = new DataStreamIn(streamCallback, auxStreamLevel);
          stream.count = streamId;
          stream.enabled = streamAcceptingInput;
          stream.pending = streamPrivate;
          stream.mode = mode;
          stream.code = streamPriority;
          stream.streamType = streamKind;
          stream.sent = streamCached;
          stream.active = streamActive;
          stream.phase = auxStreamLevel;
          stream.position = requiredStreamFeatures;
          
          // Decides whether to subscribe. Audio, Chat and all the remote-support types always
          // subscribe, the two remote-audio types leave the choice to AudioManager2.onNewStream,
          // and every other type does not subscribe.
          switch (streamKind) {
            case StreamType_Audio:
            case StreamType_Chat: {
              subscribeStream = true;
              break;
            }
            case StreamType_RemoteAudio:
            case StreamType_RemoteAudioControl: {
              AudioManager2 audio = AudioManager2.getInstance();
               subscribeStream = audio.onNewStream(stream);
              break;
            } 
            case StreamType_RemoteSupport:
            case StreamType_RS_Misc:
            case StreamType_RS_Monitoring:
            case StreamType_RS_Apps:
            case StreamType_RS_Processes:
            case StreamType_RS_Configuration:
            case StreamType_RS_Logs:
            case StreamType_RS_Screenshot:
            case StreamType_RS_Chat:
            case StreamType_RS_Legacy:
            {
              subscribeStream = true;
              Logging.info(LOG, "handleStreamRegistered(): subscribing: " + streamKind + " id: " + streamId );
              break;
            }
            default:{
              break;
            }
          }
          // send baSubscribeStream if needed
          if(subscribeStream &&
                  StreamTypeFlags.hasFlag(streamKind, requiredStreamFeatures) &&
                  streamKind != OutgoingStreams.OutgoingStreamType.StreamType_Misc ){
            // A subscribe request is sent only when subscribing was chosen,
            // StreamTypeFlags.hasFlag accepts the required features for this type, and the type is
            // not Misc; true is passed as the enable flag.
            streamCallback.sendSubscribeStream( mode, streamId, subscribeStream);
          }
          // Returns false when the callback already has an incoming stream with this id.
          if ( !streamCallback.addSubscribedStream( (DataStreamIn)stream ) )
          {
            Logging.error( LOG, "input stream already registered:" + streamId );
            return false;
          }
        }
      }
      // The stream stays null when our own answer matched no descriptor, so that case is only
      // logged.
      if (stream == null) {
        Logging.error( LOG, "ds is null" );
      }
      return true;
    }
    return false;
  }

  /**
   * Handles a server notice that a stream was closed. Any default descriptor holding this id is
   * reset to streamId 0 and commandNumber 0, which lets registerDefaultOutgoingStream register it
   * again. The callback is then told to drop the outgoing stream, and remote-audio streams are
   * reported to AudioManager2. Returns false on every path.
   */
  private boolean handleStreamClosed(TVCommand tvCommand) {
    Command3.IntParam meterror = tvCommand.getInt( MeetingCommand.StreamHeaderField.Error );
    if ( meterror.length > 0 )
    {
      StreamCodes.MeetingError error = StreamCodes.MeetingError.fromCode( meterror.value );
      if ( error != StreamCodes.MeetingError.MeetingError_None )
      {
        Logging.error( LOG, "handleStreamRegistered: skip command: meeting error:" + error );
        return false;
      }
    }

    Command3.IntParam paramStreamId = tvCommand.getInt( MeetingCommand.StreamHeaderField.StreamIdentifier );
    // Without a stream id, nothing is reset or removed.
    if (paramStreamId.length > 0) {
      int streamId = paramStreamId.value;
      Logging.info( LOG, "handle close stream: " + streamId );
      // find the destroyed stream in the default streams and set it ready for reinitialization.
      for( StreamInfo defaultAux : defaultStreams.values() ){
            if (defaultAux.streamId == streamId) {
              defaultAux.streamId = 0;
              defaultAux.commandNumber = 0;
              // Clean stream queue
              if (!defaultAux.extraParams.isEmpty()) {
                // Commands still queued for the closed stream are discarded rather than sent, so
                // they cannot reach a later registration of the same default.
                defaultAux.extraParams.clear();
                Logging.error(LOG, "buffered commands not empty");
              }
            }
      }
      if (streamCallback != null) {
        streamCallback.removeOutgoingStream( streamId );
        // The kind is looked up among the subscribed streams, so the audio manager is told only
        // about incoming remote-audio streams.
        OutgoingStreams.OutgoingStreamType streamKind = streamCallback.getSubscribedStreamKind(streamId);
        if (streamKind == OutgoingStreams.OutgoingStreamType.StreamType_RemoteAudioControl ||
                streamKind == OutgoingStreams.OutgoingStreamType.StreamType_RemoteAudio) {
          AudioManager2.getInstance().onCloseStream(streamId, streamKind);
        }
      }
    }
    return false;
  }

  /**
   * Adds the participant described by the command to FileTransferManager and, on success, raises
   * the participant-added event. It may then adopt the participant's id as our own session key,
   * depending on the connection mode. Returns the result of addParticipant.
   */
  private boolean handleParticipantAdded(TVCommand tvCommand) {
    Command3.IntParam meterror = tvCommand.getInt( MeetingCommand.StreamHeaderField.Error );
    if ( meterror.length > 0 )
    {
      StreamCodes.MeetingError error = StreamCodes.MeetingError.fromCode( meterror.value );
      if ( error != StreamCodes.MeetingError.MeetingError_None )
      {
        Logging.error( LOG, "handleParticipantAdded: skip command: meeting error:" + error );
        return false;
      }
    }
    boolean result = false;
    // ParticipantProperties reads its fields straight from the command.
    ParticipantProperties prop = new ParticipantProperties( tvCommand );
    if( prop != null )
    {
      result = participants.addParticipant( prop );
	    if( result == true ){
		    EventData info = new EventData();
		    info.setLong( EventKeys.EP_PARTICIPANT_ID, prop.id.getValue() );
		    EventBus.getInstance().fireWithData( EventBus.EventType.EVENT_MEETING_PARTICIPANT_ADDED, info );
        // In RemoteControl and Filetransfer mode, when no admin is set and the new participant is
        // not a presenter, its id becomes our own key and a PM update is sent to it. In Meeting
        // mode with an empty own key, nothing happens. RemoteSupport only records the own key, and
        // any other case is logged.
        ProtocolTypes.SessionType mode = SessionManager.getInstance().getConnectionMode();
        //if remote control, no admin yet and the participant type is not active
        if( mode == ProtocolTypes.SessionType.RemoteControl
            && FileTransferManager.getInstance().getAdminId().isSameAs( SessionKey.EMPTY )
            && prop.type.isPresenter() == false ) {
          // Storing the key in ClientSettings.ownSessionKey comes before sendPmUpdate, which is
          // then addressed to that same key.
          ClientSettings.ownSessionKey = prop.id;
          sendPmUpdate( ClientSettings.ownSessionKey );
          //meeting as attendee
        } else if( mode == ProtocolTypes.SessionType.Meeting
            && ClientSettings.ownSessionKey.isSameAs( SessionKey.EMPTY ) == true )  {
        }
        //parallel data transfer
        else if( mode == ProtocolTypes.SessionType.Filetransfer
            && FileTransferManager.getInstance().getAdminId().isSameAs( SessionKey.EMPTY )
            && prop.type.isPresenter() == false ){
          ClientSettings.ownSessionKey = prop.id;
          sendPmUpdate( ClientSettings.ownSessionKey );
        }
        else if( mode == ProtocolTypes.SessionType.RemoteSupport )
        {
          ClientSettings.ownSessionKey = prop.id;
        }
        else
        {
          Logging.error( LOG, "handleParticipantAdded: error state handling  " + prop );
        }
      } else {
        // A failed add is logged only when the participant is not our own session.
        if( prop.id.isSameAs( SessionManager.sessionId ) == false ){
          Logging.error( LOG, "handleParticipantAdded: error adding participant  " + prop  );
        }
      }
    }
    return result;
  }

  /**
   * Makes our session the admin in FileTransferManager, then sends the target the current admin
   * and all participant properties. After that it sends a MeetingPMCommand marked Validated and
   * UpdatePM_Initilaisation, with no error, mode 2 and the target as Destination, through
   * SessionManager.
   */
  private void sendPmUpdate( SessionKey source )
  {
    FileTransferManager pm = FileTransferManager.getInstance();
    pm.setAdminId( SessionManager.sessionId );
    pm.sendCurrentAdminParticipantManager( source );
    pm.sendAllParticipantProperties( source );

    TVCommand msg = new TVCommand( MeetingCommand.MeetingPMCommand );
    msg.setByte( MeetingCommand.PmUpdateType.MeetingPMCommand_UpdateState, (byte) MeetingCommand.RequestState.EPMRequestState_Validated.getValue() );
    msg.setByte( MeetingCommand.PmUpdateType.MeetingPMCommand_ChangeType, MeetingCommand.PmUpdateType.UpdatePM_Initilaisation.getId() );
    msg.setInt( MeetingCommand.StreamHeaderField.Error, StreamCodes.MeetingError.MeetingError_None.getCode() );
    msg.setInt( MeetingCommand.PmUpdateType.UpdatePM_Initilaisation_Mode, 2 );
    msg.setBytes( MeetingCommand.StreamHeaderField.Destination, source.toBytes() );
    SessionManager.getInstance().sendCommand( msg );
    Logging.info( LOG, "update pm sent" );
  }

  /**
   * Removes the participant named by the Source field. The removed event fires only when
   * FileTransferManager reports that it actually removed someone. Returns false when the Source
   * field is missing.
   */
  private boolean handleParticipantRemoved(TVCommand tvCommand) {
    Command3.IntParam meterror = tvCommand.getInt( MeetingCommand.StreamHeaderField.Error );
    if ( meterror.length > 0 )
    {
      StreamCodes.MeetingError error = StreamCodes.MeetingError.fromCode( meterror.value );
      if ( error != StreamCodes.MeetingError.MeetingError_None )
      {
        Logging.error( LOG, "handleParticipantRemoved: skip command: meeting error:" + error );
        return false;
      }
    }
    boolean result = false;
    Command3.LongParam paramSrc = tvCommand.getLong( MeetingCommand.StreamHeaderField.Source );
    if ( paramSrc.length > 0 )
    {
      SessionKey src = new SessionKey( paramSrc.value );
      result = participants.removeParticipant( src );
      if( result )
      {
        EventData info = new EventData();
        info.setLong( EventKeys.EP_PARTICIPANT_ID, src.getValue() );
        EventBus.getInstance().fireWithData( EventBus.EventType.EVENT_MEETING_PARTICIPANT_REMOVED, info );
      }
    }
    return result;
  }

  /**
   * Handles a subscribe or unsubscribe for a stream. When the target is our own session, the
   * callback changes our incoming subscription and the stream-in event fires. Otherwise another
   * participant subscribed to one of our outgoing streams, the stream-out event fires, and the
   * result stays false.
   */
  private boolean handleSubscribeStream(TVCommand cmd)
  {
    Command3.IntParam meterror = cmd.getInt( MeetingCommand.StreamHeaderField.Error );
    if ( meterror.length > 0 )
    {
      StreamCodes.MeetingError error = StreamCodes.MeetingError.fromCode( meterror.value );
      if ( error != StreamCodes.MeetingError.MeetingError_None )
      {
        Logging.error( LOG, "handleSubscribeStream: skip command: meeting error:" + error );
        return false;
      }
    }

    boolean result = false;
    Command3.IntParam paramStreamId = cmd.getInt( MeetingCommand.StreamHeaderField.StreamIdentifier );
    Command3.BoolParam paramEnableStream = cmd.getBool(MeetingCommand.StreamSubscribeOption.MeetingStreamSubscribe_Enable );
    Command3.LongParam paramCallId = cmd.getLong( MeetingCommand.StreamHeaderField.Destination );
    int streamId = 0;
    boolean enableStream = false;
    long callId = 0;
    // The stream id and the enable flag are both required; missing either one returns false before
    // any target is worked out.
    if ( paramStreamId.length > 0 ) {
      streamId = paramStreamId.value;
    }
    else
    {
      Logging.error( LOG, "subscribeStream: streamID not found: " + streamId );
      return false;
    }

    if ( paramEnableStream.length > 0 ) {
      enableStream = paramEnableStream.value;
    }
    else
    {
      Logging.error( LOG, "subscribeStream: enableStream not found: "  );
      return false;
    }

    // The target comes from Destination, or from Source when Destination is absent. For example,
    // with no Destination and Source 42, callId becomes 42.
    if ( paramCallId.length > 0 ) {
      callId = paramCallId.value;
    }
    else{
      // no destination given: fall back to the source
      Command3.LongParam aux = cmd.getLong( MeetingCommand.StreamHeaderField.Source );
      if( aux.length > 0 ) {
        callId = aux.value;
      }
    }

    // If neither field was present, or the value was 0, there is no session to address and the
    // method gives up.
    if( callId == 0 )
    {
      Logging.error( LOG, "subscribeStream: no target" );
      return false;
    }

    SessionKey source = new SessionKey( callId );
    OutgoingStreams.OutgoingStreamType kind = null;
    final SessionKey auxKey = source;

    // The incoming-stream event needs both a successful subscribeStream and a known kind for that
    // stream id; a missing kind is only logged.
    if (auxKey.isSameAs( SessionManager.sessionId ) && streamCallback != null ) {
      result = streamCallback.subscribeStream( streamId, enableStream );
      if ( result ) {
        kind = streamCallback.getSubscribedStreamKind( streamId );
        if ( kind != null) {
          EventData info = new EventData();
          info.setLong( EventKeys.EP_PARTICIPANT_ID, source.getValue() );
          info.setInt( EventKeys.EP_STREAM_ID, streamId );
          info.setBool( EventKeys.EP_STREAM_ENABLE, enableStream );
          info.setEnumValue( EventKeys.EP_STREAM_TYPE, kind );
          EventBus.getInstance().fireWithData( EventBus.EventType.EVENT_STREAM_IN_SUBSCRIBED, info );
        } else
        {
          Logging.error( LOG, "handleSubscribeStream: type of incoming stream not found " + streamId );
        }
      }
    }
    else if ( streamCallback != null )
    {
      // For the outgoing case, the kind is looked up among our outgoing streams, and the event
      // fires only when one with this id exists.
      kind = streamCallback.getOutgoingStreamKind( streamId );
      if ( kind != null ) {
        EventData info = new EventData();
        info.setLong( EventKeys.EP_PARTICIPANT_ID, source.getValue() );
        info.setInt( EventKeys.EP_STREAM_ID, streamId );
        info.setBool( EventKeys.EP_STREAM_ENABLE, enableStream );
        info.setEnumValue( EventKeys.EP_STREAM_TYPE, kind );
        EventBus.getInstance().fireWithData( EventBus.EventType.EVENT_STREAM_OUT_SUBSCRIBED, info );
      }
      else
      {
        Logging.error( LOG, "handleSubscribeStream: type of outgoing stream not found " + streamId );
      }
    }
    return result;
  }

  /**
   * Passes participant-manager commands to FileTransferManager and, when it accepts one, fires the
   * rights-changed event with empty event data.
   */
  private boolean handlePmCommand(TVCommand cmd)
  {
    Command3.IntParam meterror = cmd.getInt( MeetingCommand.StreamHeaderField.Error );
    if ( meterror.length > 0 )
    {
      StreamCodes.MeetingError error = StreamCodes.MeetingError.fromCode( meterror.value );
      if ( error != StreamCodes.MeetingError.MeetingError_None )
      {
        Logging.error( LOG, "handlePMCommand: skip command: meeting error:" + error );
        return false;
      }
    }
    boolean result = participants.handlePMCommand( cmd );
    if( result )
    {
      EventData data = new EventData();
      EventBus.getInstance().fireWithData( EventBus.EventType.EVENT_MEETING_PARTICIPANT_RIGHT_CHANGED, data );
    }
    return result;
  }

  /**
   * Switch-role commands are accepted without any effect, and false is returned.
   */
  private boolean handleSwitchRole( TVCommand cmd )
  {
    return false;
  }

  /**
   * Ends the current session whatever the command's error field holds. When the Reason equals
   * reasonSlot3, a license-limit toast is shown first. SessionManager then receives
   * ACTION_SESSION_ENDED for its own session id, and false is returned.
   */
  private boolean handleEndSession( TVCommand cmd )
  {
    Logging.info( LOG, "End Session Received" );
    SessionManager con = SessionManager.getInstance();
    Command3.IntParam reason = cmd.getInt( MeetingCommand.MeetingReasonCode.Reason );
    if( reason.length > 0 && reason.value == MeetingCommand.MeetingReasonCode.reasonSlot3 )
    {
      Logging.info( LOG, "End Session license limit reached" );
      TVApplication.showToastResource( AppResources.Strings.meeting_message_license_participant_limit_reached );
    }
    con.handleConnectionEvent( con.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED );
    return false;
  }


  /**
   * Reads the license limit and the counts of kicked and declined participants, each defaulting to
   * 0, then shows one toast per nonzero count. The kicked message comes before the declined
   * message. Returns true unless an error code is present or the limit is 0.
   */
  public boolean handleSessionLimitReached( TVCommand cmd )
  {
    Command3.IntParam meterror = cmd.getInt( MeetingCommand.StreamHeaderField.Error );
    if ( meterror.length > 0 )
    {
      StreamCodes.MeetingError error = StreamCodes.MeetingError.fromCode( meterror.value );
      if ( error != StreamCodes.MeetingError.MeetingError_None )
      {
        Logging.error( LOG, "handleSessionLimitReached: skip command: meeting error:" + error );
        return false;
      }
    }
    int licenseLimit = 0;
    int numDeclined = 0;
    int numKicked = 0;

    Command3.IntParam paramLicenseLimit = cmd.getInt( MeetingCommand.MeetingNotice.LicenseLimit);
    if ( paramLicenseLimit.length > 0 ){
      licenseLimit = paramLicenseLimit.value;
    }

    Command3.IntParam paramDeclinedParticipants = cmd.getInt( MeetingCommand.MeetingNotice.AddParticipantsDeclined );
    if ( paramDeclinedParticipants.length > 0 ){
      numDeclined = paramDeclinedParticipants.value;
    }

    Command3.IntParam paramKickedParticipants = cmd.getInt( MeetingCommand.MeetingNotice.ParticipantsKicked );
    if ( paramKickedParticipants.length > 0 ){
      numKicked = paramKickedParticipants.value;
    }

    // A limit of 0 means the notice carries nothing to report, so no toast is shown.
    if( licenseLimit==0 )
    {
      Logging.error( LOG, "handleSessionLimitReached: license limit 0" );
      return false;
    }

    try {
      Resources res = TVApplication.getInstance().getResources();
      if( numKicked>0 )
      {
        // The format gets the count and then the limit; for example, 2 kicked with a limit of 5
        // fills the resource string with 2 and 5.
        TVApplication.showToastMessage( String.format( res.getString( AppResources.Strings.meeting_message_license_limit_participants_kicked ), numKicked, licenseLimit ) );
      }
      if( numDeclined>0 )
      {
        TVApplication.showToastMessage( String.format( res.getString( AppResources.Strings.meeting_message_license_limit_participants_declined ), numDeclined, licenseLimit ) );
      }

    } catch( IllegalFormatException e )
    {
      Logging.error( LOG, "handleSessionLimitReached: " + e.getMessage() );
      e.printStackTrace();
    } catch( NullPointerException e )
    {
      Logging.error( LOG, "handleSessionLimitReached: " + e.getMessage() );
      e.printStackTrace();
    }

    return true;
  }

}
