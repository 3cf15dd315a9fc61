/*
 * Holds the access rights for the current connection and converts them to and from command
 * parameters. Either handleAccessControl overload reads the control type from an incoming command
 * and rebuilds settings from that preset. Only for the custom type does it then apply per-field
 * levels. It then switches the current session's remote control on exactly when remote-control
 * access is FullAccess. The build methods work the other way, writing the type and all seven
 * levels of a given AccessSettings into a TV or remote-support command. The grant methods change
 * one level in place and tell Observable listeners, through an AccessFlag, what changed.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.Observable;

public class AccessControl extends Observable
{
  /**
   * Replaced as a whole by a handler whenever a command carries a control type; the grant methods
   * change it in place instead. It starts as the FullAccess preset.
   */
  public AccessSettings settings = new AccessSettings(ControlType.ControlType_FullAccess);

  /**
   * The reference is final, but its public fields stay mutable; it is built from the same
   * FullAccess preset as the initial settings.
   */
  public final AccessSettings defaultSettings = new AccessSettings(ControlType.ControlType_FullAccess);

  /**
   * Applies an access-control command from a TV-protocol partner. Observers are not notified here;
   * only the session's remote-control switch and the log see the change.
   */
  public void handleAccessControl(DecodedCommand paramr)
  {
    // When the control-type parameter's length is not positive, the command is ignored: settings,
    // the session's remote-control state and the log are all left untouched.
    Command3.IntParam localA = paramr.getInt(TVCommandType.AccessControlField.AccessControlType);
    boolean bool = false;
    if (localA.length > 0)
    {
      // Codes outside 0 to 9 map to ControlType_Undefined, whose AccessSettings keeps every level
      // at the FullAccess field initializers.
      ControlType localC = ControlType.fromCode(localA.value);
      settings = new AccessSettings(localC);
      // Only the custom type reads per-field levels, and each one is optional. A field that is
      // absent keeps the Custom preset value: DenyAll everywhere except allowVPN, which is
      // Confirm.
      if (localC == ControlType.ControlType_Custom)
      {
        localA = paramr.getInt(TVCommandType.AccessControlField.FileTransferAccess);
        if (localA.length > 0)
          settings.fileTransferAccess = AccessLevel.fromValue(localA.value);
        localA = paramr.getInt(TVCommandType.AccessControlField.RemoteControlAccess);
        if (localA.length > 0)
          settings.remoteControlAccess = AccessLevel.fromValue(localA.value);
        localA = paramr.getInt(TVCommandType.AccessControlField.ChangeDirAllowed);
        if (localA.length > 0)
          settings.changeDirAllowed = AccessLevel.fromValue(localA.value);
        localA = paramr.getInt(TVCommandType.AccessControlField.DisableRemoteInput);
        if (localA.length > 0)
          settings.disableRemoteInput = AccessLevel.fromValue(localA.value);
        localA = paramr.getInt(TVCommandType.AccessControlField.ControlRemoteTV);
        if (localA.length > 0)
          settings.controlRemoteTV = AccessLevel.fromValue(localA.value);
        localA = paramr.getInt(TVCommandType.AccessControlField.AllowVPN);
        if (localA.length > 0)
          settings.allowVPN = AccessLevel.fromValue(localA.value);
        localA = paramr.getInt(TVCommandType.AccessControlField.AllowPartnerViewDesktop);
        if (localA.length > 0)
          settings.allowPartnerViewDesktop = AccessLevel.fromValue(localA.value);
      }
      // Confirm counts as inactive here. For example, the ConfirmAll preset gives
      // remoteControlAccess Confirm, so setRemoteControlActive(false) is sent.
      if (settings.remoteControlAccess == AccessLevel.FullAccess)
        bool = true;
      // With no current session, or a session with no remote-control object, the new settings are
      // still stored and logged but not applied to any session.
      Session session = SessionManager.getCurrentSession();
      if (session != null)
      {
        RemoteSettings localD = session.getRemoteControl();
        if (localD != null)
          localD.setRemoteControlActive(bool);
      }
      Logging.info("AccessControl", "received_AccessControl " + settings.toString());
    }
  }

  /**
   * Same steps as the DecodedCommand overload, but it reads RSCommandType keys from a
   * remote-support command. The two must be changed together to keep decoding identical.
   */
  public void handleAccessControl(RSCommand paramRSCommand)
  {
    Command3.IntParam localA = paramRSCommand.getInt(RSCommandType.AccessControlType.AccessControlType);
    boolean bool = false;
    if (localA.length > 0)
    {
      ControlType localC = ControlType.fromCode(localA.value);
      settings = new AccessSettings(localC);
      if (localC == ControlType.ControlType_Custom)
      {
        localA = paramRSCommand.getInt(RSCommandType.AccessControlType.FileTransferAccess);
        if (localA.length > 0)
          settings.fileTransferAccess = AccessLevel.fromValue(localA.value);
        localA = paramRSCommand.getInt(RSCommandType.AccessControlType.RemoteControlAccess);
        if (localA.length > 0)
          settings.remoteControlAccess = AccessLevel.fromValue(localA.value);
        localA = paramRSCommand.getInt(RSCommandType.AccessControlType.ChangeDirAllowed);
        if (localA.length > 0)
          settings.changeDirAllowed = AccessLevel.fromValue(localA.value);
        localA = paramRSCommand.getInt(RSCommandType.AccessControlType.DisableRemoteInput);
        if (localA.length > 0)
          settings.disableRemoteInput = AccessLevel.fromValue(localA.value);
        localA = paramRSCommand.getInt(RSCommandType.AccessControlType.ControlRemoteTV);
        if (localA.length > 0)
          settings.controlRemoteTV = AccessLevel.fromValue(localA.value);
        localA = paramRSCommand.getInt(RSCommandType.AccessControlType.AllowVPN);
        if (localA.length > 0)
          settings.allowVPN = AccessLevel.fromValue(localA.value);
        localA = paramRSCommand.getInt(RSCommandType.AccessControlType.AllowPartnerViewDesktop);
        if (localA.length > 0)
          settings.allowPartnerViewDesktop = AccessLevel.fromValue(localA.value);
      }
      if (settings.remoteControlAccess == AccessLevel.FullAccess)
        bool = true;
      Session session = SessionManager.getCurrentSession();
      if (session != null)
      {
        RemoteSettings localD = session.getRemoteControl();
        if (localD != null)
          localD.setRemoteControlActive(bool);
      }
      Logging.info("AccessControl", "received_AccessControl " + settings.toString());
    }
  }

  /**
   * Encodes every level whatever the control type, so a receiver of any type finds all fields;
   * viewOnly is not sent. Fields are set by key, so their order here need not match the order the
   * handlers read them.
   */
  public DecodedCommand buildAccessControlCommand(AccessSettings paramAccessSettings)
  {
    DecodedCommand localr = new DecodedCommand(TVCommandType.TVCmdSendAccessControl, ClientSettings.SOURCE);
    localr.setInt(TVCommandType.AccessControlField.AccessControlType, paramAccessSettings.controlType.getCode());
    localr.setInt(TVCommandType.AccessControlField.FileTransferAccess, paramAccessSettings.fileTransferAccess.getValue());
    localr.setInt(TVCommandType.AccessControlField.RemoteControlAccess, paramAccessSettings.remoteControlAccess.getValue());
    localr.setInt(TVCommandType.AccessControlField.DisableRemoteInput, paramAccessSettings.disableRemoteInput.getValue());
    localr.setInt(TVCommandType.AccessControlField.ChangeDirAllowed, paramAccessSettings.changeDirAllowed.getValue());
    localr.setInt(TVCommandType.AccessControlField.ControlRemoteTV, paramAccessSettings.controlRemoteTV.getValue());
    localr.setInt(TVCommandType.AccessControlField.AllowVPN, paramAccessSettings.allowVPN.getValue());
    localr.setInt(TVCommandType.AccessControlField.AllowPartnerViewDesktop, paramAccessSettings.allowPartnerViewDesktop.getValue());
    return localr;
  }

  /**
   * Remote-support counterpart of buildAccessControlCommand, using RSCommandType keys and
   * RSCmdSendAccessControls; unlike the TV command it is given no source.
   */
  public RSCommand buildRemoteSupportCommand(AccessSettings settings)
  {
    RSCommand cmd = new RSCommand(RSCommandType.RSCmdSendAccessControls);
    cmd.setInt(RSCommandType.AccessControlType.AccessControlType, settings.controlType.getCode());
    cmd.setInt(RSCommandType.AccessControlType.FileTransferAccess, settings.fileTransferAccess.getValue());
    cmd.setInt(RSCommandType.AccessControlType.RemoteControlAccess, settings.remoteControlAccess.getValue());
    cmd.setInt(RSCommandType.AccessControlType.DisableRemoteInput, settings.disableRemoteInput.getValue());
    cmd.setInt(RSCommandType.AccessControlType.ChangeDirAllowed, settings.changeDirAllowed.getValue());
    cmd.setInt(RSCommandType.AccessControlType.ControlRemoteTV, settings.controlRemoteTV.getValue());
    cmd.setInt(RSCommandType.AccessControlType.AllowVPN, settings.allowVPN.getValue());
    cmd.setInt(RSCommandType.AccessControlType.AllowPartnerViewDesktop, settings.allowPartnerViewDesktop.getValue());
    return cmd;    
  }

  /**
   * Raises only allowPartnerViewDesktop to FullAccess while the other levels keep their values.
   * The type becomes Custom because the resulting mix may not match any preset. Anyone holding the
   * same settings object sees the change.
   */
  public void grantFullAccess()
  {
    settings.controlType = ControlType.ControlType_Custom;
    settings.allowPartnerViewDesktop = AccessLevel.FullAccess;
    notifyPartnerViewChanged();
  }

  /**
   * setChanged must come first: Observable.notifyObservers does nothing unless the changed flag is
   * set. It then clears the flag and passes AccessFlag.AllowPartnerViewDesktop to each observer's
   * update.
   */
  public void notifyPartnerViewChanged()
  {
    setChanged();
    notifyObservers(AccessFlag.AllowPartnerViewDesktop);
  }

  /**
   * Same pattern as grantFullAccess, applied to remoteControlAccess. It does not call
   * setRemoteControlActive on the session; only the handlers do that.
   */
  public void grantRemoteControlAccess()
  {
    settings.controlType = ControlType.ControlType_Custom;
    settings.remoteControlAccess = AccessLevel.FullAccess;
    notifyRemoteControlChanged();
  }

  /**
   * Observers receive AccessFlag.RemoteControlAccess, which lets them tell this change apart from
   * a partner-view change.
   */
  public void notifyRemoteControlChanged()
  {
    setChanged();
    notifyObservers(AccessFlag.RemoteControlAccess);
  }

  /**
   * Removes every observer, so later notifications reach no one until observers are added again.
   */
  public void clearObservers()
  {
    deleteObservers();
  }

  /**
   * Codes 0 to 6 index byCode; Undefined uses -1 and is returned only through fromCode's range
   * check.
   */
  public static enum AccessFlag
  {
     Undefined(-1), FileTransferAccess(0), RemoteControlAccess(1),  AllowDisableInput(2),  ChangeDir(3),  ControlRemoteTV(4),  AllowVPN(5),  AllowPartnerViewDesktop(6) ;

    private static final AccessFlag[] byCode = new AccessFlag[7];
    private final int code;


    /**
     * Undefined is skipped because its code -1 is not a valid array index and would throw during
     * class initialization.
     */
    static
    {
      AccessFlag[] arrayOfC = values();
      for (AccessFlag c : arrayOfC)
        if (c== Undefined)
          continue;
        else
          byCode[c.code] = c;
    }

    private AccessFlag(int code) {  this.code = code; }


    public int getCode() { return this.code; }


    /**
     * Example: fromCode(6) gives AllowPartnerViewDesktop, while -1 or 7 give Undefined.
     */
    public static AccessFlag fromCode(int i)
    {
      if ((i < 0) || (i >= 7))
        return Undefined;
      return byCode[i];
    }
  }

  /**
   * Mutable bundle of per-feature access levels plus the type they were built from; AccessControl
   * reads and writes its public fields directly.
   */
  public static class AccessSettings
  {
    public AccessLevel fileTransferAccess = AccessLevel.FullAccess;

    public AccessLevel remoteControlAccess = AccessLevel.FullAccess;

    public AccessLevel disableRemoteInput = AccessLevel.FullAccess;

    /**
     * Every preset sets this to false, and neither the handlers nor the builders read or write it.
     */
    public boolean viewOnly = false;

    public AccessLevel changeDirAllowed = AccessLevel.FullAccess;

    public AccessLevel controlRemoteTV = AccessLevel.FullAccess;

    public AccessLevel allowVPN = AccessLevel.FullAccess;

    public AccessLevel allowPartnerViewDesktop = AccessLevel.FullAccess;
    /**
     * Custom after a grant method or a custom command; otherwise it names the preset the levels
     * came from.
     */
    public ControlType controlType;

    public AccessSettings(ControlType controlType) {
      this.controlType = ControlType.ControlType_Undefined;

      this.controlType = controlType;
      // Each preset case overwrites all eight fields. For ControlType_Undefined no case body runs,
      // so the field initializers leave every level at FullAccess.
      switch (this.controlType) {
      case ControlType_FullAccess:
        this.fileTransferAccess = AccessLevel.FullAccess;
        this.remoteControlAccess = AccessLevel.FullAccess;
        this.disableRemoteInput = AccessLevel.FullAccess;
        this.viewOnly = false;
        this.changeDirAllowed = AccessLevel.FullAccess;
        this.controlRemoteTV = AccessLevel.FullAccess;
        this.allowVPN = AccessLevel.FullAccess;
        this.allowPartnerViewDesktop = AccessLevel.FullAccess;
        break;
      case ControlType_ConfirmAll:
        this.fileTransferAccess = AccessLevel.Confirm;
        this.remoteControlAccess = AccessLevel.Confirm;
        this.disableRemoteInput = AccessLevel.Confirm;
        this.viewOnly = false;
        this.changeDirAllowed = AccessLevel.FullAccess;
        this.controlRemoteTV = AccessLevel.Confirm;
        this.allowVPN = AccessLevel.Confirm;
        this.allowPartnerViewDesktop = AccessLevel.Confirm;
        break;
      // NoAccess denies every level except partner desktop viewing, which stays at Confirm.
      case ControlType_NoAccess:
        this.fileTransferAccess = AccessLevel.DenyAll;
        this.remoteControlAccess = AccessLevel.DenyAll;
        this.disableRemoteInput = AccessLevel.DenyAll;
        this.viewOnly = false;
        this.changeDirAllowed = AccessLevel.DenyAll;
        this.controlRemoteTV = AccessLevel.DenyAll;
        this.allowVPN = AccessLevel.DenyAll;
        this.allowPartnerViewDesktop = AccessLevel.Confirm;
        break;
      case ControlType_Presentation:
        this.fileTransferAccess = AccessLevel.DenyAll;
        this.remoteControlAccess = AccessLevel.Confirm;
        this.disableRemoteInput = AccessLevel.FullAccess;
        this.viewOnly = false;
        this.changeDirAllowed = AccessLevel.Confirm;
        this.controlRemoteTV = AccessLevel.DenyAll;
        this.allowVPN = AccessLevel.DenyAll;
        this.allowPartnerViewDesktop = AccessLevel.FullAccess;
        break;
      case ControlType_FileTransferFullAccess:
        this.fileTransferAccess = AccessLevel.FullAccess;
        this.remoteControlAccess = AccessLevel.DenyAll;
        this.disableRemoteInput = AccessLevel.DenyAll;
        this.viewOnly = false;
        this.changeDirAllowed = AccessLevel.DenyAll;
        this.controlRemoteTV = AccessLevel.DenyAll;
        this.allowVPN = AccessLevel.DenyAll;
        this.allowPartnerViewDesktop = AccessLevel.DenyAll;
        break;
      case ControlType_FileTransferConfirmAll:
        this.fileTransferAccess = AccessLevel.Confirm;
        this.remoteControlAccess = AccessLevel.DenyAll;
        this.disableRemoteInput = AccessLevel.DenyAll;
        this.viewOnly = false;
        this.changeDirAllowed = AccessLevel.DenyAll;
        this.controlRemoteTV = AccessLevel.DenyAll;
        this.allowVPN = AccessLevel.DenyAll;
        this.allowPartnerViewDesktop = AccessLevel.DenyAll;
        break;
      case ControlType_VPNFullAccess:
        this.fileTransferAccess = AccessLevel.DenyAll;
        this.remoteControlAccess = AccessLevel.DenyAll;
        this.disableRemoteInput = AccessLevel.DenyAll;
        this.viewOnly = false;
        this.changeDirAllowed = AccessLevel.DenyAll;
        this.controlRemoteTV = AccessLevel.DenyAll;
        this.allowVPN = AccessLevel.FullAccess;
        this.allowPartnerViewDesktop = AccessLevel.DenyAll;
        break;
      case ControlType_VPNConfirmAll:
        this.fileTransferAccess = AccessLevel.DenyAll;
        this.remoteControlAccess = AccessLevel.DenyAll;
        this.disableRemoteInput = AccessLevel.DenyAll;
        this.viewOnly = false;
        this.changeDirAllowed = AccessLevel.DenyAll;
        this.controlRemoteTV = AccessLevel.DenyAll;
        this.allowVPN = AccessLevel.Confirm;
        this.allowPartnerViewDesktop = AccessLevel.DenyAll;
        break;
      // Custom starts from a near-deny baseline. The handlers then apply whatever levels the
      // command supplies, and the grant methods raise single levels.
      case ControlType_Custom:
        this.fileTransferAccess = AccessLevel.DenyAll;
        this.remoteControlAccess = AccessLevel.DenyAll;
        this.disableRemoteInput = AccessLevel.DenyAll;
        this.viewOnly = false;
        this.changeDirAllowed = AccessLevel.DenyAll;
        this.controlRemoteTV = AccessLevel.DenyAll;
        this.allowVPN = AccessLevel.Confirm;
        this.allowPartnerViewDesktop = AccessLevel.DenyAll;
      case ControlType_Undefined:
      }
    }

    /**
     * Used in the handlers' log line; fileTransferAccess, allowVPN and viewOnly are not included.
     */
    @Override
    public String toString()
    {
      return "AccessControl Type=" + this.controlType + " RemoteControlAccess=" + this.remoteControlAccess + " DisableRemoteInput=" + this.disableRemoteInput + " ChangeDirAllowed=" + this.changeDirAllowed + " ControlRemoteTV=" + this.controlRemoteTV + " ViewDesktop=" + this.allowPartnerViewDesktop;
    }
  }

  /**
   * Codes 0 to 9 follow declaration order, so byCode[code] holds the constant with that code.
   */
  public static enum ControlType
  {
     ControlType_FullAccess(0),  ControlType_ConfirmAll(1),  ControlType_NoAccess(2),  ControlType_Custom(3),  ControlType_Presentation(4),  ControlType_FileTransferFullAccess(5),  ControlType_FileTransferConfirmAll(6),  ControlType_VPNFullAccess(7),  ControlType_VPNConfirmAll(8),  ControlType_Undefined(9);

    private static final ControlType[] byCode = new ControlType[10];
    private final int code;
     private ControlType(int code) {
     
      this.code = code;
    }

    public int getCode()
    {
      return this.code;
    }

    /**
     * Example: fromCode(3) gives ControlType_Custom, while 10 or -1 give ControlType_Undefined.
     */
    public static ControlType fromCode(int i)
    {
      if ((i < 0) || (i >= 10))
        return ControlType_Undefined;
      return byCode[i];
    }

    /**
     * Runs after the constants exist; every code, including Undefined's 9, fits the ten-slot
     * table.
     */
    static
    {
      ControlType[] arrayOfC = values();
      for (ControlType c : arrayOfC)
        byCode[c.code] = c;
    }
  }

  /**
   * Values 0, 1 and 2 are the integers written into and read from commands by the builders and
   * handlers.
   */
  public static  enum AccessLevel
  {
    FullAccess(0),  Confirm(1),  DenyAll(2);

     AccessLevel(int value) {
      this.value = value;
    }

    private final int value;


    public int getValue() { return this.value; }


    /**
     * Decoding is lenient: 0 and 1 give FullAccess and Confirm, and every other value, negatives
     * included, gives DenyAll.
     */
    public static AccessLevel fromValue(int i)
    {
      switch (i) { case 0:
        return FullAccess;
      case 1:
        return Confirm;
      }
      return DenyAll;
    }
  }
}
