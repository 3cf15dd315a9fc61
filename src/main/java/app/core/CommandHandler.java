/*
 * Drives one client connection from router handshake to teardown. The constructor takes a Wi-Fi
 * lock, connects the connection manager and queues an identify packet plus a connect request
 * picked by the concrete session-properties type. Incoming events then move protocolState forward:
 * negotiateProtocol checks the remote version and switches to AUTHENTICATE, processIdentify starts
 * encryption, and setAuthenticated builds the concrete session and switches to CLIENT. Commands
 * for the session go out through the CmdHandlerThread. Raw packets go straight to the connection
 * manager. close() tears all of this down once and nulls the manager and the thread, so every
 * sender copies the field into a local and checks it for null.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;
import com.ixnevan.teamviewerlib.encryption.AesOfbCipher;

import app.core.Connection2.ResultCode;
import app.core.ConnectionEvents.ConnectionEvent;
import app.core.ProtocolTypes.SessionType;
import app.core.StreamCodes.MeetingError;
import app.core.NegotiationHelper.AuthResult;
import app.core.RequestConnectPacket.ConnectionType;
import app.core.AppResources.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public final class CommandHandler
{

  /**
   * Session properties. Their runtime subtype picks the connect request, the encryption setup and
   * the session object that createSession builds.
   */
  final BaseSession baseSession;
  public final int sessionId;
  /**
   * Set in the constructor for every outgoing type except MeetingConnection, and also for incoming
   * remote support; close() clears it.
   */
  SessionEncryption encryptionHandler;
  /**
   * Nulled by close(). Readers copy it into a local first, so a close between the null check and
   * the call cannot hand them a null reference.
   */
  ConnectionManager connectionManager;
  /**
   * All session commands go through this thread in sendCommand. close() stops it and nulls it,
   * after the meeting remove-participant command has been sent.
   */
  CmdHandlerThread outgoingHandler;
  /**
   * Compared against 37 to choose how close() disconnects, and against 39 to choose the UDP
   * negotiation version.
   */
  int remoteProtocolVersion = 0;
  /**
   * Parsed in negotiateProtocol; remoteMinorVersion is filled from the same version block.
   */
  private int remoteMajorVersion = 0;
  private int remoteMinorVersion = 0;
  private boolean isMeeting = false;
  /**
   * Lets close() run its teardown only once; later calls just log a warning.
   */
  private boolean closed = false;
  private boolean partnerCanMeetings = false;
  /**
   * True from a successful console-log start request until sendConsoleLogRequestEnd consumes it,
   * so the end request goes out at most once per start.
   */
  private boolean consoleSessionStarted = false;
  /**
   * Cleared on failed authentication and at the end request. The end step posts the
   * session-comment event only while this is still true.
   */
  private boolean consoleLogActive = false;
  /**
   * Starts at NEGOTIATE_PROTOCOL. negotiateProtocol moves it to AUTHENTICATE and setAuthenticated
   * moves it to CLIENT.
   */
  private ProtocolState protocolState = ProtocolState.NEGOTIATE_PROTOCOL;

  private CommandSink currentSession;
  private RsCommandListener sessionHelper;
  private AuxCommandHandler auxSession;
  /**
   * Base for the connection duration in close() and the lower bound of getLastActivityTime.
   */
  private final long startTimeMillis;
    private ConnectionStats connectionStats;

  /**
   * Private and not reassigned in this class, so reconnectToMeeting puts 0 in this slot of the
   * connect request.
   */
  private int meetingId = 0;
  /**
   * Stays null when the WifiManager service is unavailable. close() releases the lock only while
   * it is held.
   */
  private WifiManager.WifiLock wifiLock = null;

  /**
   * Created with this handler during field initialization, before the constructor body runs, so it
   * is ready when setChannel registers it below.
   */
  public final Connection2.ConnectionListener connectionListener = new CCommandListener(this);

  /**
   * Handshake phases in the order this class sets them; MEETING_AUTHENTICATED is not assigned
   * anywhere in this class.
   */
  public enum ProtocolState
  {
    NEGOTIATE_PROTOCOL,
    AUTHENTICATE,
    CLIENT,
    MEETING_AUTHENTICATED
  };

  public CommandHandler(BaseSession sessionInfo)
  {
    SessionManager sessionManager = SessionManager.getInstance();
    // The start event is reported before any connection work, so the session manager sees it even
    // when connecting fails.
    sessionManager.handleConnectionEvent(sessionInfo.sessionId, ConnectionEvent.ACTION_START_CCOMMANDHANDLER);
    this.baseSession = sessionInfo;
    this.sessionId = sessionInfo.sessionId;
    // Captured before connecting, so the duration includes the handshake time.
    startTimeMillis = System.currentTimeMillis();
    connectionStats = new ConnectionStats();
    connectionStats.fillFrom(sessionInfo);

    // The manager gets the stats object and the listener before the CmdHandlerThread is built on
    // top of it.
    connectionManager = new ConnectionManager(sessionInfo, getConnectionStats());
    connectionManager.setChannel(connectionListener);
    outgoingHandler = new CmdHandlerThread(sessionInfo, this, connectionManager);

    // The Wi-Fi lock keeps the radio up for the session: high-performance mode on API 12 and
    // later, full mode before that.
    WifiManager wifi = (WifiManager) TVApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    if(wifi != null)
    {
      if (Build.VERSION.SDK_INT >= 12)
      {
        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "RemoteDesk_WifiLock");
      }
      else
      {
        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "RemoteDesk_WifiLock");
      }
      wifiLock.acquire();

    }

    // An IOException from setup is only reported as ERROR_ROUTER_RESPONSE and logged; the handler
    // stays constructed and is not closed here.
    try
    {
      connectionManager.setUdpAllowed(sessionInfo.isUdpEnabled());
    sessionManager.handleConnectionEvent(sessionInfo.sessionId, ConnectionEvent.ACTION_CONNECT_ROUTER);
    connectionManager.connectTo(sessionInfo.password);
    // Every session type queues an identify packet before its connect request.
    sendToConnection(new IdentifyPacket());
    // Incoming remote support answers the request that already arrived, echoing its request id,
    // session id, payload, type and flags in a ConnectToWaitingThreadCommand.
    if(sessionInfo instanceof IncomingRemoteSupportProperties)
    {
      IncomingRemoteSupportProperties incomingRemoteProps = (IncomingRemoteSupportProperties) sessionInfo;
      DataMessage message = (DataMessage) incomingRemoteProps.connectionRequest;
      encryptionHandler = new SessionEncryption(incomingRemoteProps);
      sendToConnection(new ConnectToWaitingThreadCommand(message.requestId, message.sessionId, message.payload, message.type, message.flags));
    }
    else
    {
      // Each outgoing type builds its own RequestConnectPacket. If no branch matches it stays
      // null, and sendToConnection then drops it without sending.
      RequestConnectPacket requestConnect = null;
      if(sessionInfo instanceof PropertiesRemoteControl)
      {
        PropertiesRemoteControl propertiesRemoteControl = (PropertiesRemoteControl) sessionInfo;
        encryptionHandler = new SessionEncryption(propertiesRemoteControl);
        requestConnect = new RequestConnectPacket(propertiesRemoteControl.sessionNumber, propertiesRemoteControl.retryCount);
      }
      else if(sessionInfo instanceof MeetingConnection)
      {
        // Meetings connect by meeting number as MEETING_PARTICIPANT, get no SessionEncryption, and
        // set isMeeting so close() sends the stats.
        MeetingConnection mc = (MeetingConnection) sessionInfo;
        requestConnect = new RequestConnectPacket(mc.meetingInfo.getNumber(), mc.retryCount, ConnectionType.MEETING_PARTICIPANT);
        isMeeting = true;
      }
      else if(sessionInfo instanceof FiletransferProperties)
      {
        encryptionHandler = new SessionEncryption(sessionInfo);
        requestConnect = new RequestConnectPacket(sessionInfo.sessionNumber, sessionInfo.retryCount);
      }
      else if(sessionInfo instanceof PropertiesInstantSupport)
      {
        PropertiesInstantSupport propsInstantSupport = (PropertiesInstantSupport)sessionInfo;
        encryptionHandler = new SessionEncryption(sessionInfo);
        // Both instant-support variants request number 0 with the INSTANT_SUPPORT type.
        requestConnect = new RequestConnectPacket(0, propsInstantSupport.retryCount, ConnectionType.INSTANT_SUPPORT);
      }
      else if(sessionInfo instanceof PropertiesIncomingRemoteSupport)
      {
        PropertiesIncomingRemoteSupport props = (PropertiesIncomingRemoteSupport)sessionInfo;
        encryptionHandler = new SessionEncryption(sessionInfo);
        requestConnect = new RequestConnectPacket(0, props.retryCount, ConnectionType.INSTANT_SUPPORT);
      }

      sendToConnection(requestConnect);
      if(sessionInfo instanceof PropertiesRemoteControl ||
         sessionInfo instanceof PropertiesInstantSupport)
      {
        // Sent only for remote control and instant support. The port field is integer-divided, so
        // port 5938 gives 0 and port 40000 gives 4.
        sendToConnection(new SessionModeCommand(sessionInfo.connectAttempts, sessionInfo.errorCode, sessionInfo.retryCount, sessionInfo.port / 10000, 0, 0));
      }
    }
    }
    catch(IOException e)
  {
    SessionManager.getInstance().handleConnectionEvent(sessionInfo.sessionId, ConnectionEvents.ConnectionEvent.ERROR_ROUTER_RESPONSE);
    Logging.error("CCommandHandler", "error connecting to router");
  }
}

  /**
   * When the manager is already gone (after close), this getter and the two below log an error and
   * return UNDEFINED, 448 or Disconnected instead of failing.
   */
  public final Connection.TransportType getConnectionType()
  {
    Connection conman = connectionManager;
    if(conman != null)
      return conman.getTransportType();
    else
    {
      Logging.error("CCommandHandler", "getConnectionType(): con is null");
      return Connection.TransportType.UNDEFINED;
    }
  }

  public final int getMaxPacketSize()
  {
    Connection conman = connectionManager;
    if(conman != null)
    {
      return conman.getMaxPacketSize();
    }
    else
    {
      Logging.error("CCommandHandler", "getMaxPacketSize(): con is null");
      return 448;
    }
  }

  public final Connection2.ResultCode getActiveConnectionStatus()
  {
    Connection conman = connectionManager;
    if(conman != null)
      return conman.getState();
    else
    {
      Logging.error("CCommandHandler", "getActiveConnectionStatus(): con is null");
      return ResultCode.Disconnected;
    }
  }

  // remote protocol 37 and above supports sending a disconnect reason
  private boolean isNewProtocol()
  {
    return remoteProtocolVersion >= 37;
  }

  public final boolean isRemoteVersionAtLeastFive()
  {
    // Because minorVersion >= 0 holds for any non-negative minor, this is effectively major >= 5:
    // for example 5.3 gives true and 4.9 gives false.
    return remoteMajorVersion > 5 || (remoteMajorVersion == 5 && remoteMinorVersion >= 0);
  }

  public final void close()
  {
    Logging.info("CCommandHandler", "close");
    // The flag is read and then set before any teardown, so only the first call gets past the
    // check.
    boolean wasClosed = closed;
    closed = true;
    if(wasClosed)
    {
      Logging.warning("CCommandHandler", "close called more than once");
      return;
    }

    if(wifiLock != null)
    {
      if(wifiLock.isHeld())
      {
        wifiLock.release();
        wifiLock = null;
      }
    }

    // sendConsoleLogRequestEnd reads connectionManager, so it must run here, before the manager is
    // nulled further down.
    TVApplication tvApp = TVApplication.getInstance();
    if(tvApp != null)
    {
      KeepAliveManager kam = tvApp.getAppComponent();
      if (kam != null)
      {
        kam.logoffSession(false, startTimeMillis, getConnectionType(), baseSession);
        sendConsoleLogRequestEnd();
      }
      else
        Logging.error("CCommandHandler", "could not report disconnect properly");
    }

    // sendCommand needs outgoingHandler, so meeting participants send the remove-participant
    // command before the thread is stopped below.
    if(getSessionInfo() instanceof MeetingConnection)
    {
      TVCommand mc = new TVCommand(MeetingCommand.MeetingRemoveParticipant);
      mc.setInt(MeetingCommand.StreamHeaderField.Error, MeetingError.MeetingError_None.getCode());
      sendCommand(mc);
    }

    if(outgoingHandler != null)
    {
      outgoingHandler.stop();
      outgoingHandler = null;
    }

    long cur = System.currentTimeMillis();
    // Whole seconds, truncated: 45500 ms gives 45.
    long duration = (cur - startTimeMillis) / 1000;
    connectionStats.setLocal(ConnectionStats.StatisticKey.ConnectionDuration, duration);

    int connectAttempts = getSessionInfo().connectAttempts;
    // After a session that lasted over 30 seconds with at least one connect attempt, remote
    // control posts an event unless the request host equals the literal shown. Incoming remote
    // support instead launches an activity as a new task.
    if((currentSession instanceof RemoteControlSession) && connectAttempts > 0 && duration > 30 && !getSessionInfo().connectionRequest.host.equals("12345"))
    {
      EventBus.getInstance().post(EventBus.EventType.EVENT_SHOW_NON_COMMERCIAL);
    } else if(currentSession instanceof IncomingRemoteSupportSession && connectAttempts > 0 && duration > 30) {
      Intent i = new Intent("com.ixnevan.launch.qs");
      i.putExtra("startNonCommerical", true);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
      TVApplication.getInstance().getApplicationContext().startActivity(i);
    }

    // Passing null makes setSession call reset() on the current session. The aux session is just
    // dropped, without a reset.
    setSession(null);
    setAuxSession(null);

    // Statistics are sent only for meetings.
    if(isMeeting)
      connectionStats.send();

    ConnectionState cs = ConnectionState.getInstance();
    if(cs != null)
    	cs.setConnectionState(ConnectionState.ConnectionStateType.disconnected, 0);
    else
    	Logging.error("CCommandHandler", "ConnectivityManager is null");
    // The field is nulled before disconnecting, so concurrent senders stop queueing. Detaching the
    // listener stops callbacks into this closing handler.
    Connection conman = connectionManager;
    connectionManager = null;
    if(conman != null)
    {
      conman.setChannel(null);
      // Remotes at protocol 37 or above get a disconnect with the user-disconnect reason. Older
      // remotes get a disconnect packet queued, a toast if the connect had timed out, and then a
      // shutdown.
      if(isNewProtocol())
        conman.disconnect(EndSessionCommand.DisconnectReason.Reason_UserDisconnect);
      else
      {
        conman.queuePacket(new DisconnectPacketBuilder());
        if(conman.getState() == Connection2.ResultCode.ConnectTimeout)
          TVApplication.showToastResource(Strings.connectFailedTimeout);
        conman.shutdown();
      }
    }
    else
    {
      Logging.error("CCommandHandler", "close: connectionManager is null");
    }
    encryptionHandler = null;
  }

  /**
   * Ok is ignored. Any other code is forwarded to the current session first; every code except
   * ReadOnly then closes the handler.
   */
  public final void handleConnectionStatus(ResultCode info)
  {
    if(info != ResultCode.Ok)
    {
      if(currentSession != null)
        currentSession.onEvent(info);

      if(info != ResultCode.ReadOnly)
        close();
    }
  }

  /**
   * The parsed command's sessionId field is stored as connectAttempts. A parse failure is only
   * logged and leaves the old value.
   */
  protected final void processSessionMode(Command2 packet)
  {
    try
    {
      SessionModeCommand sessionModeCmd = new SessionModeCommand(packet);
      baseSession.connectAttempts = sessionModeCmd.sessionId;
    }
    catch(Command2.CommandException e)
    {
      Logging.error("CCommandHandler", "Cannot parse CMD_SESSIONMODE");
    }
  }

  /**
   * Installs the session's encrypt cipher on the outgoing thread and turns data encryption on. A
   * missing thread, handler or cipher reports ERROR_PROCESS_IDENTIFY under the session manager's
   * current id, not under this.sessionId.
   */
  final void setupEncryptionPrimary()
  {
    SessionManager sessionManager = SessionManager.getInstance();
    if(outgoingHandler != null)
    {
      SessionEncryption sessionEncryption = getEncryptionHandler();
      if(sessionEncryption != null)
      {
        AesOfbCipher cipher = sessionEncryption.getEncryptCipher();
        if(cipher != null)
        {
          outgoingHandler.setCipher(cipher);
          outgoingHandler.setDataEncryption(true);
        }
        else
        {
          Logging.error("CCommandHandler", "Encryption cipher error");
          sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ERROR_PROCESS_IDENTIFY);
        }
      }
      else
      {
        Logging.error("CCommandHandler", "Encryption setup error");
        sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ERROR_PROCESS_IDENTIFY);
      }
    }
    else
    {
      sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ERROR_PROCESS_IDENTIFY);
    }
  }

  /**
   * Same as setupEncryptionPrimary except that it installs the decrypt cipher.
   */
  final void setupEncryptionSecondary()
  {
    SessionManager sessionManager = SessionManager.getInstance();
    if(outgoingHandler != null)
    {
      SessionEncryption sessionEncryption = getEncryptionHandler();
      if(sessionEncryption != null)
      {
        AesOfbCipher cipher = sessionEncryption.getDecryptCipher();
        if(cipher != null)
        {
          outgoingHandler.setCipher(cipher);
          outgoingHandler.setDataEncryption(true);
        }
        else
        {
          Logging.error("CCommandHandler", "Encryption cipher error");
          sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ERROR_PROCESS_IDENTIFY);
        }
      }
      else
      {
        Logging.error("CCommandHandler", "Encryption setup error");
        sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ERROR_PROCESS_IDENTIFY);
      }
    }
    else
    {
      sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ERROR_PROCESS_IDENTIFY);
    }
  }

  /**
   * The id comes from the arriving DataMessage when there is one, otherwise from sessionNumber for
   * incoming instant support; other modes are logged and ignored. The activation work runs on the
   * cached thread pool instead of the calling thread.
   */
  void processRequestEncryption(RequestEncryptionCommand packet)
  {
    int sessionId;

    if(baseSession.connectionRequest instanceof DataMessage)
    {
      sessionId = ((DataMessage)baseSession.connectionRequest).sessionId;
    }
    else if(baseSession instanceof PropertiesIncomingRemoteSupport)
    {
      sessionId = baseSession.sessionNumber;
    }
    else
    {
      Logging.error("CCommandHandler", "processRequestEncryption: unsupported connection mode.");
      return;
    }

    DispatchTarget.CACHEDTHREADPOOL.dispatch(new EncryptionActivationTask(this, packet, sessionId));
  }

  /**
   * Instant support takes its session number from the packet and starts a connect attempt on the
   * thread pool. Incoming instant support only stores the number. Remote control and file transfer
   * install the negotiation helper as the current session and then start encryption.
   */
  void processIdentify(IdentifyPacket packet)
  {
    SessionManager sessionManager = SessionManager.getInstance();
    sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ACTION_RECEIVED_IDENTIFY);
    if (baseSession instanceof PropertiesInstantSupport)
    {
      baseSession.sessionNumber = packet.field1;
      DispatchTarget.CACHEDTHREADPOOL.dispatch(new ConnectAttemptTask(this, sessionManager));
    }
    else if (baseSession instanceof PropertiesIncomingRemoteSupport)
    {
      baseSession.sessionNumber = packet.field1;
    }
    else if (baseSession instanceof PropertiesRemoteControl || baseSession instanceof FiletransferProperties)
    {
      setSession(NegotiationHelper.create(this));
      if (!startEncryption())
      {
        Logging.error("CCommandHandler", "abort connection attempt - es failed");
        handleConnectionStatus(ResultCode.Disconnected);
        if (connectionManager != null)
          connectionManager.shutdown();
        sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvent.ERROR_ENCRYPTION);
      }
      setupEncryptionPrimary();
    }
  }

  /**
   * Builds and sends the add-participant command for meetings. Remote control and file transfer
   * join as organizer spectators and all other types as spectators, always invisible and named
   * after the host. The participant is registered with the FileTransferManager before the command
   * is sent.
   */
  public void joinSession()
  {
    Logging.info("CCommandHandler", "join session");
    TVCommand cmd = new TVCommand(MeetingCommand.MeetingAddParticipant);
    cmd.setLong(MeetingCommand.StreamHeaderField.Source, SessionManager.sessionId.getValue());
    cmd.setInt(MeetingCommand.StreamHeaderField.Error, MeetingError.MeetingError_None.getCode());
    ParticipantFlags.ParticipantType type = ParticipantFlags.ParticipantType.ParticipantType_SPECTATOR;
    BaseSession sessionInfo = getSessionInfo();
    if(sessionInfo.connectionType == SessionType.RemoteControl || sessionInfo.connectionType == SessionType.Filetransfer)
    {
      type = ParticipantFlags.ParticipantType.ParticipantType_ORGANIZER_SPECTATOR;
    }
    cmd.setInt(MeetingCommand.ParticipantProperty.Type, type.getCode());
    cmd.setNullTerminatedString(MeetingCommand.ParticipantProperty.Name, sessionInfo.host);
    cmd.setBool(MeetingCommand.ParticipantProperty.Visible, false);
    TVCommand acc = new TVCommand(MeetingCommand.MeetingAccessControl);
    acc = AccessControlPolicy.getInstance().applyTo(acc);
    // The access-control block is a separate command filled in by the global policy and embedded
    // as serialized bytes.
    cmd.setBytes(MeetingCommand.ParticipantProperty.MeetingAccessControl, acc.toBytes());
    cmd.setBytes(MeetingCommand.ParticipantProperty.KnownStreamFeatures, StreamTypeFlags.streamFlags.toBytes());
    cmd.setInt(MeetingCommand.ParticipantProperty.CompatibilityFlags, 2);
    ParticipantProperties pp = new ParticipantProperties(cmd);
    FileTransferManager.getInstance().addParticipant(pp);
    sendCommand(cmd);
    Logging.info("CCommandHandler", "join meeting sent");
  }

  /**
   * Checks the 12 byte protocol version block received from the remote side;
   * major version is read from characters 3..6, minor version from 7..10.
   */
  public final boolean negotiateProtocol(byte[] buffer)
  {
    boolean connectionProcessed = false;
    // Only a block of exactly 12 bytes is accepted. Any other length, too short a string or a
    // major version below 6 closes the connection and shows a toast.
    if (buffer.length == 12)
    {
      String remoteversion = ByteEncoder.decodeAscii(buffer);
      Logging.info("CCommandHandler", "processData4 received protocol version " + remoteversion);
      if (remoteversion.length() < 10 || !remoteversion.startsWith(""))
      {
        Logging.error("CCommandHandler", "processPacketQueueElement() invalid remoteversion=" + remoteversion);
        close();
        TVApplication.showToastResource(Strings.protocolNegotiationFailed);
      }
      else
      {
          // substring(3, 6) and substring(7, 10) each take three characters, which is why the
          // string must be at least 10 characters long.
          String serverMajorVersion = remoteversion.substring(3, 6);
          String serverMinorVersion = remoteversion.substring(7, 10);
          remoteMajorVersion = ByteEncoder.parseInt(serverMajorVersion);
          remoteMinorVersion = ByteEncoder.parseInt(serverMinorVersion);
        if (remoteMajorVersion < 6)
        {
          Logging.error("CCommandHandler", "processPacketQueueElement() remote version " + remoteMajorVersion + " too small!");
          close();
          String msg = TVApplication.formatString(AppResources.Strings.connectFailedVersion, new Object[]{6});
          TVApplication.showToastMessage(msg);
        }
        else
        {
          setProtocolState(ProtocolState.AUTHENTICATE);
          connectionProcessed = true;
        }
      }
    }
    else
    {
      Logging.error("CCommandHandler", "processPacketQueueElement negotiate protocol invalid len=" + buffer.length + " data=" + new String(buffer));
      close();
      TVApplication.showToastResource(Strings.protocolNegotiationFailed);
    }
    // True only when the state advanced to AUTHENTICATE.
    return connectionProcessed;
  }

  /**
   * Queues the packet on the manager. A null packet, or a call after close(), is dropped without
   * logging.
   */
  public final void sendToConnection(Command2 packet)
  {
    Connection conman = connectionManager;
    if(conman != null && packet != null)
      conman.queuePacket(packet);
  }

  /**
   * Unlike sendToConnection, this sends the packet directly instead of queueing it, and it logs
   * when the handler is closed.
   */
  public final void sendToRouter(Command2 packet)
  {
    Connection conman = connectionManager;
    if(conman != null)
      conman.sendPacket(packet);
    else
    {
      Logging.error("CCommandHandler", "sendToRouter(): con is null");
    }
  }

  /**
   * Synchronized, so concurrent callers hand commands to the thread one at a time. Nothing is sent
   * once close() has nulled the manager or the thread.
   */
  public final synchronized void sendCommand(Command3 packet)
  {
    Connection conman = connectionManager;
    CmdHandlerThread handler = outgoingHandler;
    if(conman != null && handler != null)
    {
      handler.send(packet);
    }
    else
    {
      Logging.info("CCommandHandler",  "send abort - connectionManager or handler is null");
    }
  }

  public final void sendSubscribeStream(SessionKey k, int streamId, boolean enabled)
  {
    if(outgoingHandler != null)
      outgoingHandler.sendSubscribeStream(k, streamId, enabled);
    else
      Logging.error("CCommandHandler", "sendSubscribeStream: handler is null");
  }

  public final void registerOutgoingStream(OutgoingStreams.OutgoingStreamType type)
  {
    if(outgoingHandler != null)
      outgoingHandler.registerOutgoingStream(type);
    else
      Logging.error("CCommandHandler", "registerOutgoingStream: handler is null");
  }

  /**
   * The wait dialog is dismissed for every outcome. On success the session is created before the
   * state becomes CLIENT and the success event fires.
   */
  public final void setAuthenticated(AuthResult result)
  {
    Logging.info("CCommandHandler", "setAuthenticated " + result);
    WaitDialog wd = DialogManager.getWaitDialog();
    if(wd != null)
      wd.dismiss();
    if(result == AuthResult.AuthOk)
    {
      createSession();
      setProtocolState(ProtocolState.CLIENT);
      SessionManager.getInstance().handleConnectionEvent(sessionId, ConnectionEvent.SUCCESS_AUTHENTICATION);

      if(baseSession.usesNewProtocol())
      {
        Connection conman = connectionManager;
        if(conman != null)
        {
          // Remotes below protocol 39 negotiate UDP with V1 and the rest with V2; this happens
          // only when the session uses the new protocol.
          Connection.ProtocolVersion version = (remoteProtocolVersion < 39 ? Connection.ProtocolVersion.V1 : Connection.ProtocolVersion.V2);
          conman.startUdpNegotiation(version);
        }
      }
      sendConsoleLogRequestStart();
    }
    else if(result == AuthResult.AuthDenied)
    {
      // Clearing the flag before close() stops the console-log end step from posting the comment
      // event. Denied and other failures differ only in the event they report.
      consoleLogActive = false;
      SessionManager.getInstance().handleConnectionEvent(sessionId, ConnectionEvent.ERROR_AUTHENTICATION_DENIED);
      close();
    }
    else
    {
      consoleLogActive = false;
      SessionManager.getInstance().handleConnectionEvent(sessionId, ConnectionEvent.ERROR_AUTHENTICATION);
      close();
    }
  }

  /**
   * Builds the session object that matches the properties type. Meetings are checked first. When
   * the partner supports meetings, the remote-support variants join before startSession, while
   * remote control, instant support and file transfer join after starting.
   */
  private void createSession()
  {
    Logging.info("CCommandHandler", "create session");
    if(getSessionInfo() instanceof MeetingConnection)
    {
      Logging.info("CCommandHandler", "meeting session created: " + sessionId);
      final MeetingSession ms = new MeetingSession(this, sessionId);
      setSession(ms);
      ms.startSession();
    }
    else if(baseSession instanceof IncomingRemoteSupportProperties)
    {
        Logging.info("CCommandHandler", "incoming remote support session created");
        IncomingRemoteSupportSession rs = new IncomingRemoteSupportSession(this);
        setSession(rs);
        setSessionHelper(rs);
        if(isPartnerCanMeetings())
          joinSession();
        rs.startSession();
    }
    else if(baseSession instanceof PropertiesIncomingRemoteSupport)
    {
      Logging.info("CCommandHandler", "incoming instant support session created");
      IncomingRemoteSupportSession rs = new IncomingRemoteSupportSession(this);
      setSession(rs);
      setSessionHelper(rs);
      if(isPartnerCanMeetings())
        joinSession();
      rs.startSession();
    }
    else if(baseSession instanceof PropertiesInstantSupport)
    {
      Logging.info("CCommandHandler", "instant support session created");
      RemoteControlSession rc = new RemoteControlSession(this);
      setSession(rc);
      rc.startRemoteControl();
      if(isPartnerCanMeetings())
      {
        joinSession();
      }
    }
    else if(baseSession instanceof PropertiesRemoteControl)
    {
      // A PropertiesRemoteControl with any other connection type creates no session and does not
      // close.
      if(baseSession.connectionType == SessionType.RemoteSupport)
      {
        Logging.info("CCommandHandler", "remote support session created");
        RemoteSupportSession rs = new RemoteSupportSession(this);
        setSession(rs);
        setSessionHelper(rs);
        if(isPartnerCanMeetings())
        {
          joinSession();
        }
        rs.startSession();
      }
      else if(baseSession.connectionType == SessionType.RemoteControl)
      {
        Logging.info("CCommandHandler", "remote control session created");
        RemoteControlSession rc = new RemoteControlSession(this);
        setSession(rc);
        rc.startRemoteControl();
        if(isPartnerCanMeetings())
        {
          joinSession();
        }
      }
    }
    else if(getSessionInfo() instanceof FiletransferProperties)
    {
      Logging.info("CCommandHandler", "filetransfer session created");
      SessionFiletransfer ft = new SessionFiletransfer(this);
      setSession(ft);
      ft.startSession();
      if(isPartnerCanMeetings())
      {
        joinSession();
      }
    }
    else
    {
      // An unrecognized properties type closes the handler.
      Logging.error("CCommandHandler", "create command handler: unknown session type");
      close();
    }
  }

  /**
   * @param routerIp the router to reconnect through
   * @param sessionId the session id the reconnect command names
   */
  public final void reconnectToMeeting(String routerIp, int sessionId)
  {
    Logging.info("CCommandHandler", "reconnect to meeting: " + routerIp + " " + sessionId);
    Connection connection = connectionManager;
    if(connection == null)
    {
      Logging.error("CCommandHandler", "reconnect to meeting: connectionManager is null");
      return;
    }
    // An end-session command with the switch-to-meeting reason is queued on the old link before
    // connecting to the new router. The link is forced onto TCP, then a fresh identify and a
    // meeting-participant request follow.
    connection.queuePacket(new EndSessionCommand(EndSessionCommand.DisconnectReason.Reason_DisconnectSwitchToMeeting));
    try
    {
      connection.connectTo(routerIp);
      connection.fallBackToTcp();

      connection.queuePacket(new IdentifyPacket());
      connection.queuePacket(new RequestConnectPacket(meetingId, sessionId, ConnectionType.MEETING_PARTICIPANT));
    }
    catch(IOException e)
    {
      // A failed reconnect ends the whole session.
      Logging.error("CCommandHandler", "reconnectToMeeting(): new TcpConnection " + e.getMessage());

      // error... close the session...
      close();
    }
  }

  public final String getClientIdString()
  {
    ClientInfo ci = ClientInfo.getInstance();
    StringBuffer b = new StringBuffer();
    // Formats the client major and minor version with the English locale, so the output does not
    // depend on the device locale.
    Formatter f = new Formatter(b, Locale.ENGLISH);
    f.format("", ci.getVersionMajor(), ci.getVersionMinor());
    return b.toString();
  }

  /**
   * A session that is replaced by a different object, or by null, gets reset() first. Setting the
   * same object again does not reset it.
   */
  public final void setSession(CommandSink session)
  {
    if(currentSession != null && currentSession != session)
    {
      currentSession.reset();
    }
    currentSession = session;
  }

  public final CommandSink getSession()
  {
    return currentSession;
  }

  /**
   * Follows the same reset-on-replace rule as setSession.
   */
  public final void setSessionHelper(RsCommandListener helper)
  {
    if(sessionHelper != null && sessionHelper != helper)
    {
      sessionHelper.reset();
    }
    sessionHelper = helper;
  }

  public final RsCommandListener getSessionHelper()
  {
    return this.sessionHelper;
  }

  public final void setAuxSession(AuxCommandHandler auxSession)
  {
    this.auxSession = auxSession;
  }

  public final AuxCommandHandler getAuxSession()
  {
    return auxSession;
  }

  /**
   * Time of the last packet received on the data channel, or the session start before any.
   */
  public final long getLastActivityTime()
  {
    CmdHandlerThread handler = outgoingHandler;
    long last = 0;
    if(handler != null && handler.dataHandler != null)
      last = handler.dataHandler.dataProcessor.getLastReceivedTime();
    // With no packet received yet, last stays 0 and the start time is returned.
    return Math.max(last, startTimeMillis);
  }

  public final long getStartTimeMillis()
  {
    return startTimeMillis;
  }

  public final ConnectionStats getConnectionStats()
  {
    return connectionStats;
  }

  public final ProtocolState getProtocolState()
  {
    return protocolState;
  }

  public final SessionEncryption getEncryptionHandler()
  {
    return encryptionHandler;
  }

  /**
   * When the session info is not encrypted, the existing ciphers are reset and reused. Otherwise a
   * new encryption setup is requested. False means the encryption handler was missing or the
   * request failed.
   */
  final boolean startEncryption()
  {
    boolean started = false;
    boolean preShared = !getSessionInfo().isEncrypted();

    if(preShared)
    {
      if(encryptionHandler != null)
      {
        encryptionHandler.resetCiphers();
        started = true;
      }
      else
        Logging.error("CCommandHandler", "startEncryption - encryption not set up");
    }
    else
    {
      started = requestEncryptionSetup();
    }
    return started;
  }

  private boolean requestEncryptionSetup()
  {
    boolean sent = false;
    Logging.info("CCommandHandler", "connection event er");
    SessionEncryption encryption = encryptionHandler;
    if(encryption != null)
    {
      try
      {
        Command2 command = encryption.requestEncryption();
        // A null request from the encryption handler means no encryption, so
        // RequestNoEncryptionCommand is sent in its place.
        sendToConnection(command == null ? new RequestNoEncryptionCommand() : command);
        sent = true;
      }
      catch(LinkageError e)
      {
        Logging.error("CCommandHandler", "encryption setup failed - !!! try move installation to internal memory !!!");
        e.printStackTrace();
        TVApplication.showToastResource(Strings.errorMessage_LoadingNativeScreenshotLibrary_Caption);
      }
    }
    else
      Logging.error("CCommandHandler", "requestEncryption - encryption not set up");
    return sent;
  }

  public final void setPartnerCanMeetings(boolean partnerCanMeetings)
  {
    Logging.info("CCommandHandler", "partner can meetings: " + partnerCanMeetings);
    this.partnerCanMeetings = partnerCanMeetings;
  }

  public final void setProtocolState(ProtocolState protocolState)
  {
    this.protocolState = protocolState;
  }

  public final void setEncryption(AesOfbCipher aes)
  {
    if(outgoingHandler != null)
      outgoingHandler.setCipher(aes);
    else
      Logging.error("CCommandHandler", "setEncryption: handler is null");
  }

  public final BaseSession getSessionInfo()
  {
    return baseSession;
  }

  public final boolean isPartnerCanMeetings()
  {
    return partnerCanMeetings;
  }

  public final boolean isMeeting()
  {
    return isMeeting;
  }

  /**
   * Sends the console-log start request only for relayed sessions whose account options have bit
   * 0x20 set. Missing app components are logged and nothing is sent.
   */
  private void sendConsoleLogRequestStart()
  {
    TVApplication app = TVApplication.getInstance();
    KeepAliveManager kam = app.getAppComponent();
    SessionState bl;

    if(kam == null)
    {
      Logging.error("CCommandHandler", "tvConsoleLogRequest1(): cannot send request: KeepAlive is null");
    }
    else if((bl = kam.getSessionState()) == null)
    {
      Logging.error("CCommandHandler", "tvConsoleLogRequest1(): cannot send request: BuddyList is null");
    }
    else if(baseSession.isRelayed() && (bl.getAccountOptions() & 0x20) == 0x20)
    {
      // The session UUID is sent wrapped in braces and UTF-8 encoded.
      String sessionId = "{" + getSessionInfo().getUuid() + "}";
      int accountId    = bl.getAccountId();
      int companyId    = bl.getCompanyId();

      MeetingAuthenticateCommand tvConsoleLogRequest = new MeetingAuthenticateCommand(ConferenceMessage.TVConsole_LogSession_Request);
      tvConsoleLogRequest.setInt(ConferenceMessage.AuthFieldKey.AccountID, accountId);
      tvConsoleLogRequest.setInt(ConferenceMessage.AuthFieldKey.CompanyID, companyId);
      tvConsoleLogRequest.setInt(ConferenceMessage.AuthFieldKey.Type, ConferenceMessage.RouterDirection.RS_Outgoing.getValue());
      try
      {
        tvConsoleLogRequest.setBytes(ConferenceMessage.AuthFieldKey.ParticipantSessionGuid, sessionId.getBytes("UTF-8"));
        tvConsoleLogRequest.setBytes(ConferenceMessage.AuthFieldKey.AdditionalClientData, "{\"LocalSystemUser\":\"Android\"}".getBytes("UTF-8"));
        sendCommand(tvConsoleLogRequest);

        // Both flags are set only after the command has been handed to sendCommand, so an encoding
        // failure leaves them false.
        consoleSessionStarted = true;
        consoleLogActive      = true;
      }
      catch(UnsupportedEncodingException ex)
      {
        Logging.error("CCommandHandler", "tvConsoleLogRequest1(): cannot send request: " + ex.getMessage());
      }
    }
  }

  /**
   * Clears the active flag at once and runs at most once per started console session. It needs
   * connectionManager to be non-null, which close() ensures by calling it before clearing the
   * field.
   */
  private void sendConsoleLogRequestEnd()
  {
    boolean consoleLogWasActive = consoleLogActive;
    consoleLogActive = false;

    if(consoleSessionStarted)
    {
      consoleSessionStarted = false;
      TVApplication app     = TVApplication.getInstance();
      KeepAliveManager kam  = app.getAppComponent();
      SessionState bl;

      if(kam == null)
      {
        Logging.error("CCommandHandler", "tvConsoleLogRequest2(): cannot send request: KeepAlive is null");
      }
      else if((bl = kam.getSessionState()) == null)
      {
        Logging.error("CCommandHandler", "tvConsoleLogRequest2(): cannot send request: BuddyList is null");
      }
      else
      {
        Connection conman = connectionManager;

        if(baseSession.isRelayed())
        {
          int accountOptions = bl.getAccountOptions();

          if(bl.isOnline() && (accountOptions & 0x20) == 0x20)
          {
            String sessionId = "{" + baseSession.getUuid() + "}";

            // Only a UDP link without UDP feature support gets the second log request, which is
            // sent through the keep-alive manager with the start and stop times and the client ids
            // of both sides.
            if(conman.getTransportType() == Connection.TransportType.UDP && !conman.isUdpFeatureSupported())
            {
              SimpleDateFormat   sdf       = new SimpleDateFormat("", Locale.US);
              String             stopTime  = sdf.format(new Date());
              String             startTime = sdf.format(new Date(startTimeMillis));

              int accountId    = bl.getAccountId();
              int companyId    = bl.getCompanyId();
              int clientId     = ClientInfo.getInstance().getClientId();
              int opponentId   = baseSession.sessionNumber;

              BuddyCommand2 buddyCmd = new BuddyCommand2(MeetingParams.TVConsole_LogSession_Request2);
              buddyCmd.setInt(MeetingParams.SessionInfoParam.AccountID, accountId);
              buddyCmd.setInt(MeetingParams.SessionInfoParam.CompanyID, companyId);
              buddyCmd.setInt(MeetingParams.SessionInfoParam.Type, ConferenceMessage.RouterDirection.RS_Outgoing.getValue());
              buddyCmd.setInt(MeetingParams.SessionInfoParam.ClientID1, clientId);
              buddyCmd.setInt(MeetingParams.SessionInfoParam.ClientID2, opponentId);
              try
              {
                buddyCmd.setBytes(MeetingParams.SessionInfoParam.StartTime,               startTime.getBytes("UTF-8"));
                buddyCmd.setBytes(MeetingParams.SessionInfoParam.StopTime,                stopTime.getBytes("UTF-8"));
                buddyCmd.setBytes(MeetingParams.SessionInfoParam.ParticipantSessionGuid,  sessionId.getBytes("UTF-8"));
                buddyCmd.setBytes(MeetingParams.SessionInfoParam.AdditionalClientData,    "{\"LocalSystemUser\":\"Android\"}".getBytes("UTF-8"));
                kam.sendCommand(buddyCmd);
              }
              catch(UnsupportedEncodingException ex)
              {
                Logging.error("CCommandHandler", "tvConsoleLogRequest2(): cannot send request: " + ex.getMessage());
              }
            } // udp
            // The comment event is posted only when bit 0x40 of the account options is clear and
            // console logging was still active when close began.
            if((accountOptions & 0x40) == 0x00 && consoleLogWasActive)
            {
              EventData eventData = new EventData();
              eventData.setString(EventKeys.EP_COMMENT_SESSION_GUID, sessionId);

              EventBus.getInstance().postWithData(EventBus.EventType.EVENT_COMMENT_SESSION, eventData);
            } // end console log
          } // end if loggedIn etc.
        } // end relayed
      } // end if BL and KA
    } // end consoleSession started
  }
}
