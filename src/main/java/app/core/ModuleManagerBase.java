package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps one module per ModuleType and pushes the current session info and RS sender into every
 * registered module.
 */
abstract class ModuleManagerBase {
	private PacketListener sessionInfo = null;
	private RsCommandSender rsSender = null;
	private LifecycleAware licenseHolder = null;
	
	/** the modules themselves */
	protected final Map<ModuleType, RsModule> modules = new EnumMap<ModuleType, RsModule>(ModuleType.class);
	
	/**
	 * Constructor.
	 */
	ModuleManagerBase() {
		Logging.info("RSModuleManager", "startup");
	}
	
	/**
	 * Destroys this module.
	 */
	protected final void destroyModules() {
		Logging.info("RSModuleManager", "destroy");
		// The subclass hook runs first, while modules are still registered and connected.
		onDestroy();
		
		// stop and clear all modules
		stopStartedModules();
		setSessionInfo(null);
		setRsSender(null);
		setLicenseHolder(null);
		
		clearModules();
	}
	
	/**
	 * Internal callback taking care of potential module cleanup issues.
	 * <p>Default implementation is a no-op.</p>
	 */
	protected void onDestroy() {
		// default implementation: do nothing
	}
	
	/**
	 * Registers a specific module instance for the specified module type.
	 * <p>Note that only one module can be registered for a specific type at a time.</p>
	 * @param module the module instance
	 */
	protected final void registerModule(RsModule module) {
		// Registering a type that is already present replaces the earlier module.
		modules.put(module.getModuleType(), module);
	}
	
	/**
	 * Returns if a specific type of module is licensed, or not.
	 * @return <code>true</code> if the module is licensed, <code>false</code> otherwise
	 */
	protected final boolean isModuleLicensed(ModuleType moduleId) {
		// Ids of zero or below count as invalid and are never licensed.
		if (moduleId.getId() <= 0) {
			Logging.error("RSModuleManager", "isModuleLicensed: no valid ModuleType! " + moduleId);
			return false;
		}
		int moduleLicenseFlags = moduleId.getFlags();
		if (moduleLicenseFlags < 0) {
			return true; // module always enabled
		}
		int licenseFlags = getLicenseFlags();
		// Any shared bit is enough. For example, license flags 0x6 and module flags 0x2 give true.
		boolean isLicensed = (licenseFlags & moduleLicenseFlags) != 0;
		return isLicensed;
	}
	
    /**
     * Returns if a specific type of screen grabbing is licensed, or not.
     * 
     * @return
     *    <code>true</code> if the module is licensed, <code>false</code> otherwise
     */
    protected final boolean isScreenGrabLicensed(ScreenModule module) {
        if (module != null)
        {
            long versionFlags = module.getLicenseVersion();
            int licenseFlags  = getLicenseFlags();
            // Granted when either license bit is paired with its matching version bit.
            if ((licenseFlags & 0x100) == 0x100 &&
                (versionFlags & 0x00000001L)         == 0x00000001L) {
                return true;
            }
            if ((licenseFlags & 0x80000) == 0x80000 &&
                           (versionFlags & 0x00000002L)  == 0x00000002L) {
                return true;
            }
        }
        Logging.info("RSModuleManager", "screen grabbing not licensed");
        return false;
	}

	/**
	 * Returns the current license flags.
	 * @return the license flags
	 */
	protected abstract int getLicenseFlags();

	public final void setSessionInfo(PacketListener sessionInfo) {
		this.sessionInfo = sessionInfo;

		// set new info
		for (RsModule module : modules.values()) {
			// This also pushes null to every module when called with null.
			module.setTvCommandSender(sessionInfo);
		}
	}
	
	public final void setRsSender(RsCommandSender rsSender) {
		this.rsSender = rsSender;
		
		// set new sender
		for (RsModule module : modules.values()) {
			module.setRsCommandSender(rsSender);
		}
	}
	
	public final void setLicenseHolder(LifecycleAware licenseHolder) {
		this.licenseHolder = licenseHolder;
	}
	
	/**
	 * Dispatches a command to the registered modules.
	 * @param cmd the command
	 * @return <code>true</code> if the command was accepted by at least one module, <code>false</code> otherwise
	 */
	public boolean dispatchToModules(DecodedCommand cmd) {
		boolean rc = false;
		// Every started module gets the command. A true result does not stop the others from
		// receiving it.
		for (RsModule module: modules.values()) {
			if (module.getRunState() == RunState.started) {
				if (module.handleTvCommand(cmd)) {
					rc = true;
				}
			}
		}
		return rc;
	}
	
	/**
	 * Returns a module.
	 * @param type the type of module
	 * @return the module (may be null)
	 */
	public final RsModule getModule(ModuleType type) {
		return modules.get(type);
	}
	
	/**
	 * Returns all modules except the All module.
	 * @return all modules except the All module
	 */
	public final List<RsModule> getModules() {
		final List<RsModule> list = new LinkedList<RsModule>();
		for (Map.Entry<ModuleType, RsModule> e : modules.entrySet()) {
			// Every module except the one registered under All is copied into a new list on each
			// call.
			if (e.getKey() != ModuleType.All) {
				list.add(e.getValue());
			}
		}
		return list;
	}
	
	/**
	 * Stops all modules in state <code>started</code>.
	 * @return <code>true</code> if at least one module was stopped
	 */
	protected final synchronized boolean stopStartedModules() {
		// Returns false when no module was running.
		boolean stopAll = false;
		for (RsModule module : modules.values()) {
			if (module.getRunState() == RunState.started) {
				stopAll = true;
				module.setRunState(RunState.stopped);
			}
		}
		return stopAll;
	}

	/**
	 * Clears all modules. 
	 */
	protected final synchronized void clearModules() {
		modules.clear();
	}
	
	/**
	 * Returns the license type. 
	 * @return the license type
	 */
	protected final LifecycleAware.SessionState getLicenseType() {
	    // The field is read once into a local, so a concurrent clear cannot take effect between
	    // the null check and the use.
	    LifecycleAware holder = licenseHolder;
	    // With no holder, the result is undefined rather than null.
	    LifecycleAware.SessionState license = LifecycleAware.SessionState.undefined;
	    if (holder != null) {
	    	license = holder.getState();
	    } 
	    return license;
	}

	/**
	 * Sends a RS command to the client.
	 * @param cmd the command
	 */   
	protected final void sendRsPacket(RSCommand cmd) {
		// The field is copied into a local for the same reason as above. Without a sender, the
		// packet is logged and dropped.
		RsCommandSender sender = rsSender;
		if (sender != null) {
			sender.sendRsCommand(cmd);
		}
		else {
			Logging.error("RSModuleManager", "rssender is null");
		}
	}
	/**
	 * Sends a RS command to the client that stays pending until the client's response.
	 * 
	 * @param cmd
	 *      Command to send to the client
	 */    
	protected final void sendRsResponse(RSCommand cmd) {
		RsCommandSender sender = rsSender;
		if (sender != null) {
			sender.sendRsCommandQueued(cmd);
		}
		else {
			Logging.error("RSModuleManager", "rssender is null");
		}
	}
}
