/*
 * Base class for remote-support modules. It drives a lifecycle state machine that calls the
 * subclass hooks onInitialize, onStart and onStop and announces each successful step on the
 * EventBus. It also answers feature negotiation commands: discovery reports every provided
 * feature, and a request narrows the active features to those both asked for and provided.
 * Outgoing commands go through senders injected by setters, and info messages are published as
 * EventBus events.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class RsModule
{
  /**
   * Severity attached to info messages that showInfo publishes.
   */
  public static enum InfoLevel implements ListenerHolder.Listener {
    Info,
    MajorNews;
  }
  
  /**
   * Injected through the setters and possibly null. The send methods check for null and return
   * false instead of sending.
   */
  protected PacketListener tvCommandSender = null;
  protected RsCommandSender rsCommandSender = null;
  /**
   * Changed only through setStreamType, which also registers the new type with the SessionManager.
   */
  private OutgoingStreams.OutgoingStreamType streamType = OutgoingStreams.OutgoingStreamType.StreamType_RemoteSupport;
  private RunState runState = RunState.undefined;
  private ScreenCaptureResult moduleKind = ScreenCaptureResult.Unknown;
  private final ModuleType moduleType;
  /**
   * Fixed upper bound from the constructor. setFeatureFlag accepts new values strictly below it.
   */
  private final long maxFeatureFlag;
  private long featureFlag;
  private ArrayList<FeatureFlags> providedFeatures;
  private ArrayList<FeatureFlags> activeFeatures;
  
  public RsModule(ModuleType moduleType, long featureFlags, ArrayList<FeatureFlags> providedFeatures)
  {
    this.moduleType = moduleType;
    maxFeatureFlag = featureFlags;
    featureFlag = featureFlags;
    this.providedFeatures = providedFeatures;
    // Until a feature request arrives, the active list is the same list object as the provided
    // one. handleRequestProvidedFeatures replaces it with a new list.
    activeFeatures = providedFeatures;
  }
  
  public RsModule(ModuleType moduleType, long featureFlags)
  {
    // With an empty provided list, discovery responses carry no feature ids and any request leaves
    // no active features.
    this(moduleType, featureFlags, new ArrayList(0));
  }
  
  protected abstract boolean onStop();
  
  protected abstract boolean onStart();
  
  protected abstract boolean onInitialize();
  
  public final ModuleType getModuleType()
  {
    return moduleType;
  }
  
  public final long getMaxFeatureFlag()
  {
    return maxFeatureFlag;
  }
  
  public final long getFeatureFlag()
  {
    return featureFlag;
  }
  
  public final RunState getRunState()
  {
    return runState;
  }
  
  protected final void setModuleKind(ScreenCaptureResult moduleKind)
  {
    this.moduleKind = moduleKind;
  }
  
  public final boolean hasFeature(FeatureFlags feature)
  {
    return activeFeatures.contains(feature);
  }
  
  public final List<FeatureFlags> getActiveFeatures()
  {
    // Returns a copy, so callers cannot change the module's active list.
    return new ArrayList(activeFeatures);
  }
  
  /**
   * Applies a transition only from its allowed source states. A disallowed request is ignored
   * without a log, and the previous state is returned either way. For example, asking for started
   * while stopped leaves stopped and returns stopped. A failing hook moves the module to error.
   */
  public final RunState setRunState(RunState newState)
  {
    RunState oldState = runState;
    switch (newState)
    {
    case initialized: 
      // Re-initialization is allowed after stop or error, so a failed module can be initialized
      // again.
      if ((runState == RunState.undefined) || (runState == RunState.stopped) || (runState == RunState.error)) {
        if (onInitialize())
        {
          Logging.info("RSModule", "module initialized: " + moduleType);
          EventData data = new EventData();
          data.setEnumValue(EventKeys.EP_RS_MODULE_TYPE, moduleType);
          EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_RS_MODULE_INITIALIZED, data);
          // The event is fired before runState changes. A listener that reads getRunState
          // synchronously still sees the old state.
          runState = newState;
        }
        else
        {
          Logging.error("RSModule", "module init failed: " + moduleType);
          runState = RunState.error;
        }
      }
      break;
    case pending: 
      // Only an initialized module can become pending. No hook is called and no event is fired.
      if (runState == RunState.initialized) {
        Logging.info("RSModule", "module pending: " + moduleType);
        runState = newState;
      }
      break;
    case started: 
      // A module may start straight from initialized without passing through pending.
      if ((runState == RunState.initialized) || (runState == RunState.pending)) {
        if (onStart())
        {
          Logging.info("RSModule", "module started: " + moduleType);
          EventData data = new EventData();
          data.setEnumValue(EventKeys.EP_RS_MODULE_TYPE, moduleType);
          EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_RS_MODULE_STARTED, data);
          runState = newState;
        }
        else
        {
          Logging.error("RSModule", "module start failed: " + moduleType);
          runState = RunState.error;
        }
      }
      break;
    case stopped: 
      // Only a started module can stop. Stopping an initialized or pending module does nothing.
      if (runState == RunState.started) {
        if (onStop())
        {
          Logging.info("RSModule", "module stopped: " + moduleType);
          EventData data = new EventData();
          data.setEnumValue(EventKeys.EP_RS_MODULE_TYPE, moduleType);
          EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_RS_MODULE_STOPPED, data);
          runState = newState;
        }
        else
        {
          Logging.error("RSModule", "module stopped failed: " + moduleType);
          runState = RunState.error;
        }
      }
      break;
    case error: 
      // Error is accepted from any state, without calling a hook or firing a lifecycle event.
      Logging.error("RSModule", "setRunState: error in " + moduleType);
      runState = newState;
      break;
    default: 
      // Any other target, such as undefined, is logged and the state is left unchanged.
      Logging.error("RSModule", "setRunState: unhandled state: " + newState + " currentstate: " + runState);
    }
    return oldState;
  }
  
  // Only allowed while the module is not running; values at or above the maximum are accepted only if unchanged.
  public final boolean setFeatureFlag(long f)
  {
    // Example with maxFeatureFlag 8 and current 8: f=5 sets the flag and returns true. f=8 returns
    // true because it equals the current value. f=9 returns false without a log. f=-1 logs a
    // warning and returns false. After lowering to 5, f=8 is rejected.
    RunState state = getRunState();
    boolean result = false;
    if ((state != RunState.undefined) && (state != RunState.stopped))
    {
      Logging.error("RSModule", "setFeatureFlag: skipped - wrong runstate");
    }
    else if (f >= 0L)
    {
      if (f < maxFeatureFlag)
      {
        featureFlag = f;
        result = true;
      }
      else if (f == featureFlag)
      {
        result = true;
      }
    }
    else
    {
      Logging.warning("RSModule", "Skipping setFeatureFlag(): wrong argument");
    }
    return result;
  }
  
  public void setRsCommandSender(RsCommandSender sender)
  {
    rsCommandSender = sender;
  }
  
  public void setTvCommandSender(PacketListener listener)
  {
    tvCommandSender = listener;
  }
  
  protected void setStreamType(OutgoingStreams.OutgoingStreamType type)
  {
    // The type is registered with the SessionManager before it is stored as this module's stream
    // type.
    SessionManager.getInstance().registerOutgoingStream(type);
    streamType = type;
  }
  
  protected final OutgoingStreams.OutgoingStreamType getStreamType()
  {
    return streamType;
  }
  
  protected final boolean sendRsCommand(RSCommand cmd, OutgoingStreams.OutgoingStreamType type)
  {
    // The field is read once, so the null check and the send use the same sender even if a setter
    // runs in between.
    RsCommandSender tmpRsCommandSender = rsCommandSender;
    if (tmpRsCommandSender != null)
    {
      // Stamps the caller's command with the stream index as its inter-process source. The passed
      // object is changed.
      cmd.setInt(Command3.ParamId.InterProcessSource, type.getIndex());
      tmpRsCommandSender.sendRsCommand(cmd);
      return true;
    }
    Logging.info("RSModule", "could not send rsnr command - sender was null");
    return false;
  }
  
  protected final boolean sendTvCommand(DecodedCommand cmd)
  {
    PacketListener tmpTvCommandSender = tvCommandSender;
    if (tmpTvCommandSender != null)
    {
      tmpTvCommandSender.onPacket(cmd);
      return true;
    }
    Logging.info("RSModule", "could not send tv command - sender was null");
    return false;
  }
  
  public boolean handleTvCommand(DecodedCommand cmd)
  {
    return false;
  }
  
  public boolean handleRsCommand(RSCommand cmd)
  {
    switch (cmd.initCommandType())
    {
    case RSCmdDiscoverProvidedFeatures: 
      return handleDiscoverFeatures(cmd);
    case RSCmdRequestProvidedFeatures: 
      return handleRequestProvidedFeatures(cmd);
    }
    // Command types other than the two feature commands are reported as not handled.
    return false;
  }
  
  private final boolean handleDiscoverFeatures(RSCommand cmd)
  {
    if (!isForThisModule(cmd)) {
      return false;
    }
    // The response lists every provided feature, whatever the current active set is.
    RSCommand response = new RSCommand(RSCommandType.RSCmdDiscoverProvidedFeaturesResponse);
    response.setInt(RSCommandType.ModuleFeatureField.ModuleType, moduleType.getId());
    ArrayList<Integer> featureIds = toFeatureIds(providedFeatures);
    response.setVector(RSCommandType.ModuleFeatureField.ProvidedFeatures, featureIds, Command3.intSerializer);
    sendRsCommand(response, OutgoingStreams.OutgoingStreamType.StreamType_RemoteSupport);
    return true;
  }
  
  private final boolean handleRequestProvidedFeatures(RSCommand cmd)
  {
    if (!isForThisModule(cmd)) {
      return false;
    }
    ArrayList<Integer> providedFeatureIds = (ArrayList)cmd.getVector(RSCommandType.ModuleField.ProvidedFeatures, Command3.intSerializer);
    
    // The active set becomes the provided features whose ids were requested, in request order.
    // Requested ids that are not provided are ignored. For example, provided A(1) and B(2) with
    // request [2,3] gives active [B], and the response carries [2]. A duplicate id in the request
    // adds the feature twice.
    activeFeatures = new ArrayList(providedFeatures.size());
    for (int i = 0; i < providedFeatureIds.size(); i++)
    {
      int currId = providedFeatureIds.get(i);
      for (int j = 0; j < providedFeatures.size(); j++)
      {
        FeatureFlags flag = providedFeatures.get(j);
        if (currId == flag.getId()) {
          activeFeatures.add(flag);
        }
      }
    }
    RSCommand response = new RSCommand(RSCommandType.RSCmdRequestProvidedFeaturesResponse);
    response.setInt(RSCommandType.ModuleFeatureField.ModuleType, moduleType.getId());
    ArrayList<Integer> activeFeatureIds = toFeatureIds(activeFeatures);
    response.setVector(RSCommandType.ModuleFeatureField.ProvidedFeatures, activeFeatureIds, Command3.intSerializer);
    sendRsCommand(response, OutgoingStreams.OutgoingStreamType.StreamType_RemoteSupport);
    return true;
  }
  
  private final boolean isForThisModule(RSCommand cmd)
  {
    int typeId = ModuleType.Undefined.getId();
    Command3.IntParam param = cmd.getInt(RSCommandType.ModuleTypeField.ModuleType);
    // A command without a module type param counts as Undefined. It then matches only a module
    // whose own type is Undefined.
    if (param.length > 0) {
      typeId = param.value;
    }
    return typeId == moduleType.getId();
  }
  
  protected void triggerInfo(InfoLevel level, int nResTextId)
  {
    // The text comes from the application's string resources. Variants without an event type send
    // a null icon.
    showInfo(level, null, TVApplication.getInstance().getString(nResTextId));
  }
  
  protected void triggerInfoFormatted(InfoLevel level, int nResTextId, Object... resArgs)
  {
    showInfo(level, null, TVApplication.getInstance().getString(nResTextId, resArgs));
  }
  
  protected void triggerInfoWithIcon(InfoLevel level, SessionEvent eventType, int nResTextId)
  {
    showInfo(level, eventType, TVApplication.getInstance().getString(nResTextId));
  }
  
  protected void triggerInfoWithIconFormatted(InfoLevel level, SessionEvent eventType, int resId, String formatParam)
  {
    // The single format parameter is wrapped in an array and passed as the format arguments of the
    // resource string.
    String text = TVApplication.getInstance().getString(resId, new Object[] { formatParam });
    showInfo(level, eventType, text);
  }
  
  private void showInfo(InfoLevel level, SessionEvent eventType, String text)
  {
    EventData data = new EventData();
    data.setEnumValue(EventKeys.EP_RS_INFO_LVL, level);
    data.setString(EventKeys.EP_RS_INFO_MESSAGE, text);
    data.setEnumValue(EventKeys.EP_RS_INFO_ICON, eventType);
    Logging.info("RSModule", "triggerRSInfo: " + text);
    EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_RS_INFO_MESSAGE, data);
  }
  
  private ArrayList<Integer> toFeatureIds(ArrayList<FeatureFlags> features)
  {
    ArrayList<Integer> ids = new ArrayList(features.size());
    for (int i = 0; i < features.size(); i++) {
      // Ids keep the list order, so the responses list features in the same order as the source
      // list.
      ids.add(i, Integer.valueOf(features.get(i).getId()));
    }
    return ids;
  }
}
