/*
 * Keeps one shared table that maps each meeting access setting to Allow or Deny, and writes that
 * table onto a TVCommand as byte options. The constructor first sets every setting to Deny and
 * then sets JoinAMeeting to Allow. applyTo reads each of the eight settings and writes its byte
 * into the matching MeetingAccessControlOption of the given command. The instance is built eagerly
 * when the class initializes.
 */
package app.core;

import java.util.EnumMap;
import java.util.Map;

import app.core.MeetingCommand.MeetingAccessControlOption;

public class AccessControlPolicy {

  /**
   * The constructor gives every setting an entry, and nothing else writes to this map, so the null
   * checks in applyTo never skip a setting.
   */
  private final Map<MeetingAccessSetting, AccessPermission> policies;

  /**
   * Built during class initialization, so getInstance normally just returns this object.
   */
  private static AccessControlPolicy instance = new AccessControlPolicy();
  
  public static final AccessControlPolicy getInstance(){
    if(instance == null){
      instance = new AccessControlPolicy();
    }
    return instance;
  }
  
  private AccessControlPolicy(){
    policies = new EnumMap<MeetingAccessSetting, AccessPermission>(MeetingAccessSetting.class);
    for (MeetingAccessSetting accessSetting : MeetingAccessSetting.values())
      policies.put(accessSetting, AccessPermission.Deny);

    // This must come after the loop, or the loop's Deny would overwrite it.
    policies.put(MeetingAccessSetting.JoinAMeeting, AccessPermission.Allow);
  }

  /**
   * Changes the passed command in place and returns that same object, so cmd must not be null.
   * With the default table it writes byte 0 (Allow) for JoinAMeeting and byte 1 (Deny) for each of
   * the other seven options.
   */
  public TVCommand applyTo(TVCommand cmd){
    AccessPermission hostAMeeting = policies.get(MeetingAccessSetting.HostAMeeting);
    if (hostAMeeting != null)
      cmd.setByte(MeetingAccessControlOption.MeetingAccessControl_HostAMeeting, hostAMeeting.getValue());
    AccessPermission joinAMeeting = policies.get(MeetingAccessSetting.JoinAMeeting);
    if (joinAMeeting != null)
      cmd.setByte(MeetingAccessControlOption.MeetingAccessControl_JoinAMeeting, joinAMeeting.getValue());
    AccessPermission controlRemotePCs = policies.get(MeetingAccessSetting.ControlRemoteComputers);
    if (controlRemotePCs != null)
      cmd.setByte(MeetingAccessControlOption.MeetingAccessControl_ControlRemoteComputers, controlRemotePCs.getValue());
    AccessPermission controlThisPCs = policies.get(MeetingAccessSetting.ControlThisComputers);
    if (controlThisPCs != null)
      cmd.setByte(MeetingAccessControlOption.MeetingAccessControl_ControlThisComputers, controlThisPCs.getValue());
    AccessPermission recordMeeting = policies.get(MeetingAccessSetting.RecordMeeting);
    if (recordMeeting != null)
      cmd.setByte(MeetingAccessControlOption.MeetingAccessControl_RecordMeeting, recordMeeting.getValue());
    AccessPermission shareMyFiles = policies.get(MeetingAccessSetting.ShareMyFiles);
    if (shareMyFiles != null)
      cmd.setByte(MeetingAccessControlOption.MeetingAccessControl_ShareMyFiles, shareMyFiles.getValue());
    AccessPermission shareFilesWithMe = policies.get(MeetingAccessSetting.ShareFilesWithMe);
    if (shareFilesWithMe != null)
      cmd.setByte(MeetingAccessControlOption.MeetingAccessControl_ShareFilesWithMe, shareFilesWithMe.getValue());
    AccessPermission beOrganisator = policies.get(MeetingAccessSetting.BeOrganisator);
    if (beOrganisator != null)
      cmd.setByte(MeetingAccessControlOption.MeetingAccessControl_BeOrganisator, beOrganisator.getValue());
    return cmd;
  }

  public enum MeetingAccessSetting{
    HostAMeeting(0),
    JoinAMeeting(1),
    ControlRemoteComputers(2),
    ControlThisComputers(3),
    RecordMeeting(4),
    ShareMyFiles(5),
    ShareFilesWithMe(6),
    BeOrganisator(7);
    
    private final int id;
    
    private MeetingAccessSetting(int id){
      this.id = id;
    }
  }

  public enum AccessPermission{
    Allow(0),
    Deny(1);
    
    private final byte val;
    
    /**
     * Allow is stored as byte 0 and Deny as byte 1; these are the values applyTo writes.
     */
    private AccessPermission(int val){
      this.val = (byte)val; 
    }
    
    public byte getValue(){
      return val;
    }
  }
}
