/*
 * Acts as a process-wide singleton that negotiates with the remote side which session modules run.
 * Discovery records the remote module types with their supported flags. When the session reaches
 * run, the manager subscribes to all of those types, confirms the ones reported as initialized,
 * and marks them started once the remote confirms. Teardown unsubscribes them, and stopped states
 * are mirrored locally. Each step updates both the remote record and the matching local module, so
 * it only fully applies to types known on both sides.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

/**
 * Module manager for the remote session. It keeps the locally registered modules (modules, from
 * ModuleManagerBase) alongside what the remote side reported (modules2, keyed by type). It drives
 * discover, subscribe, confirm and unsubscribe through RSCommand messages.
 */
public class RSModuleManager
  extends ModuleManagerBase
{
  /**
   * Created lazily on the first getInstance and dropped by destroy, so a later call builds a new
   * manager with fresh registrations and an empty remote map.
   */
  private static RSModuleManager instance = null;
  /**
   * The remote view of each module type. EnumMap iterates in enum declaration order, which fixes
   * the order of type ids in subscribe and unsubscribe requests.
   */
  private final EnumMap<ModuleType, ModuleInfo> modules2 = new EnumMap(ModuleType.class);
  /**
   * Set when discovery lists the screen type; nothing here sets it back to false.
   */
  private boolean screenLicensed = false;
  
  public static final RSModuleManager getInstance()
  {
    if (instance == null) {
      instance = new RSModuleManager();
    }
    return instance;
  }
  
  public static final void destroy()
  {
    if (instance != null)
    {
      instance.destroyModules();
      instance = null;
    }
  }
  
  /**
   * The screen module is registered only when the license check allows it; the chat module is
   * always registered.
   */
  private RSModuleManager() {
    if (isModuleLicensed(ModuleType.Screen)) {
      registerModule(new ClientModuleScreen());
    }
    else {
      Logging.warning("RSModuleManager", "module screen is not licensed!");
    }
    
    registerModule(new ChatModule());
  }
  
  @Override
  protected int getLicenseFlags() {
    return LicenseManager.getInstance().getExtraFeatures();
  }
  
  public void onModuleStateChanged(LifecycleAware.SessionState newState) {
    // Only run and teardown trigger traffic. The other known states are ignored, and an unlisted
    // one fails the assertion when assertions are enabled.
    switch (newState) {
    case run: 
      sendSubscribeModules();
      break;
    case teardown: 
      unsubscribeModules();
      break;
    case ended: 
      break;
    case setup: 
    case teardownpending: 
      break;
    default: 
      assert (false) : ("Unknown state " + newState);
    }
  }
  
  public boolean handleMessage(RSCommand cmd) {
    // Manager-level commands are always consumed here with a return of true; anything else is
    // offered to the local modules.
    switch (cmd.initCommandType()) {
    case RSCmdDiscoverModulesResponse: 
      handleDiscoverModulesResponse(cmd); return true;
    
    case RSCmdSubscribeModulesResponse: 
      handleSubscribeModulesResponse(cmd); return true;
    
    case RSCmdSubscribeModulesConfirmedResponse: 
      handleSubscribeModulesConfirmed(cmd); return true;
    
    case RSCmdUnsubscribeModulesResponse: 
      handleUnsubscribeModulesResponse(cmd); return true;
    
    case RSCmdDiscoverProvidedFeatures: 
      handleDiscoverProvidedFeatures(cmd); return true;
    
    case RSCmdRequestProvidedFeatures: 
      handleRequestProvidedFeatures(cmd); return true;
    }
    
    // Only modules that are pending or started may take a command, and the first one that returns
    // true ends the search.
    for (RsModule module : modules.values()) {
      if ((module.getRunState() == RunState.pending) || (module.getRunState() == RunState.started))
        if (module.handleRsCommand(cmd))
          return true;
    }
    return false; }
  
  static class ModuleInfo { private ModuleInfo() {}
    
    /**
     * Defaults before any response: undefined type and state, and the value 1 for both supported
     * and used flags, which is the same value sendSubscribeModules requests.
     */
    private ModuleType moduleType = ModuleType.Undefined;
    private RunState runState = RunState.undefined;
    private long supportedFlags = 1L;
    private long usedFlags = 1L;
    
    private final ArrayList<Integer> providedFeatures = new ArrayList();
    
    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("[ type = ");
      sb.append(this.moduleType.name());
      sb.append(", runstate = ");
      sb.append(this.runState.name());
      sb.append(", supported flags = ");
      sb.append(this.supportedFlags);
      sb.append(", used flags = ");
      sb.append(this.usedFlags);
      sb.append(", provided features = { ");
      for (Integer feature : this.providedFeatures) {
        sb.append(feature);
        sb.append(" ");
      }
      sb.append("}]");
      return sb.toString();
    }
  }
  
  public void sendDiscoverModules()
  {
    // Lists the type id of every locally registered module; the capacity of 2 is only a sizing
    // hint.
    ArrayList<Integer> modulesToSubscribe = new ArrayList(2);
    for (RsModule module : this.modules.values())
      modulesToSubscribe.add(Integer.valueOf(module.getModuleType().getId()));
    RSCommand req = new RSCommand(RSCommandType.RSCmdDiscoverModules);
    req.setVector(RSCommandType.SingleModuleTypeField.ModuleType, modulesToSubscribe, Command3.intSerializer);
    sendRsPacket(req);
  }
  
  private void handleDiscoverModulesResponse(RSCommand cmd) {
    // Types and supported flags arrive as parallel vectors. An empty type list, or a flag list of
    // a different length, drops the whole response.
    List<Integer> modules = cmd.getVector(RSCommandType.ModuleTypeListField.ModuleTypes, Command3.intSerializer);
    if ((modules == null) || (modules.size() == 0)) {
      Logging.error("RSModuleManager", "hDMR: no module types!");
      return;
    }
    
    List<Long> modFeatureFlags = cmd.getVector(RSCommandType.ModuleFeatureListField.ModuleFeatureFlags, Command3.longSerializer);
    if ((modFeatureFlags == null) || (modFeatureFlags.size() == 0) || (modFeatureFlags.size() != modules.size())) {
      Logging.error("RSModuleManager", "hDMR: no module feature flags!");
      return;
    }
    for (int i = 0; i < modules.size(); i++) {
      ModuleInfo moduleInfo = new ModuleInfo();
      // Index i pairs a type with its flags; for example, types [Screen, Chat] with flags [3, 1]
      // give Screen supported flags of 3.
      moduleInfo.moduleType = ModuleType.fromId(modules.get(i));
      moduleInfo.supportedFlags = modFeatureFlags.get(i);
      // Screen counts as licensed as soon as the remote lists it; this is checked before the All
      // and Undefined filter.
      if (moduleInfo.moduleType == ModuleType.Screen) {
        this.screenLicensed = true;
      }
      // All and Undefined are not real modules and are never stored; a repeated type replaces the
      // earlier entry.
      if ((moduleInfo.moduleType != ModuleType.All) && (moduleInfo.moduleType != ModuleType.Undefined))
      {
        this.modules2.put(moduleInfo.moduleType, moduleInfo); if ((moduleInfo.supportedFlags & 0x2) < 0L);
      }
    }
  }
  
  public boolean isScreenLicensed() { return this.screenLicensed; }
  
  /**
   * Only modules whose feature flag has bit 2 set are asked, and the first one that handles the
   * command stops the loop. If none handles it, the command still counts as consumed in
   * handleMessage.
   */
  private void handleDiscoverProvidedFeatures(RSCommand cmd) {
    for (RsModule module : this.modules.values()) {
      if ((module.getFeatureFlag() & 2L) == 2L)
        if (module.handleRsCommand(cmd))
          return;
    }
  }
  
  /**
   * Same dispatch as for discovered features: only modules with bit 2 are asked, and the first
   * handler wins.
   */
  private void handleRequestProvidedFeatures(RSCommand cmd) {
    for (RsModule module : this.modules.values()) {
      if ((module.getFeatureFlag() & 2L) == 2L)
        if (module.handleRsCommand(cmd))
          return;
    }
  }
  
  private void sendSubscribeModules()
  {
    // Subscribes to every type learned in discovery, not just the local ones, each with a flags
    // value of 1. Both vectors are filled in the same map order, so index i matches in both.
    RSCommand req = new RSCommand(RSCommandType.RSCmdSubscribeModules);
    
    ArrayList<Integer> modulesToSubscribe = new ArrayList(1);
    ArrayList<Long> modulesFlagsToSubscribe = new ArrayList(1);
    
    Set<ModuleType> remoteModules = this.modules2.keySet();
    for (ModuleType m : remoteModules) {
      modulesToSubscribe.add(Integer.valueOf(m.getId()));
      modulesFlagsToSubscribe.add(Long.valueOf(1L));
    }
    
    req.setVector(RSCommandType.ModuleFlagsField.ModuleTypes, modulesToSubscribe, Command3.intSerializer);
    req.setVector(RSCommandType.ModuleFlagsField.ModuleFeatureFlags, modulesFlagsToSubscribe, Command3.longSerializer);
    sendRsPacket(req);
  }
  
  /**
   * Unsubscribes every remote module type kept from discovery.
   */
  private void unsubscribeModules()
  {
    // modules2 is left intact, so a later run subscribes to the same types again.
    ArrayList<Integer> modulesToUnsubscribe = new ArrayList(this.modules2.size());
    for (ModuleType m : this.modules2.keySet())
      modulesToUnsubscribe.add(Integer.valueOf(m.getId()));
    RSCommand req = new RSCommand(RSCommandType.RSCmdUnsubscribeModules);
    req.setVector(RSCommandType.ModuleTypesOnlyField.ModuleTypes, modulesToUnsubscribe, Command3.intSerializer);
    sendRsPacket(req);
  }
  
  /**
   * The three vectors must have equal length; a missing or mismatched one drops the response
   * without sending any confirmation.
   */
  private void handleSubscribeModulesResponse(RSCommand cmd) {
    List<Integer> modules = cmd.getVector(RSCommandType.ModuleRunField.ModuleTypes, Command3.intSerializer);
    if ((modules == null) || (modules.size() == 0)) {
      Logging.error("RSModuleManager", "hSMR: no module types!");
      return;
    }
    
    int cnt = modules.size();
    List<Long> modFeatureFlags = cmd.getVector(RSCommandType.ModuleRunField.ModuleFeatureFlags, Command3.longSerializer);
    if ((modFeatureFlags == null) || (modFeatureFlags.size() != cnt)) {
      Logging.error("RSModuleManager", "hSMR: no feature flags!");
      return;
    }
    
    List<Integer> modStates = cmd.getVector(RSCommandType.ModuleRunField.ModuleRunStates, Command3.intSerializer);
    if ((modStates == null) || (modStates.size() != cnt)) {
      Logging.error("RSModuleManager", "hSMR: no run states!");
      return;
    }
    ArrayList<Integer> subscribedModuleConfirm = new ArrayList(cnt);
    for (int i = 0; i < cnt; i++) {
      ModuleType mt = ModuleType.fromId(modules.get(i));
      if ((mt == ModuleType.All) || (mt == ModuleType.Undefined))
        continue;
      RunState rs = RunState.fromId(modStates.get(i));
      long flags = modFeatureFlags.get(i);
      
      // Flags below 1, such as 0, mean the type is not used: nothing is recorded and it is not
      // confirmed.
      if (flags < 1L)
      {
        continue;
      }
      ModuleInfo oMod = this.modules2.get(mt);
      if (oMod == null) {
        Logging.error("RSModuleManager", "hSMR: remote module " + mt + " not found");
      }
      else {
        // The remote record takes the reported state and flags even when that state is not
        // initialized.
        oMod.runState = rs;
        oMod.usedFlags = flags;
        
        if (rs != RunState.initialized) {
          Logging.error("RSModuleManager", "hSMR: unexpected runstate " + rs + " of " + mt);
        }
        else {
          RsModule localMod = (RsModule)this.modules.get(mt);
          if (localMod == null) {
            Logging.error("RSModuleManager", "hSMR: module " + mt + " not found");
          }
          else {
            // The local module gets the granted flags, and is confirmed and moved to pending only
            // if it reads back as initialized. For example, types [Screen, Chat] with flags [3, 0]
            // and both states initialized give Screen used flags of 3 and confirm only Screen.
            localMod.setFeatureFlag(flags);
            localMod.setRunState(RunState.initialized);
            if (localMod.getRunState() == RunState.initialized) {
              subscribedModuleConfirm.add(Integer.valueOf(mt.getId()));
              localMod.setRunState(RunState.pending);
            }
          }
        }
      }
    }
    // The confirmation is sent even when its list is empty.
    RSCommand req = new RSCommand(RSCommandType.RSCmdSubscribeModulesConfirmed);
    req.setVector(RSCommandType.ModuleTypeListField.ModuleTypes, subscribedModuleConfirm, Command3.intSerializer);
    sendRsPacket(req);
  }
  
  /**
   * The confirmation carries types and states. Only started or error are passed on to local
   * modules; any other state is stored in the remote record and logged.
   */
  private void handleSubscribeModulesConfirmed(RSCommand cmd) {
    List<Integer> modules = cmd.getVector(RSCommandType.ModuleStatusField.ModuleTypes, Command3.intSerializer);
    if ((modules == null) || (modules.size() == 0)) {
      Logging.error("RSModuleManager", "hSMCR: no module types!");
      return;
    }
    
    int cnt = modules.size();
    List<Integer> modStates = cmd.getVector(RSCommandType.ModuleStatusField.ModuleStates, Command3.intSerializer);
    if ((modStates == null) || (modStates.size() != cnt)) {
      Logging.error("RSModuleManager", "hSMCR: no run states!");
      return;
    }
    for (int i = 0; i < cnt; i++) {
      ModuleType mt = ModuleType.fromId(modules.get(i));
      if ((mt == ModuleType.All) || (mt == ModuleType.Undefined))
        continue;
      RunState rs = RunState.fromId(modStates.get(i));
      ModuleInfo oMod = this.modules2.get(mt);
      if (oMod == null) {
        Logging.error("RSModuleManager", "hSMCR: remote module " + mt + " not found");
      }
      else {
        oMod.runState = rs;
        if ((rs != RunState.started) && (rs != RunState.error))
        {
          Logging.error("RSModuleManager", "hSMR: unexpected runstate " + rs + " of " + mt);
        }
        else {
          RsModule lMod = (RsModule)this.modules.get(mt);
          if (lMod == null)
            Logging.error("RSModuleManager", "hSMCR: module " + mt + " not found");
          else {
            lMod.setRunState(rs);
          }
        }
      }
    }
  }
  
  /**
   * Each listed type is marked stopped on both sides. The same command type is sent back naming
   * only those types whose local module reads back as stopped, and the reply goes out even if the
   * list is empty.
   */
  private void handleUnsubscribeModulesResponse(RSCommand cmd) {
    List<Integer> modules = cmd.getVector(RSCommandType.ModuleTypesField.ModuleTypes, Command3.intSerializer);
    if ((modules == null) || (modules.size() == 0)) {
      Logging.error("RSModuleManager", "hUMR: no module types!");
      return;
    }
    
    ArrayList<Integer> unsubscribedModules = new ArrayList(modules.size());
    for (int i = 0; i < modules.size(); i++) {
      ModuleType mt = ModuleType.fromId(modules.get(i));
      if ((mt == ModuleType.All) || (mt == ModuleType.Undefined))
        continue;
      ModuleInfo oMod = this.modules2.get(mt);
      if (oMod == null) {
        Logging.error("RSModuleManager", "hUMR: remote module " + mt + " not found");
      }
      else {
        oMod.runState = RunState.stopped;
        RsModule lMod = (RsModule)this.modules.get(mt);
        if (lMod == null) {
          Logging.error("RSModuleManager", "hUMR: module " + mt + " not found");
        } else {
          lMod.setRunState(RunState.stopped);
          if (lMod.getRunState() == RunState.stopped)
            unsubscribedModules.add(Integer.valueOf(lMod.getModuleType().getId()));
        }
      }
    }
    RSCommand cmdUnsubsResponse = new RSCommand(RSCommandType.RSCmdUnsubscribeModulesResponse);
    cmdUnsubsResponse.setVector(RSCommandType.ModuleTypesField.ModuleTypes, unsubscribedModules, Command3.intSerializer);
    sendRsPacket(cmdUnsubsResponse);
  }
}
