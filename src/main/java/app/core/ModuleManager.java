/*
 * Lazily created singleton that registers remote-support modules and routes module-protocol
 * commands to them. The constructor registers chat, clipboard, monitoring, nudge and open-URI
 * handlers unconditionally, and the others only when licensed; the screen module also needs a
 * usable grabbing method. handleCommand answers discover, subscribe, confirm, unsubscribe and
 * feature requests itself and offers any other command to started modules in turn. A module is
 * initialized with its granted flags on subscribe, started on subscribe-confirmed and stopped on
 * unsubscribe, and a teardown state stops whatever is started. destroy tears down the modules and
 * drops the instance, so the next getInstance builds a new one.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ModuleManager extends ModuleManagerBase
{
    private static ModuleManager instance = null;
    
    public static final ModuleManager getInstance()
    {
        // Modules are registered in the constructor, so the license state at the moment of
        // creation decides which modules this instance holds.
        if (instance==null)
            instance = new ModuleManager();
        return instance;
    }
    
    public static final void destroy()
    {
        if (instance!=null) {
            // Modules are destroyed before the reference is cleared, and a second destroy call
            // finds null and does nothing.
            instance.destroyModules();
            instance = null;
        }
    }
    
    @Override protected void onDestroy() {}

    @Override
    protected int getLicenseFlags()
    {
        // Supplies LicenseManager's extra-feature bits as this manager's license flags.
        return LicenseManager.getInstance().getExtraFeatures();
    }
    
    private ModuleManager()
    {
        ScreenModule screen = new ScreenModule();
        // The screen module is registered only when a grabbing method exists and screen grabbing
        // is licensed; without a method, only an info line is logged.
        if (screen.ensureMethod()) 
        {
            if (isScreenGrabLicensed(screen))
                registerModule(screen);
        }
        else
            Logging.info("RSModuleManager", "no grabbing method available");
        
        if (isModuleLicensed(ModuleType.Filetransfer))
            registerModule(new FileTransferModule());

        registerModule(new ChatModule());
        registerModule(new ClipboardModule());
        registerModule(new MonitoringModule());
        
        registerModule(new NudgeCommand());
        registerModule(new OpenUriCommand());
        
        if (isModuleLicensed(ModuleType.Apps))
            registerModule(new AppsModule());

        if (isModuleLicensed(ModuleType.Processes))
            registerModule(new ProcessModule());
        
        if (isModuleLicensed(ModuleType.WifiConfiguration))
            registerModule(new WifiConfigurationModule());

        if (isModuleLicensed(ModuleType.SystemLogs))
            registerModule(new SystemLogsModule());
        
        if (isModuleLicensed(ModuleType.Screenshot))
            registerModule(new ScreenshotModule());
    }
    
    public void onStateChanged(LifecycleAware.SessionState state)
    {
        // Only teardown has an effect, stopping the started modules; the other known states are
        // ignored, and an unknown one trips the assertion when assertions are enabled.
        switch (state)
        {
        case setup:
        case run:
        case teardownpending:
        case ended:
            break;
            
        case teardown:
            stopStartedModules();
            break;
            
        default:
            assert (false): "Unknown state " + state;
        }
    }

    public boolean handleCommand(RSCommand cmd)
    {
        // The six management command types are handled here and reported as handled. Any other
        // command is offered to started modules in map order, and the first that accepts it ends
        // the search; false means no module took it.
        switch(cmd.initCommandType())
        {
        case RSCmdDiscoverModules:
            handleDiscoverCommand(cmd);
            return true;
            
        case RSCmdSubscribeModules:
            handleSubscribeCommand(cmd);
            return true;
            
        case RSCmdSubscribeModulesConfirmed:
            handleSubscribeConfirmed(cmd);
            return true;
            
        case RSCmdUnsubscribeModules:
            handleUnsubscribeCommand(cmd);
            return true;

        case RSCmdDiscoverProvidedFeatures:
            handleDiscoverFeatures(cmd);
            return true;

        case RSCmdRequestProvidedFeatures:
            handleRequestProvidedFeatures(cmd);
            return true;
            
        default:
        {
            for (RsModule m : modules.values())
            {
                if (m.getRunState()==RunState.started && m.handleRsCommand(cmd))
                    return true;
            }
        }
        }
        return false;
    }
    
    private void handleDiscoverCommand(RSCommand cmd)
    {
        ArrayList<Integer> typeList = (ArrayList<Integer>)cmd.getVector(
                RSCommandType.SingleModuleTypeField.ModuleType, Command3.intSerializer);
        // A null or empty type list gets no response at all, only an error log.
        if (typeList!=null && !typeList.isEmpty()) {
            
            List<ModuleType> requestedTypes = new LinkedList<ModuleType>();
            
            // A single All id expands to every registered module. A single other id, and each id
            // of a longer list, is kept only if that module is registered; for example [1, 3]
            // yields Screen and Chat when both are registered.
            if (typeList.size()==1) {
                ModuleType in = ModuleType.fromId(typeList.get(0));
                if (in==ModuleType.All)
                    requestedTypes.addAll(modules.keySet());
                else if (modules.containsKey(in))
                    requestedTypes.add(in);
            }
            else {
                for (Integer i : typeList) {
                    ModuleType t = ModuleType.fromId(i);
                    if (modules.containsKey(t))
                        requestedTypes.add(t);
                }
            }
            
            ArrayList<Long> featureFlags = new ArrayList<Long>();
            ArrayList<Integer> moduleTypes = new ArrayList<Integer>();

            RsModule m=null;
            for (ModuleType t : requestedTypes) {
                m = modules.get(t);
                // Each reply index pairs a module's type id with its maximum feature flag.
                featureFlags.add(m.getMaxFeatureFlag());
                moduleTypes.add(m.getModuleType().getId());
            }
            
            // When nothing matched, the reply still goes out with one Undefined entry and flag 0,
            // so a non-empty request is not left unanswered.
            if (moduleTypes.isEmpty())
            {
                Logging.warning("RSModuleManager", "handleDiscoverCommand: not matching modules found");
                moduleTypes.add(ModuleType.Undefined.getId());
                featureFlags.add(0L);
            }
            
            RSCommand response = new RSCommand(RSCommandType.RSCmdDiscoverModulesResponse);
            response.setVector(
                    RSCommandType.ModuleFeatureListField.ModuleTypes, moduleTypes, Command3.intSerializer);
            response.setVector(
                    RSCommandType.ModuleFeatureListField.ModuleFeatureFlags, featureFlags, Command3.longSerializer);
            
            sendRsPacket(response);
        }
        else
            Logging.error("RSModuleManager", "handleDiscoverCommand: wrong content");
    }

    private boolean handleSubscribeCommand(RSCommand cmd)
    {
        boolean found = false;
        
        ArrayList<Integer> typeList = (ArrayList<Integer>)cmd.getVector(
                RSCommandType.ModuleFlagsField.ModuleTypes, Command3.intSerializer);
        ArrayList<Long> flagsList = (ArrayList<Long>)cmd.getVector(
                RSCommandType.ModuleFlagsField.ModuleFeatureFlags, Command3.longSerializer);
        
        ArrayList<Integer> moduleTypeList = new ArrayList<Integer>();
        ArrayList<Long> moduleFlagsList = new ArrayList<Long>();
        ArrayList<Integer> moduleStateList = new ArrayList<Integer>();
        
        // Types and flags are paired by index, so a missing list or mismatched lengths end the
        // handler with false and no response.
        if (typeList==null || flagsList==null || typeList.size() != flagsList.size())
            return false;

        // A single All entry is rewritten in place into one entry per registered module, each
        // carrying the same requested flags, so the loop below treats it like an explicit list.
        boolean subscribeAll = typeList.size() == 1 
                && ModuleType.fromId(typeList.get(0)) == ModuleType.All;
        if (subscribeAll)
        {
            List<RsModule> ml = getModules();
            long flags = flagsList.get(0);
            typeList.clear();
            flagsList.clear();
            for (RsModule m : ml) {
                typeList.add(m.getModuleType().getId());
                flagsList.add(flags);
            }
        }
        
        for (int i=0; i<typeList.size(); i++) 
        {
            ModuleType mtype;
            RsModule module;
            
            mtype = ModuleType.fromId(typeList.get(i));
            if (mtype != ModuleType.Undefined) 
            {
                module = getModule(mtype);
                if (module != null) 
                {
                    long allowed = module.getMaxFeatureFlag();
                    long onRequest = flagsList.get(i);
                    // Granted features are what the module allows ANDed with what was asked:
                    // allowed 3 and requested 6 give 2, while requested 4 gives 0 and the module
                    // is skipped with a warning.
                    long enabled = allowed & onRequest;
                    
                    if (enabled != 0) {
                        module.setFeatureFlag(enabled);
                        // setRunState returns the previous state, and comparing it with the state
                        // read back shows whether the move to initialized took effect.
                        RunState prev = module.setRunState(RunState.initialized);
                        RunState cur = module.getRunState();
                        
                        // a module in error state may be re-initialized even if its state did not change
                        if ((prev==RunState.undefined || prev==RunState.stopped || prev==RunState.error)
                                && (prev!=cur || prev==RunState.error))
                        {
                            // Each reported entry gives the module's type, its granted flags and
                            // the state code it reached; a module that was already initialized or
                            // started is logged as a failure and left out.
                            found = true;
                            moduleTypeList.add(module.getModuleType().getId());
                            moduleFlagsList.add(enabled);
                            moduleStateList.add(cur.getCode());
                        }
                        else
                            Logging.error("RSModuleManager", "init module failed: "+module.getModuleType()+" - "+prev);
                    }
                    else
                        Logging.warning("RSModuleManager", "handleSubscribeCommand: skipping module: "+allowed+" "+onRequest);
                }
                else
                    Logging.error("RSModuleManager", "handleSubscribeCommand: module not found: "+mtype);
            }
            else 
                Logging.error("RSModuleManager", "handleSubscribeCommand: unknown module type received: "+typeList.get(i));
        }
        
        // As in discovery, an empty result is answered with one Undefined entry, flag 0 and state
        // 0.
        if (moduleTypeList.isEmpty())
        {
            Logging.warning("RSModuleManager", "handleSubscribeCommand: could not find matching modules");
            moduleTypeList.add(ModuleType.Undefined.getId());
            moduleFlagsList.add(0L);
            moduleStateList.add(0);
        }
        
        RSCommand response = new RSCommand(RSCommandType.RSCmdSubscribeModulesResponse);
        response.setVector (
                RSCommandType.ModuleRunField.ModuleTypes, moduleTypeList, Command3.intSerializer);
        response.setVector(
                RSCommandType.ModuleRunField.ModuleFeatureFlags, moduleFlagsList, Command3.longSerializer);
        response.setVector(
                RSCommandType.ModuleRunField.ModuleRunStates, moduleStateList, Command3.intSerializer);
        // This reply goes out through sendRsResponse, while the other handlers here use
        // sendRsPacket.
        sendRsResponse(response);
        
        // The result tells whether any module was initialized; handleCommand does not use it.
        return found;
    }
    
    private boolean handleSubscribeConfirmed(RSCommand cmd)
    {
        boolean found = false;
        boolean waitForDialog = false;
        
        ArrayList<Integer> typeList = (ArrayList<Integer>)cmd.getVector(
                RSCommandType.ModuleTypeListField.ModuleTypes, Command3.intSerializer);
        ArrayList<Integer> typesResponse = new ArrayList<Integer>();
        ArrayList<Integer> stateResponse = new ArrayList<Integer>();
        
        if (typeList!=null) 
        {
            for (int i=0; i<typeList.size(); i++) 
            {
                ModuleType mtype = ModuleType.fromId(typeList.get(i));
                
                if (mtype != ModuleType.Undefined) 
                {
                    RsModule module = getModule(mtype);
                    
                    if (module != null) 
                    {
                        // Modules are started only when getLicenseType returns the run state;
                        // otherwise they still count as found but stay unstarted and unreported.
                        if (getLicenseType()==LifecycleAware.SessionState.run)
                        {
                            // A screen module is not started here: an event asks for confirmation
                            // instead, and the module is left out of this reply.
                            if (module instanceof ScreenModule) {
                                waitForDialog = true;
                                EventBus.getInstance().fire(EventBus.EventType.EVENT_RS_SCREENGRABBING_NEEDS_CONFIRMATION);
                            }
                            else {
                                module.setRunState(RunState.started);
                                typesResponse.add(module.getModuleType().getId());
                                stateResponse.add(module.getRunState().getCode());
                            }
                        }
                        
                        found = true;
                    }
                    else
                        Logging.error("RSModuleManager", "handleSubscribeCommand: module not found: " + mtype);
                }
                else
                    Logging.error("RSModuleManager", "handleSubscribeCommand: unknown module type received: " + typeList.get(i));
            }
        }

        // The reply is held back only when a screen module awaits confirmation and nothing else
        // was started; other started modules are reported at once, without the screen entry, and
        // an empty or null request gets an empty reply.
        if (waitForDialog && typesResponse.size()==0 && stateResponse.size()==0)
            Logging.debug("RSModuleManager", "wait for dialog result");
        else {
            RSCommand response = new RSCommand(RSCommandType.RSCmdSubscribeModulesConfirmedResponse);
            response.setVector(
                    RSCommandType.ModuleStatusField.ModuleTypes, typesResponse, Command3.intSerializer);
            response.setVector(
                    RSCommandType.ModuleStatusField.ModuleStates, stateResponse, Command3.intSerializer);
            sendRsPacket(response);
        }

        return found;
    }

    private boolean handleUnsubscribeCommand(RSCommand cmd)
    {
        boolean found = false;
        
        ArrayList<Integer> typeList = (ArrayList<Integer>)cmd.getVector(
                RSCommandType.ModuleTypesOnlyField.ModuleTypes, Command3.intSerializer);
        ArrayList<Integer> typesResponse = new ArrayList<Integer>();
        
        if (typeList!=null) 
        {
            for (int i=0; i<typeList.size(); i++) 
            {
                ModuleType mtype = ModuleType.fromId(typeList.get(i));
                
                if (mtype != ModuleType.Undefined) 
                {
                    RsModule module = getModule(mtype);
                    
                    if (module != null) 
                    {
                        // Each found module is set to stopped whatever its current state, and the
                        // id echoed back is the one received.
                        module.setRunState(RunState.stopped);
                        typesResponse.add(typeList.get(i));
                        found = true;
                    }
                    else
                        Logging.error("RSModuleManager", "handleUnsubscribeCommand: module not found: " + mtype);
                }
                else
                    Logging.error("RSModuleManager", "handleUnsubscribeCommand: unknown module type received: " + typeList.get(i));
            }
        }

        // An empty result becomes a single Undefined entry, so the peer still gets a reply.
        if (typesResponse.isEmpty())
        {
            Logging.warning("RSModuleManager", "handleUnsubscribeCommand: could not find matching modules");
            typesResponse.add(ModuleType.Undefined.getId());
        }

        RSCommand response = new RSCommand(RSCommandType.RSCmdUnsubscribeModulesResponse);
        response.setVector(
                RSCommandType.ModuleTypesField.ModuleTypes, typesResponse, Command3.intSerializer);
        sendRsPacket(response);
        
        return found;
    }

    private void handleDiscoverFeatures(RSCommand cmd)
    {
        // The request goes only to modules whose feature flags include the value 2, in map order,
        // and stops at the first module that handles it.
        for (RsModule m : modules.values())
        {
            if ((m.getFeatureFlag() & 2L) == 2L) {
                if (m.handleRsCommand(cmd))
                    break;
            }
        }
    }
    
    private void handleRequestProvidedFeatures(RSCommand cmd)
    {
        // Uses the same routing as handleDiscoverFeatures, applied to the provided-features
        // request.
        for (RsModule m : modules.values())
        {
            if ((m.getFeatureFlag() & 2L) == 2L) {
                if (m.handleRsCommand(cmd))
                    break;
            }
        }
    }
}
