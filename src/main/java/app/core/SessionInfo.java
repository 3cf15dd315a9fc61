/*
 * Holds what the remote side reported about itself in a session-info command, and notifies
 * observers after each update. processCommand reads each optional field, and a field whose param
 * length is zero leaves the current value untouched, so a partial command only overwrites what it
 * carries. Some fields are also pushed elsewhere: input-block state and auto-lock go to the
 * current session's remote control, and logon and lock states go into windowsSessionInfo. In
 * meeting mode the sender id becomes ClientSettings.partner. destroy() removes all observers.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.Observable;

public class SessionInfo extends Observable
{
  private static final String TAG = "TV_SessionInfo";

  /**
   * Null until a command carries a version; it is also the input for the major-version check at
   * the end of processCommand.
   */
  public String serverVersion;
  public String userName = "";
  public int dyngateId = 0;
  public int operatingSystem = 0;

  public boolean canDragDropFiletransfer = false;
  public boolean canUpdate = false;
  public boolean canDisableInput = false;
  public boolean canCtrlAltDel = false;
  public boolean canRemoteSysinfo = false;
  public boolean canLockWorkstation = false;
  public boolean canDisableInput2 = false;
  public boolean hasVpn = false;
  public boolean remoteReboot = false;
  public boolean remoteRebootSafemode = false;
  public boolean remoteLogoff = false;
  public boolean canTelephoneConference = false;
  public boolean canAudio = false;
  public boolean canVideo = false;
  public boolean canRemoveWallpaper = false;
  public boolean canSingleWindow = false;
  /**
   * Stays Unknown until a command carries the resolution field.
   */
  public ByteEncoder.TriState canChangeResolution = ByteEncoder.TriState.Unknown;
  public String devModes = "";
  /**
   * Stays UNKNOWN until reported; only TRUE and FALSE are copied into windowsSessionInfo.
   */
  public TVCommandType.SessionInfoField.BoolState userLoggedIn = TVCommandType.SessionInfoField.BoolState.UNKNOWN;
  public TVCommandType.SessionInfoField.BoolState screenLocked = TVCommandType.SessionInfoField.BoolState.UNKNOWN;
  public int disableCad = 0;
  /**
   * Defaults to true, unlike the other capability flags, which default to false.
   */
  public boolean disableSessionRecord = true;
  public String accountName = "";
  public String accountAlias = "";
  public boolean autoLock = false;
  public int usedUiControlEvents = 0;
  public int availableControlModes = 1;
  /**
   * processCommand only ever sets this to false, so once a command shows a major version below 8,
   * it stays false for this object.
   */
  public boolean supportsControlModes = true;
  public boolean hasNoMouse = false;

  public RemoteWindowsSessionInfo windowsSessionInfo = new RemoteWindowsSessionInfo();

  /**
   * Every field is optional and is checked through its param length before use; the order below
   * matters only where later fields override earlier ones.
   */
  public void processCommand(DecodedCommand command)
  {
    Logging.info(TAG, "received info");

    final Command3.StringParam usernameParam = command.getNullTerminatedString(TVCommandType.SessionInfoField.UserName);

    // Unlike the other fields, a missing user name does not keep the old value; it resets to
    // "remote user".
    if (usernameParam.length > 0)
      userName = usernameParam.value;
    else
      userName = "remote user";

    // The sender id is read only in meeting mode, and even then only when the command carries it.
    if (SessionManager.getInstance().getConnectionMode() == ProtocolTypes.SessionType.Meeting)
    {
      final Command3.LongParam senderParam = command.getLong(Command3.ParamId.SenderParticipantID);
      if (senderParam.length > 0)
        ClientSettings.partner = new SessionKey(senderParam.value);
    }

    final Command3.IntParam dyngateIdParam = command.getInt(TVCommandType.SessionInfoField.DyngateID);
    if (dyngateIdParam.length > 0)
      dyngateId = dyngateIdParam.value;

    final Command3.IntParam operatingSystemParam = command.getInt(TVCommandType.SessionInfoField.OperatingSystem);
    if (operatingSystemParam.length > 0)
      operatingSystem = operatingSystemParam.value;

    final Command3.BoolParam dragDropFiletransferParam = command.getBool(TVCommandType.SessionInfoField.CanDragDropFiletransfer);
    if (dragDropFiletransferParam.length > 0)
      canDragDropFiletransfer = dragDropFiletransferParam.value;

    final Command3.BoolParam updateParam = command.getBool(TVCommandType.SessionInfoField.CanUpdate);
    if (updateParam.length > 0)
      canUpdate = updateParam.value;

    final Command3.BoolParam disableInputParam = command.getBool(TVCommandType.SessionInfoField.CanDisableInput);
    if (disableInputParam.length > 0)
      canDisableInput = disableInputParam.value;

    final Command3.BoolParam ctrlAltDelParam = command.getBool(TVCommandType.SessionInfoField.CanCtrlAltDel);
    if (ctrlAltDelParam.length > 0)
      canCtrlAltDel = ctrlAltDelParam.value;

    final Command3.BoolParam remoteSysinfoParam = command.getBool(TVCommandType.SessionInfoField.CanRemoteSysinfo);
    if (remoteSysinfoParam.length > 0)
      canRemoteSysinfo = remoteSysinfoParam.value;

    final Command3.BoolParam disableInputParam2 = command.getBool(TVCommandType.SessionInfoField.CanDisableInput_2);
    if (disableInputParam2.length > 0)
    {
      canDisableInput2 = disableInputParam2.value;
    }

    // The input-disabled value is not stored here; it is handed straight to the current session's
    // remote control.
    final Command3.IntParam inputDisabled = command.getInt(TVCommandType.SessionInfoField.InputDisabled);
    if (inputDisabled.length > 0)
    {
      applyInputBlockState(inputDisabled.value);
    }

    final Command3.StringParam versionParam = command.getNullTerminatedString(TVCommandType.SessionInfoField.Version);
    if (versionParam.length > 0)
      serverVersion = versionParam.value;

    final Command3.BoolParam hasVpnParam = command.getBool(TVCommandType.SessionInfoField.Has_VPN);
    if (hasVpnParam.length > 0)
      hasVpn = hasVpnParam.value;

    final Command3.BoolParam remoteRebootParam = command.getBool(TVCommandType.SessionInfoField.Remote_Reboot);
    if (remoteRebootParam.length > 0)
      remoteReboot = remoteRebootParam.value;

    final Command3.BoolParam lockWorkstationParam = command.getBool(TVCommandType.SessionInfoField.CanLockWorkstation);
    if (lockWorkstationParam.length > 0)
      canLockWorkstation = lockWorkstationParam.value;

    final Command3.BoolParam remoteRebootSafemodeParam = command.getBool(TVCommandType.SessionInfoField.Remote_Reboot_Safemode);
    if (remoteRebootSafemodeParam.length > 0)
      remoteRebootSafemode = remoteRebootSafemodeParam.value;

    final Command3.BoolParam remoteLogoffParam = command.getBool(TVCommandType.SessionInfoField.Remote_Logoff);
    if (remoteLogoffParam.length > 0)
      remoteLogoff = remoteLogoffParam.value;

    final Command3.BoolParam canTelephoneConferenceParam = command.getBool(TVCommandType.SessionInfoField.CanTelephoneConference);
    if (canTelephoneConferenceParam.length > 0)
      canTelephoneConference = canTelephoneConferenceParam.value;

    final Command3.BoolParam canAudioParam = command.getBool(TVCommandType.SessionInfoField.CanAudio);
    if (canAudioParam.length > 0)
      canAudio = canAudioParam.value;

    final Command3.BoolParam canVideoParam = command.getBool(TVCommandType.SessionInfoField.CanVideo);
    if (canVideoParam.length > 0)
      canVideo = canVideoParam.value;

    final Command3.BoolParam canRemoveWallpaperParam = command.getBool(TVCommandType.SessionInfoField.CanRemoveWallpaper);
    // Same keep-old-value-if-absent rule as the if blocks, written as a conditional expression.
    canRemoveWallpaper = canRemoveWallpaperParam.length > 0 ? canRemoveWallpaperParam.value : canRemoveWallpaper;

    final Command3.BoolParam canSingleWindowParam = command.getBool(TVCommandType.SessionInfoField.CanSingleWindow);
    canSingleWindow = canSingleWindowParam.length > 0 ? canSingleWindowParam.value : canSingleWindow;

    final Command3.IntParam canChangeResParam = command.getInt(TVCommandType.SessionInfoField.CanChangeScreenResolution);
    if (canChangeResParam.length > 0)
    {
      // A value of 0 maps to Yes and any other value maps to No, for example 0 gives Yes and 1
      // gives No.
      canChangeResolution = canChangeResParam.value == 0 ? ByteEncoder.TriState.Yes : ByteEncoder.TriState.No;
    }

    final Command3.StringParam devModeParam = command.getNullTerminatedString(TVCommandType.SessionInfoField.DevModes);
    if (devModeParam.length > 0)
    {
      devModes = devModeParam.value;
    }

    // Logged after the id, OS and version fields are read, so it shows the values from this
    // command or the earlier ones if these were absent.
    Logging.info(TAG, "Client connection to " + dyngateId + ", server version is " + serverVersion + ", OS=" + operatingSystem);

    final Command3.IntParam userLoggedInParam = command.getInt(TVCommandType.SessionInfoField.UserLoggedIn);
    if (userLoggedInParam.length > 0)
    {
      userLoggedIn = TVCommandType.SessionInfoField.BoolState.fromCode(userLoggedInParam.value);
      // Codes that map to neither TRUE nor FALSE leave windowsSessionInfo's logon state as it was.
      switch (userLoggedIn)
      {
        case TRUE:
          windowsSessionInfo.setLogonState(ByteEncoder.TriState.Yes);
          break;
        case FALSE:
          windowsSessionInfo.setLogonState(ByteEncoder.TriState.No);
          break;
        default:
          break;
      }
    }

    final Command3.IntParam screenLockedParam = command.getInt(TVCommandType.SessionInfoField.ScreenLocked);
    if (screenLockedParam.length > 0)
    {
      screenLocked = TVCommandType.SessionInfoField.BoolState.fromCode(screenLockedParam.value);
      // As above, only TRUE and FALSE change windowsSessionInfo's lock state.
      switch (screenLocked)
      {
        case TRUE:
          windowsSessionInfo.setLockState(ByteEncoder.TriState.Yes);
          break;
        case FALSE:
          windowsSessionInfo.setLockState(ByteEncoder.TriState.No);
          break;
        default:
          break;
      }
    }

    final Command3.IntParam disableCadParam = command.getInt(TVCommandType.SessionInfoField.DisableCAD);
    if (disableCadParam.length > 0)
    {
      disableCad = disableCadParam.value;
    }

    final Command3.StringParam accountNameParam = command.getNullTerminatedString(TVCommandType.SessionInfoField.AccountName);
    final Command3.StringParam accountAliasParam = command.getNullTerminatedString(TVCommandType.SessionInfoField.AccountAlias);
    // Both fields are assigned whenever either one is present, so the absent one takes whatever
    // its param holds.
    if (accountAliasParam.length > 0 || accountNameParam.length > 0)
    {
      accountName = accountNameParam.value;
      accountAlias = accountAliasParam.value;
    }

    // An account alias overrides the user name set at the start of this method.
    if (accountAliasParam.length > 0)
      userName = accountAliasParam.value;

    final Command3.BoolParam disableSessionRecordParam = command.getBool(TVCommandType.SessionInfoField.DisableSessionRecord);
    if (disableSessionRecordParam.length > 0)
    {
      disableSessionRecord = disableSessionRecordParam.value;
    }

    final Command3.BoolParam autoLockParam = command.getBool(TVCommandType.SessionInfoField.AutoLock);
    // Stored here and also applied to the current session's remote control, if there is a session.
    if (autoLockParam.length > 0)
    {
      autoLock = autoLockParam.value;

      Session session = SessionManager.getCurrentSession();
      if (session != null)
      {
        session.getRemoteControl().setAutoLock(autoLockParam.value);
      }
    }

    final Command3.IntParam usedUIControlEventsParam = command.getInt(TVCommandType.SessionInfoField.UsedUIControlEvents);
    if (usedUIControlEventsParam.length > 0)
    {
      usedUiControlEvents = usedUIControlEventsParam.value;
    }

    final Command3.IntParam availableControlModesParam = command.getInt(TVCommandType.SessionInfoField.Available_ControlModes);
    if (availableControlModesParam.length > 0)
    {
      availableControlModes = availableControlModesParam.value;
    }

    // Example: serverVersion "15.2.3" splits to "15", parses to 15 and leaves supportsControlModes
    // as it is. "7.1" gives 7 and clears it. A null or unparsable version keeps majorVersion at 0,
    // which also clears it.
    String[] values = null;
    String majorVersionString = "0";
    int majorVersion = 0;

    if (serverVersion != null)
    {
      // split takes a regular expression, so the dot is escaped to split on a literal period.
      values = serverVersion.split("\\.");
      if (values.length > 0)
        majorVersionString = values[0];
      else
        Logging.error(TAG, "processCommand(): error getting MajorVersion out of String");

      try
      {
        majorVersion = Integer.parseInt(majorVersionString);
      }
      catch (NumberFormatException e)
      {
        Logging.error(TAG, "processCommand(): major version could not be parsed");
      }
    }
    if (majorVersion < 8)
      supportsControlModes = false;

    final Command3.BoolParam hasNoMouseParam = command.getBool(TVCommandType.SessionInfoField.HasNoMouse);
    if (hasNoMouseParam.length > 0)
    {
      hasNoMouse = hasNoMouseParam.value;
    }
    // Observable only notifies once setChanged() has been called, so this pair runs after every
    // command, even one that changed nothing.
    setChanged();
    notifyObservers();
  }

  /**
   * Converts the raw value with InputBlockState.fromValue and passes it to the current session's
   * remote settings; if there is no session or no remote settings, it logs an error and drops the
   * value.
   */
  private void applyInputBlockState(int anInputBlockState)
  {
    Session session = SessionManager.getCurrentSession();
    if (session != null)
    {
      RemoteSettings rs = session.getRemoteControl();
      if (rs != null)
      {
        rs.changeInputBlockState(InputBlockState.fromValue(anInputBlockState));
      }
      else
      {
        Logging.error(TAG, "InputResponse: RemoteSettings are null");
      }
    }
    else
    {
      Logging.error(TAG, "InputResponse: client is null");
    }
  }

  public void destroy()
  {
    deleteObservers();
  }
}
