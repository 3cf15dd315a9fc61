/*
 * Runs one remote-control session on top of BaseSessionHandler. Outgoing commands go through
 * onPacket to sendCommand. Incoming commands arrive at onEvent, which hands each type to the
 * session-info, access-control, confirmation, authentication, reconnect or echo handler; any other
 * type goes to the screen module, which also supplies the bitmap and cursor state.
 * startRemoteControl opens the session by sending the connection mode and attaching the clipboard
 * listener. Receiving an info command makes the session reply with its own client info. After
 * reset marks the session destroyed, every incoming command is dropped.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Build;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class RemoteControlSession extends BaseSessionHandler implements ImageSource, PacketListener, CommandSink {
   private boolean confirmationPending = false;
   /**
    * Set to true only by reset and never cleared. Once it is true, onEvent logs and drops each
    * command and no longer reports the session start.
    */
   private volatile boolean destroyed = false;
   private boolean remoteInputDisabled = false;
   /**
    * Makes sure ACTION_SESSION_STARTED is reported at most once per session object.
    */
   private boolean sessionStarted = false;
   /**
    * Registered in startRemoteControl. reset stops the clipboard from listening.
    */
   private final ClipboardAccess.Listener clipboardListener = new ClipboardListener(this);
   /**
    * Receives every command type that onEvent's switch does not name, and backs getBitmap,
    * getMouseController and both listener setters.
    */
   private final ClientModuleScreen desktopHandler = new ClientModuleScreen();

   public RemoteControlSession(CommandHandler handler) {
      super(handler, ProtocolTypes.SessionType.RemoteControl);
      // No client view until setFrameListener sets one.
      this.desktopHandler.setClientView((ImageTarget)null);
   }

   /**
    * Sends a connection-mode command carrying the code of the current session's connection type.
    * The Incoming flag is set only for Incoming_Presentation. After that, the clipboard is cleared
    * and this session's listener is attached.
    */
   public void startRemoteControl() {
      BaseSession session = SessionManager.getInstance().getSessionProperties();
      DecodedCommand command = new DecodedCommand(TVCommandType.TVCmdConnectionMode);
      command.setInt(TVCommandType.ModeField.Mode, session.connectionType.getCode());
      if(session.connectionType == ProtocolTypes.SessionType.Incoming_Presentation) {
         command.setBool(TVCommandType.ModeField.Incoming, true);
      }

      this.onPacket(command);
      ClipboardAccess.getInstance().clear();
      ClipboardAccess.getInstance().setListener(this.clipboardListener);
   }

   @Override
   public synchronized void reset() {
      // Set before any teardown, so a command that reaches onEvent after reset is dropped rather
      // than processed against a half-dismantled session.
      this.destroyed = true;
      Logging.info("SessionRemoteControl", "destroy called");
      super.reset();
      ClipboardAccess.getInstance().stopListening();
      SessionManager sessionManager = SessionManager.getInstance();
      // Reports the end for the current session id, matching the start event that onEvent sends.
      sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);
      this.desktopHandler.stop();
      // Clearing the frame and input listeners stops the stopped screen module from delivering to
      // a view or listener that is going away.
      this.setFrameListener((ImageTarget)null);
      this.setInputListener((DimensionListener)null);
   }

   @Override
   public final synchronized void onEvent(DecodedCommand command) {
      // Session start is reported once, on the first command received before reset(), not at
      // construction.
      if(!this.sessionStarted && !this.destroyed) {
         this.sessionStarted = true;
         SessionManager sessionManager = SessionManager.getInstance();
         sessionManager.handleConnectionEvent(sessionManager.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_STARTED);
      }

      if(this.destroyed) {
         Logging.error("SessionRemoteControl", "processCommand: destroy was called");
      } else {
         // Types with an empty branch are accepted and ignored on purpose, so they do not fall
         // through to the screen module or trigger the unexpected-command warning.
         switch(command.initCommandType()) {
         case TVCmdInfo:
            // The partner's info is stored first. disconnect() then answers with this client's own
            // info command.
            this.sessionInfo.processCommand(command);
            this.disconnect();
            break;
         case TVCmdSendAccessControl:
            this.handleAccessControl(command);
            break;
         case TVCmd_Permission:
            Logging.info("SessionRemoteControl", "received TVCmd_Permission");
            break;
         case TVCmdDataTransceiverInfos:
            break;
         case TVCmdDataTransceiverInit:
            break;
         case TVCmdAuthenticate:
            this.handleAuthenticate(command);
            break;
         case TVCmdWindowsSessionInfo:
            this.sessionInfo.windowsSessionInfo.handleSessionInfo(command);
            break;
         case TVCmdAskConfirmation:
            this.handleAskConfirmation(command);
            break;
         case TVCmdReconnectToMeeting:
            this.handleReconnectToMeeting(command);
            break;
         case TVCmdSemanticDesktopInfo:
            break;
         case TVCmdEcho:
            this.handleEcho(command);
            break;
         case TVCmdEmpty:
            break;
         default:
            // The screen module returns false for commands it does not handle, and only those
            // commands are logged as unexpected.
            if(!this.desktopHandler.handleTvCommand(command)) {
               Logging.warning("SessionRemoteControl", "unexpected TVCommand " + command);
            }
         }
      }

   }

   @Override
   public final Bitmap getBitmap() {
      return this.desktopHandler.getBitmap();
   }

   @Override
   public final MouseController getMouseController() {
      return this.desktopHandler.getCursorState();
   }

   @Override
   public void onEvent(Connection2.ResultCode resultCode) {
      if(resultCode != Connection2.ResultCode.ReadOnly) {
         Logging.error("SessionRemoteControl", "connection error");
         TVApplication.getInstance().cancelNotification(1);
         EventBus.getInstance().fire(EventBus.EventType.EVENT_INTERNET_LOST);
      }

   }

   public void setFrameListener(ImageTarget target) {
      this.desktopHandler.setClientView(target);
   }

   public void setInputListener(DimensionListener listener) {
      this.desktopHandler.setCursorListener(listener);
   }

   @Override
   public void disconnect() {
      ClientInfo clientInfo = ClientInfo.getInstance();
      BaseSession session = SessionManager.getInstance().getSessionProperties();
      DecodedCommand command = new DecodedCommand(TVCommandType.TVCmdInfo, ClientSettings.partner);
      command.setInt(TVCommandType.SessionInfoField.DyngateID, clientInfo.getClientId());
      // Prefer the signed-in account name over the device model.
      String userName = Build.MODEL;
      KeepAliveManager appComponent = TVApplication.getInstance().getAppComponent();
      // The login name replaces the device model only when the app component exists and its
      // connection state is online.
      if(appComponent != null) {
         SessionState sessionState = appComponent.getSessionState();
         if(sessionState.getConnectionState() == SessionState.ConnectionState.online) {
            userName = sessionState.getLoginName();
         }
      }

      command.setNullTerminatedString(TVCommandType.SessionInfoField.UserName, userName);
      command.setNullTerminatedString(TVCommandType.SessionInfoField.Version, clientInfo.getVersionString());
      command.setInt(TVCommandType.SessionInfoField.OperatingSystem, clientInfo.getWindowsVersion());
      command.setBool(TVCommandType.SessionInfoField.SendStatistics, session.connected);
      command.setBool(TVCommandType.SessionInfoField.Has_AccessControl, true);
      command.setBool(TVCommandType.SessionInfoField.Has_AccessControl_2, true);
      command.setBool(TVCommandType.SessionInfoField.Has_VPN, false);
      command.setBool(TVCommandType.SessionInfoField.CanTelephoneConference, false);
      command.setBool(TVCommandType.SessionInfoField.CanAudio, false);
      command.setBool(TVCommandType.SessionInfoField.CanVideo, false);
      command.setBool(TVCommandType.SessionInfoField.CanFileShare, false);
      command.setBool(TVCommandType.SessionInfoField.CanUpdate, false);
      command.setBool(TVCommandType.SessionInfoField.CanDragDropFiletransfer, false);
      command.setBool(TVCommandType.SessionInfoField.CanRemoteSysinfo, false);
      command.setBool(TVCommandType.SessionInfoField.CanAccessMultiMonitors, false);
      // Without remote settings, all quality fields are left out and an error is logged, but the
      // command is still sent.
      RemoteSettings remoteSettings = this.getRemoteControl();
      if(remoteSettings != null) {
         QualitySettings qualitySettings = remoteSettings.getQualitySettings();
         command.setInt(TVCommandType.SessionInfoField.QualityMode, qualitySettings.getLevelValue());
         command.setInt(TVCommandType.SessionInfoField.BPP, qualitySettings.colorDepth);
         command.setInt(TVCommandType.SessionInfoField.Quality, qualitySettings.quality);
         command.setBool(TVCommandType.SessionInfoField.UseHooks, qualitySettings.adaptiveEncoding);
         command.setBool(TVCommandType.SessionInfoField.UseAeroGlass, qualitySettings.progressiveUpdates);
         command.setBool(TVCommandType.SessionInfoField.Remove_Wallpaper, qualitySettings.removeWallpaper);
         command.setBool(TVCommandType.SessionInfoField.ServerCursor, qualitySettings.showRemoteCursor);
      } else {
         Logging.error("SessionRemoteControl", "sendInfo: remote settings not found");
      }

      // The participant identifier comes from the static SessionManager.sessionId, not from the
      // per-session id used for connection events.
      command.setBytes(TVCommandType.SessionInfoField.ParticipantIdentifier, SessionManager.sessionId.toBytes());
      Logging.info("SessionRemoteControl", "*** own ParticipantIdentifier: " + SessionManager.sessionId);
      this.onPacket(command);
   }

   /**
    * Replies only when the echo carries a packet number (length > 0), and returns it unchanged.
    * Example: an echo with PacketNr 7 gets an echo reply with PacketNr 7. An echo without the
    * field gets no reply.
    */
   private final void handleEcho(DecodedCommand command) {
      Command3.IntParam packetNr = command.getInt(TVCommandType.PacketResultField.PacketNr);
      if(packetNr.length > 0) {
         DecodedCommand reply = new DecodedCommand(TVCommandType.TVCmdEcho);
         reply.setInt(TVCommandType.PacketResultField.PacketNr, packetNr.value);
         this.sendCommand(reply, false);
      }

   }

   private void handleAccessControl(DecodedCommand command) {
      // A null accessControl means the command is only logged.
      AccessControl accessControl = this.accessControl;
      if(accessControl != null) {
         // Applies the partner's access-control settings first, then sends the local settings
         // back, so the reply reflects what was just received.
         accessControl.handleAccessControl(command);
         this.sendAccessControl();
         // When viewing the desktop requires confirmation, the partner is asked specifically about
         // AllowPartnerViewDesktop. The answer is handled later in handleAskConfirmation.
         if(accessControl.settings.allowPartnerViewDesktop == AccessControl.AccessLevel.Confirm) {
            DecodedCommand request = new DecodedCommand(TVCommandType.TVCmdAskConfirmation, ClientSettings.partner);
            request.setInt(TVCommandType.AccessQuery.WhatAccess, AccessControl.AccessFlag.AllowPartnerViewDesktop.getCode());
            this.sendCommand(request, false);
            this.accessControl.notifyPartnerViewChanged();
         }

         // The toast appears only when viewing is fully allowed but remote control is denied
         // outright.
         if(accessControl.settings.remoteControlAccess == AccessControl.AccessLevel.DenyAll && accessControl.settings.allowPartnerViewDesktop == AccessControl.AccessLevel.FullAccess) {
            TVApplication.showToastResource(AppResources.Strings.remoteControlPermanentlyDenied);
         }

         // Runs whenever accessControl exists, whether or not a confirmation was requested.
         this.accessControl.notifyRemoteControlChanged();
      } else {
         Logging.error("SessionRemoteControl", "receivedAccessControl(): no accesscontrols available");
      }

   }

   /**
    * Precondition: accessControl is non-null. The calls from handleAskConfirmation do not check it.
    */
   private void sendAccessControl() {
      this.sendCommand(this.accessControl.buildAccessControlCommand(this.accessControl.settings), false);
   }

   /**
    * Acts only when the Answer field is present. A query without an answer is ignored completely,
    * including the reset of confirmationPending. The WhatAccess code picks the permission. A
    * granted permission updates the local settings and resends them, and a refusal mostly just
    * shows a toast.
    */
   private void handleAskConfirmation(DecodedCommand command) {
      AccessControl.AccessFlag accessFlag = AccessControl.AccessFlag.fromCode(command.getInt(TVCommandType.AccessQuery.WhatAccess).value);
      Command3.BoolParam answer = command.getBool(TVCommandType.AccessQuery.Answer);
      if(answer.length > 0) {
         boolean allowed = answer.value;
         Logging.info("SessionRemoteControl", "received TVCmdAskConfirmation " + accessFlag + " allowed=" + answer.value);
         switch(accessFlag) {
         case AllowPartnerViewDesktop:
            if(allowed) {
               this.accessControl.grantFullAccess();
               this.sendAccessControl();
               // Granting full view access may still leave remote control at DenyAll, and the user
               // is told so.
               if(this.accessControl.settings.remoteControlAccess == AccessControl.AccessLevel.DenyAll) {
                  TVApplication.showToastResource(AppResources.Strings.remoteControlPermanentlyDenied);
               }
            } else {
               (new TVBlockingDialog(AppResources.Strings.teamviewer, AppResources.Strings.remoteControlWasDenied, AppResources.Strings.ok)).runResponse();
               if(this.commandHandler != null) {
                  // A refused desktop view marks authentication as denied. It then goes through
                  // the connection-error path, because ViewScreenDenied is not ReadOnly.
                  this.commandHandler.setAuthenticated(NegotiationHelper.AuthResult.AuthDenied);
               } else {
                  Logging.error("SessionRemoteControl", "received_AskConfirmation: CCommandHandler is null!");
               }

               Logging.warning("SessionRemoteControl", "view desktop denied by partner!");
               this.onEvent(Connection2.ResultCode.ViewScreenDenied);
            }
            break;
         case RemoteControlAccess:
            if(allowed) {
               this.accessControl.grantRemoteControlAccess();
               this.sendAccessControl();
               TVApplication.showToastResource(AppResources.Strings.remoteControlWasAllowed);
            } else {
               TVApplication.showToastResource(AppResources.Strings.remoteControlWasDenied);
               Logging.warning("SessionRemoteControl", "remote control access denied by partner!");
            }
            break;
         case ControlRemoteTV:
            if(allowed) {
               // Changing a single access level switches the control type to custom, so that level
               // is not taken from a preset.
               this.accessControl.settings.controlType = AccessControl.ControlType.ControlType_Custom;
               this.accessControl.settings.controlRemoteTV = AccessControl.AccessLevel.FullAccess;
               TVApplication.showToastResource(AppResources.Strings.remoteControlTVAllowed);
               this.sendAccessControl();
            } else {
               TVApplication.showToastResource(AppResources.Strings.remoteControlTVDenied);
               Logging.warning("SessionRemoteControl", "RemoteApp control denied by partner!");
            }
            break;
         case AllowDisableInput:
            if(allowed) {
               this.accessControl.settings.controlType = AccessControl.ControlType.ControlType_Custom;
               this.accessControl.settings.disableRemoteInput = AccessControl.AccessLevel.FullAccess;
               this.sendAccessControl();
               // Once the partner agrees, input on the remote side is blocked immediately and the
               // session records that input is disabled.
               this.getRemoteControl().setInputBlockState(InputBlockState.InputBlocked);
               TVApplication.showToastResource(AppResources.Strings.remoteControlDisableRemoteInputAllowed);
               this.remoteInputDisabled = true;
            } else {
               TVApplication.showToastResource(AppResources.Strings.remoteControlDisableRemoteInputDenied);
               Logging.info("SessionRemoteControl", "Disable remote input denied by partner");
            }
            break;
         default:
            break;
         }

         // Cleared after every answered query, including flags that the switch does not handle.
         this.confirmationPending = false;
      }

   }

   /**
    * Only an IncomingDenied value equal to the SmartAccessRejected code marks authentication as
    * denied. A missing field or any other value is ignored.
    */
   private void handleAuthenticate(DecodedCommand command) {
      Command3.IntParam incomingDenied = command.getInt(TVCommandType.AuthField.IncomingDenied);
      if(incomingDenied.length > 0 && incomingDenied.value == NegotiationHelper.ConnectionErrorType.SmartAccessRejected.getCode()) {
         if(this.commandHandler != null) {
            this.commandHandler.setAuthenticated(NegotiationHelper.AuthResult.AuthDenied);
         } else {
            Logging.error("SessionRemoteControl", "receivedAuthenticate: CCommandHandler is null!");
         }
      }

   }

   /**
    * A missing field is logged, but the reconnect still goes ahead with the default. Example: with
    * no router IP and session id 42, reconnectToMeeting("", 42) is called.
    */
   private void handleReconnectToMeeting(DecodedCommand command) {
      String routerIp = "";
      int sessionId = 0;
      Command3.StringParam routerIpParam = command.getNullTerminatedString(TVCommandType.ReconnectField.TVCmdReconnectToMeeting_RouterIP);
      if(routerIpParam.length > 0) {
         routerIp = routerIpParam.value;
      } else {
         Logging.error("SessionRemoteControl", "received_ReconnectToMeeting: router IP missing");
      }

      Command3.IntParam sessionIdParam = command.getInt(TVCommandType.ReconnectField.TVCmdReconnectToMeeting_SessionID);
      if(sessionIdParam.length > 0) {
         sessionId = sessionIdParam.value;
      } else {
         Logging.error("SessionRemoteControl", "received_ReconnectToMeeting: session id missing");
      }

      if(this.commandHandler != null) {
         this.commandHandler.reconnectToMeeting(routerIp, sessionId);
      } else {
         Logging.error("SessionRemoteControl", "received_ReconnectToMeeting: CCommandHandler is null!");
      }

   }

   @Override
   public final void onPacket(DecodedCommand command) {
      this.sendCommand(command, false);
   }
}
