/*
 * Reports the device's running app processes to the remote side and keeps that report current. A
 * get-processes request empties the pid-keyed cache and rebuilds it from the process and service
 * lists. It sends the result as one JSON snapshot, starts a repeating poll timer and registers
 * list listeners. Later, updateProcessList and updateServiceCounts diff each new list against the
 * cache and file pids as started (knownPids), altered (changedPids) or stopped (removedPids);
 * processLock guards the cache and these lists. Stop, icon and update-interval requests are only
 * served when their feature flag was negotiated.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.Command3.IntParam;
import app.core.Command3.StringParam;
import app.core.FeatureFlags.ProcessType;
import app.core.RSCommandType.ResultDataField;
import app.core.RSCommandType.ErrorCode;
import app.core.RSCommandType.ImageFormat;
import app.core.RSCommandType.KeyDataField;
import app.core.RSCommandType.KeyField;
import app.core.RSCommandType.KeyListField;
import app.core.RSCommandType.KeyListResultField;
import app.core.RSCommandType.ProcessChangeType;
import app.core.RSCommandType.ResultStatus;
import app.core.OutgoingStreams.OutgoingStreamType;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessModule extends RsModule
{
	private static final String LOG_TAG = "ModuleProcesses";
	
	/**
	 * Floor for any interval a client may set: the smaller of the two list sources' timing
	 * constants.
	 */
	public static final int minUpdateInterval = Math.min(ProcessListProvider.timeoutMillis, ServiceListObserver.pollIntervalMs);
	/**
	 * Own pid, so killProcesses can refuse to stop this app.
	 */
	private static final int myPid = android.os.Process.myPid();
	/**
	 * Key under which both list listeners are registered, and under which onStop removes them.
	 */
	private final int instanceHash = hashCode();
	
	/**
	 * Cached process entries keyed by pid string; the baseline each new list is diffed against.
	 */
	final NamedItemMap processCache = new NamedItemMap();
	/**
	 * Pids altered since the last report; a pid is only added here while it is not pending in
	 * knownPids.
	 */
	final List<String> changedPids = new ArrayList<String>();
	/**
	 * Pids first seen since the last report. A pid that starts and stops before it is reported
	 * just leaves this list and never reaches removedPids.
	 */
	final List<String> knownPids = new ArrayList<String>();
	/**
	 * Stopped pids that had already been reported to the client.
	 */
	final List<String> removedPids = new ArrayList<String>();
	/**
	 * Poll period handed to pollTimer.scheduleRepeating; a set-interval request replaces it,
	 * clamped to minUpdateInterval.
	 */
	private int updateInterval = 10000;
	
	Object processLock = new Object(); // sync lock for process list
	
	/**
	 * Gates the batch memory query in updateProcessList.
	 */
	private boolean memoryRequested = false;
	/**
	 * Read and written under the pollTimer lock; tells whether the repeating schedule is already
	 * running.
	 */
	private boolean pollingActive = false;
	
	private MonitorDataListener processListListener = new ProcessListListener2(this);
	private MonitorDataListener serviceListListener = new ProcessListListener(this);
	
	/**
	 * Run by pollTimer on each tick.
	 */
	private Runnable pollTask = new ProcessListSender(this);
	private final TimerHelper pollTimer = new TimerHelper(pollTask);

	
	public ProcessModule() 
	{
		super(ModuleType.Processes, 3L, defaultFields());
	}
	
	@Override
	protected boolean onStart()
	{
		// Reset on each start, so a restarted module gathers no memory and assumes no timer is
		// running until the next snapshot request.
		memoryRequested = false;
		pollingActive = false;
		return true;
	}

	@Override
	protected boolean onInitialize() 
	{
		setStreamType(OutgoingStreamType.StreamType_RS_Processes);
		return true;
	}
	
	@Override
	protected boolean onStop()
	{
		final ObserverManager man = MonitorSingleton.getInstance();
		// Drops both list listeners registered under this instance's key.
		man.removeListener(instanceHash);
		// Same lock as every reschedule, so the cancel and the flag change cannot interleave with
		// one.
		synchronized (pollTimer)
		{
			pollTimer.cancel();
			pollingActive = false;
		}
		return true;
	}

	@Override
	public boolean handleTvCommand(DecodedCommand command) 
	{
		return false;			// we don't expect any incoming tv commands
	}

	@Override
	public boolean handleRsCommand(RSCommand command) 
	{			
		// The base class gets the first pick; only commands it leaves unhandled are dispatched
		// here.
		if (super.handleRsCommand(command))
			return true;
		
		switch (command.initCommandType())
		{
			case RSCmdGetRunningProcesses:
				// beware, this is done in an worker thread!
				new WorkerThread(this).start();
				return true;
				
			case RSCmdStopProcesses:
				handleStopProcesses(command);
				return true;
				
			case RSCmdGetProcessIcon:
				handleGetProcessIcon(command);
				return true;
				
			case RSCmdSetProcessUpdateInterval:
				handleSetProcessUpdateInterval(command);
				return true;

			default:
				return false;
		}
	}



	/* compares the given process list with the cached one and records started, altered and stopped processes */
	void updateProcessList(List<ActivityManager.RunningAppProcessInfo> runningProcesses)
	{	
		// Every cache and pid-list change happens under processLock, so any reader holding the
		// lock sees a complete update.
		synchronized (processLock)
		{
			final List<String> currentPids = new ArrayList<String>(runningProcesses.size());
			final ActivityManager activityManager = (ActivityManager) TVApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			final PackageManager packageManager = TVApplication.getInstance().getPackageManager();
			PackageInfo packageInfo;
			
			for (ActivityManager.RunningAppProcessInfo info : runningProcesses)
			{
				// for each process in the system
				packageInfo = null;
				
				if (packageManager == null)
				{
					Logging.error(LOG_TAG, "could not get package manager. No process type info available");
				}
				else
				{
					// Only the first package of the process is looked up. If it is unknown,
					// packageInfo stays null, the name falls back to processName and the type is
					// left out.
					try
					{
						// get package information
						packageInfo = packageManager.getPackageInfo(info.pkgList[0], PackageManager.GET_ACTIVITIES);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						Logging.error(LOG_TAG, "error retrieving activity information. No process type info available");
					}
				}

				final String sPid = String.valueOf(info.pid);
				currentPids.add(sPid);

				// Fresh entry for this pid, sized for the active feature set; only negotiated
				// fields are put into it.
				final JsonParams process = new JsonParams(sPid, getActiveFeatures().size());
				
				if (hasFeature(FeatureFlags.MP_NAME))
				{						
					if (packageInfo != null)
					{
						String title = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
						if (title != null)
							process.put(FeatureFlags.MP_NAME, title);
						else
							process.put(FeatureFlags.MP_NAME, info.processName);
					}
					else
						process.put(FeatureFlags.MP_NAME, info.processName);
				}
				
				if(hasFeature(FeatureFlags.MP_PID))
					process.put(FeatureFlags.MP_PID, info.pid);
				
				// A package flagged FLAG_SYSTEM is reported as System, any other as Installed.
				if (hasFeature(FeatureFlags.MP_TYPE) && packageInfo != null)
				{
					// check whether process is a system apk
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					{
						process.put(FeatureFlags.MP_TYPE, ProcessType.System.getValue());
					}
					else
					{
						process.put(FeatureFlags.MP_TYPE, ProcessType.Installed.getValue());
					}
				}

				final JsonParams oldProcess = processCache.get(sPid);

				// No cached entry means the pid is new since the cache was last built.
				if (oldProcess == null)
				{
					// add process start time
					if(hasFeature(FeatureFlags.MP_STARTTIME))
					{
						// Age of the pid's /proc entry in seconds; see getProcessStartTime.
						final long startTime = getProcessStartTime(sPid);
						// 0 means the start time could not be determined
						if(startTime != 0)
							process.put(FeatureFlags.MP_STARTTIME, (Long)startTime);
					}
					
					// add new process if it is not already listed
					processCache.put(process);
					// Marks the pid as started for the next report; the check keeps it from being
					// listed twice.
					if (!knownPids.contains(sPid))
						knownPids.add(sPid);
				}
				else
				{
					// reset start time; it is excluded from the comparison below
					process.put(FeatureFlags.MP_STARTTIME, null);

					// check whether there are changes
					final HashMap<FeatureFlags, Object> valuesOld = process.getValues();
					// valuesOld holds the fresh entry and valuesLoc the cached one.
					final HashMap<FeatureFlags, Object> valuesLoc = oldProcess.getValues();

					boolean changed = false;
					
					if (!knownPids.contains(sPid)) // only compare processes that are not newly started
					{
						// Only keys of the fresh entry are compared. Fields that the cache has and
						// the fresh entry lacks, such as memory and service count, never count as
						// changes.
						for (FeatureFlags flag : valuesOld.keySet())
						{							
							final Object oldValue = valuesLoc.get(flag);
							// A field counts as changed when the cached value is missing or
							// unequal.
							if ((oldValue != null && oldValue.equals(valuesOld.get(flag))) || flag == FeatureFlags.MP_STARTTIME)
								continue;
							
							changed = true;
							break;
						}
					}
						
					if (changed)
					{
						// The fresh entry replaces the cached one. Its memory value is filled
						// again by the memory step below when that step runs, and its service
						// count waits for the next updateServiceCounts.
						processCache.put(process);
						if (!changedPids.contains(sPid) && !knownPids.contains(sPid))
							changedPids.add(sPid);
					}
				}
			}
			
			// search for stopped processes
			final Set<String> stoppedProcesses = new HashSet<String>(processCache.keys());
			// Cached pids absent from the current list are the stopped ones. A copy of the keys is
			// iterated, so the cache can be edited inside the loop.
			stoppedProcesses.removeAll(currentPids);
			for (String serialNo : stoppedProcesses)
			{
				processCache.remove(serialNo);
				
				// A pid started and stopped between reports is simply forgotten; a pid that was
				// already reported moves from changedPids to removedPids.
				if (knownPids.contains(serialNo))
					knownPids.remove(serialNo);
				else
				{
					if (changedPids.contains(serialNo))
						changedPids.remove(serialNo);
	
					removedPids.add(serialNo);
				}
			}
			
			// Memory is queried in one batch for every cached pid, including ones just added.
			if (memoryRequested && hasFeature(FeatureFlags.MP_MEMORY_USED))
			{
				if (activityManager == null)
				{
					Logging.error(LOG_TAG, "could not retrieve memory data");
				}
				else
				{
					final Object[] keys = processCache.keys().toArray();
					// The keys become int pids in the same order, so memInfo[i] pairs with
					// keyarr[i].
					final String[] keyarr = Arrays.copyOf(keys, keys.length, String[].class);
					final int[] pids = new int[keyarr.length];
					for (int i = 0; i < pids.length; i++)
						pids[i] = Integer.parseInt(keyarr[i]);
					final Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(pids);
					for (int i = 0; i < memInfo.length && i < pids.length; i++)
					{
						boolean changed = false;
						final Integer memoryUsed = (Integer) processCache.get(keyarr[i]).getValues().get(FeatureFlags.MP_MEMORY_USED); 
						final int newTotalPss = memInfo[i].getTotalPss();
						// A first or different total PSS value is stored and marks the pid altered
						// unless it is pending as started. Example: cached 5120, new 5300 gives a
						// change; equal values give none.
						if (memoryUsed == null || memoryUsed != newTotalPss)
						{
							processCache.get(keyarr[i]).put(FeatureFlags.MP_MEMORY_USED, newTotalPss);
							changed = true;
						}
						if (changed && !changedPids.contains(keyarr[i]) && !knownPids.contains(keyarr[i]))
							changedPids.add(keyarr[i]);
					}
				}
			}
		}
	}
	
	void updateServiceCounts(List<ActivityManager.RunningServiceInfo> runningServices)
	{
		// Services are counted per pid before processLock is taken, so the lock is only held while
		// the cache is updated. Example: services on pids 101, 101 and 202 give {101: 2, 202: 1}.
		final SparseIntArray pidCounts = new SparseIntArray(); 
		
		for (ActivityManager.RunningServiceInfo service : runningServices)
		{
			final int key = service.pid;
			Integer val = pidCounts.get(key);
			
			if (val == null)
				val = 0;
			
			val += 1;
			
			pidCounts.put(key, val);
		}
		
		synchronized (processLock)
		{
			for (int i = 0; i < pidCounts.size(); i++)
			{
				final int pid = pidCounts.keyAt(i);
				final String pidStr = String.valueOf(pid);
				final Integer count = pidCounts.get(pid);
				
				JsonParams oldProcess = processCache.get(String.valueOf(pid));
				
				// Counts for pids not yet cached are dropped, not kept for later.
				if (oldProcess == null)
				{
					Logging.debug(LOG_TAG,  "updateServiceCount: could not compare count. " +
							"process not listed yet");
					continue;
				}
				
				final HashMap<FeatureFlags, Object> processValues = oldProcess.getValues();
				
				final Integer oldCount = (Integer) processValues.get(FeatureFlags.MP_SERVICE_COUNT);
				
				// A first count or a changed count marks the pid as altered, once, and not while it
				// is pending as started.
				if ((oldCount == null) || (!count.equals(oldCount)))
				{
					// update count
					processValues.put(FeatureFlags.MP_SERVICE_COUNT, count);
					
					// announce change
					if (!changedPids.contains(pidStr) && !knownPids.contains(pidStr))
						changedPids.add(pidStr);
				}
			}
		}
	}

	private static ArrayList<FeatureFlags> defaultFields()
	{
		// Every field and function this module can offer; the MP_FUNC entries gate the stop, icon
		// and interval commands below.
		final ArrayList<FeatureFlags> defaultfields = new ArrayList<FeatureFlags>(10);				
		defaultfields.add(FeatureFlags.MP_NAME);
		defaultfields.add(FeatureFlags.MP_PID);
		defaultfields.add(FeatureFlags.MP_MEMORY_USED);
		defaultfields.add(FeatureFlags.MP_SERVICE_COUNT);
		defaultfields.add(FeatureFlags.MP_TYPE);
		defaultfields.add(FeatureFlags.MP_STARTTIME);

		defaultfields.add(FeatureFlags.MP_FUNC_GETICON);
		defaultfields.add(FeatureFlags.MP_FUNC_STOPPROCESSES);
		defaultfields.add(FeatureFlags.MP_FUNC_UPDATEINTERVAL);
		
		return defaultfields;
	}	
	
	/********************************************************
	 * RSCmdGetRunningProcesses
	 ********************************************************/	
	/* sends the list of running processes and initializes change listeners */
	final void sendRunningProcesses()
	{
		// Emptying the cache makes every current process count as new, so the following update
		// rebuilds the whole list.
		synchronized (processLock)
		{
			processCache.clear();
		}		
		updateProcessList((List) ProcessListProvider.queryRunningProcesses().getValue());
	
		// Set after the first update, so after onStart the initial snapshot carries no memory
		// values; later updates fill them in.
		memoryRequested = true;

		// Service counts land on the freshly cached entries before the snapshot is serialized.
		updateServiceCounts((List) ServiceListObserver.getServiceList().getValue());
		try
		{
			final JSONObject processListJson;
			synchronized (processLock)
			{
				// Serialized under the lock, so the snapshot matches a single cache state.
				processListJson = processCache.toJson();
			}
			final String processesAsString = processListJson.toString();
			sendRunningProcessesResponse(RSCommandType.ResultStatus.success, null, null, processesAsString);
		}
		catch (JSONException e)
		{
			Logging.error(LOG_TAG, "handleRSCmdGetRunningProcesses: could not parse JSON");
			// On a JSON error the failure reply carries no data; the cleanup and polling below
			// still go ahead.
			sendRunningProcessesResponse(RSCommandType.ResultStatus.failure, null, null, null);
		}	
		
		synchronized (processLock)
		{
			// The snapshot already holds every pending start, change and stop, so they are cleared
			// to keep the next update from repeating them.
			changedPids.clear();
			knownPids.clear();
			removedPids.clear();
		}
						
		synchronized (pollTimer)
		{
			// A repeated request leaves a running timer as it is instead of restarting it.
			if (!pollingActive)
			{
				pollTimer.cancel();
				pollTimer.scheduleRepeating(updateInterval);
				pollingActive = true;
			}
		}	
		
		final ObserverManager man = MonitorSingleton.getInstance();
		// The listeners are registered only after the pid lists were reset, so their updates diff
		// against the new snapshot.
		man.addMonitorWithReplay(SystemInfoType.ProcessList, instanceHash, processListListener, false);
		
		// Service list changes are only followed when service counts were negotiated.
		if (hasFeature(FeatureFlags.MP_SERVICE_COUNT))
			man.addMonitorWithReplay(SystemInfoType.ServiceList, instanceHash, serviceListListener, false);
	}
	
	private void sendRunningProcessesResponse(ResultStatus result, ErrorCode error, String desc, String processes)
	{
		// Optional fields are set only when non-null, so a null error, description or data is left
		// out of the message.
		final RSCommand processResult = new RSCommand(RSCommandType.RSCmdGetRunningProcessesResponse);
		processResult.setInt(ResultDataField.result, result.getCode());
		
		if (error != null)
			processResult.setInt(ResultDataField.resultCode, error.getCode());
		
		if (desc != null)
			processResult.setNullTerminatedString(ResultDataField.resultDescription, desc);
		
		if (processes != null)
			processResult.setString(RSCommandType.ResultDataField.data, processes);
			
		sendRsCommand(processResult, getStreamType());
	}


	
	/********************************************************
	 * RSCmdSetProcessUpdateInterval
	 ********************************************************/	
	private void handleSetProcessUpdateInterval(RSCommand command)
	{
		//only accept this command if the feature was successfully negotiated
		if (!hasFeature(FeatureFlags.MP_FUNC_UPDATEINTERVAL))
		{
			Logging.error(LOG_TAG, "handleRSCmdSetProcessUpdateInterval(): received command but feature not negotiated");
			sendSetUpdateIntervalResponse(RSCommandType.ResultStatus.failure, RSCommandType.ErrorCode.invalidParameter, "feature not negotiated", updateInterval);
			return;
		}
				
		IntParam intParam = command.getInt(RSCommandType.CycleTimeField.cycleTime);
		// A missing cycle time reads as 0, which the clamp below raises to minUpdateInterval.
		final int newInterval = (intParam.length > 0) ? intParam.value : 0;
		
		// Example: if minUpdateInterval were 5000, a request of 1000 would give 5000, while 20000
		// would stay 20000.
		updateInterval = newInterval < minUpdateInterval ? minUpdateInterval : newInterval;
		
		synchronized (pollTimer)
		{
			// A timer that is not running yet picks up the new interval when sendRunningProcesses
			// starts it.
			if (pollingActive)
			{
				pollTimer.cancel();
				pollTimer.scheduleRepeating(updateInterval);
			}
		}
		
		// The reply carries the interval actually applied, which may differ from the one asked
		// for.
		sendSetUpdateIntervalResponse(ResultStatus.success, null, null, updateInterval);
	}
	
	private void sendSetUpdateIntervalResponse(ResultStatus result, ErrorCode error, String desc, int newInterval)
	{
		final RSCommand resp = new RSCommand(RSCommandType.RSCmdSetProcessUpdateIntervalResponse);
		
		resp.setInt(ResultDataField.result, result.getCode());
		
		if (error != null)
			resp.setInt(ResultDataField.resultCode, error.getCode());
		
		if (desc != null)
			resp.setNullTerminatedString(ResultDataField.resultDescription, desc);
		
		// data is always set; on the not-negotiated path it is the unchanged current interval.
		resp.setInt(ResultDataField.data, newInterval);
		
		sendRsCommand(resp, getStreamType());
	}
	

	
	/********************************************************
	 * RSCmdStopProcesses
	 ********************************************************/
	private void handleStopProcesses(RSCommand command)
	{
		//only accept this command if the feature was successfully negotiated
		if (!hasFeature(FeatureFlags.MP_FUNC_STOPPROCESSES))
		{
			Logging.error(LOG_TAG, "handleRSCmdStopProcesses(): received command but feature not negotiated");
			sendStopProcessesResponse(ResultStatus.failure, ErrorCode.invalidParameter, "feature not negotiated", null, null);
			return;
		}

		// The uuid is echoed back in every reply sent after this check.
		final StringParam uuidParam = command.getNullTerminatedString(KeyListField.uuid);
				
		if (uuidParam.length <= 0)
		{
			Logging.error(LOG_TAG, "Parameter uuid is missing!");
			sendStopProcessesResponse(ResultStatus.failure, ErrorCode.missingParameter, null, null, null);
			return;
		}
		
		final String uuid = uuidParam.value;

		// Keys are pid strings, as in the process list sent to the client.
		final ArrayList<String> processList = command.getVector(KeyListField.keys, Command3.stringSerializer);

		// Held across the kill and the reply, since killProcesses removes stopped pids from
		// processCache.
		synchronized (processLock)
		{
			final ArrayList<String> killedProcesses = killProcesses(processList);
			
			// A key that was not numeric, was our own pid, was not running or survived the kill
			// makes the whole reply a failure with no key list. Example: three keys with one not
			// found give two killed and a failure.
			if (killedProcesses.size() != processList.size())
			{
				// some of the processes could not be stopped
				sendStopProcessesResponse(ResultStatus.failure, null, null, null, uuid);
				return;
			}
			
			sendStopProcessesResponse(ResultStatus.success, null, null, killedProcesses, uuid);
		}
	}
	
	/**
	 * Returns, as pid strings, the requested processes that were running before the kill and are
	 * gone from the running list afterwards; with no ActivityManager it returns an empty list.
	 */
	private ArrayList<String> killProcesses(List<String> processList)
	{
		final ActivityManager activityManager = (ActivityManager) TVApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		final ArrayList<String> killedProcesses = new ArrayList<String>(processList.size());
		
		if (activityManager == null)
		{
			Logging.error(LOG_TAG, "stopProcess(): could not stop processes - cant get activity manager");
			return killedProcesses;
		}
		
		final List<Integer> pids = new ArrayList<Integer>(processList.size());
		final SparseArray<String> foundProcesses = new SparseArray<String>(processList.size());
		
		for (String process : processList)
		{
			try
			{
				// Keys that are not integers are logged and skipped, and our own pid is refused;
				// neither ever reaches the kill.
				final int pid = Integer.parseInt(process);
				if (pid != myPid)
					pids.add(pid);
				else
					Logging.warning(LOG_TAG, "We don't want to kill ourselves...");
			}
			catch (NumberFormatException e)
			{
				Logging.error(LOG_TAG, "stopProcesses(): key " + process + " is no pid!");
			}
		}
		
		final List<ActivityManager.RunningAppProcessInfo> runningProcesses =  activityManager.getRunningAppProcesses();
		// Each running process is matched against the requested pids. A matched pid is removed
		// from pids, so whatever is left afterwards was not found.
		for (int i = 0; i < runningProcesses.size(); i++)
		{
			// Stops scanning once every requested pid has been found.
			if (pids.size() <= 0)
				break;
			
			final ActivityManager.RunningAppProcessInfo process = runningProcesses.get(i);
			final int pid = process.pid;
			
			for (int j = 0; j < pids.size(); j++)
			{
				final int search = pids.get(j);
				if (pid == search)
				{
					foundProcesses.put(search, process.processName);
					pids.remove(j);
					break;
				}
			}
		}
		
		if (pids.size() > 0) // some pids are invalid. We could not find all processes to stop
			Logging.warning(LOG_TAG, "stopProcesses(): could not stop all processes. Some were not found!");
		
		// Kills by the process name recorded for each matched pid.
		for (int i = 0; i < foundProcesses.size(); i++)
			activityManager.killBackgroundProcesses(foundProcesses.valueAt(i));

		// The running list is read again to see which kills took effect; a pid still present is
		// dropped from foundProcesses.
		final List<ActivityManager.RunningAppProcessInfo> allProcesses = activityManager.getRunningAppProcesses();
		
		for (ActivityManager.RunningAppProcessInfo process : allProcesses)
		{
			final int pid = process.pid;
			final Object found = foundProcesses.get(pid);
			if (found != null)
			{
				Logging.info(LOG_TAG, "stopProcess(): '" + process.processName + "' (" + pid + ") was not killed!");
				foundProcesses.remove(pid);
			}
		}
		
		// Whatever is left counts as killed: it is dropped from the cache and announced as a
		// process-stopped event.
		for (int i = 0; i < foundProcesses.size(); i++)
		{
			final String serial = String.valueOf(foundProcesses.keyAt(i));
			final String processName = foundProcesses.valueAt(i);
			
			Logging.info(LOG_TAG, "stopProcess(): killed '" + processName + "' (" + serial + ")");
			
			// Removed here directly rather than through removedPids, so the next diff finds the
			// pid neither cached nor running and records no stop for it.
			processCache.remove(serial);
			killedProcesses.add(serial);
			
			triggerInfoFormatted(InfoLevel.Info, AppResources.Strings.rs_event_process_stopped, new Object[]{processName});
		}
		
		return killedProcesses;
	}
	
	private void sendStopProcessesResponse(ResultStatus result, ErrorCode error, 
			String desc, ArrayList<String> processList, String uuid)
	{
		final RSCommand resp = new RSCommand(RSCommandType.RSCmdStopProcessesResponse);
		
		resp.setInt(KeyListResultField.result, result.getCode());
			
		if (error != null)
			resp.setInt(KeyListResultField.resultCode, error.getCode());
		
		if (desc != null)
			resp.setNullTerminatedString(KeyListResultField.resultDescription, desc);
			
		if (processList != null) 
			resp.setVector(KeyListResultField.keys, processList, Command3.stringSerializer);
			
		if (uuid != null)
			resp.setNullTerminatedString(KeyListResultField.uuid, uuid);
		
		sendRsCommand(resp, getStreamType());		
	}

		
	
	/********************************************************
	 * RSCmdGetProcessIcon
	 ********************************************************/	
	private void handleGetProcessIcon(RSCommand command)
	{
		//only accept this command if the feature was successfully negotiated
		if (!hasFeature(FeatureFlags.MP_FUNC_GETICON))
		{
			Logging.error(LOG_TAG, "handleRSCmdGetProcessIcon(): received command but feature not negotiated");
			// -1 for width and height leaves both out, since the sender only sets positive sizes.
			sendGetProcessIconResponse(ResultStatus.failure, ErrorCode.invalidParameter, "feature not negotiated", null, null, null, -1, -1);
			return;
		}
		
		final StringParam keyParam = command.getNullTerminatedString(KeyField.key);
		
		if (keyParam.length <= 0)
		{
			Logging.error(LOG_TAG, "handleRsCmdGetIcon(): key param missing");
			sendGetProcessIconResponse(ResultStatus.failure, ErrorCode.missingParameter, "missing parameter", null, null, null, -1, -1);
			return;
		}
		
		final String key = keyParam.value;

		// A key that is not numeric or names no running pid yields null and a packageNotFound
		// reply.
		final String processName = findProcessNameByPid(key);
		
		if (processName == null)
		{
			sendGetProcessIconResponse(ResultStatus.failure, ErrorCode.packageNotFound, null, key, null, null, -1, -1);
			return;
		}
		
		// The icon is looked up by process name; null here gives a fileNotFound reply.
		final AppIconUtils.IconImage image = loadProcessIcon(processName);
		
		if (image == null)
		{
			sendGetProcessIconResponse(ResultStatus.failure, ErrorCode.fileNotFound, null, key, null, null, -1, -1);
			return;
		}
		
		// A found icon is always reported as PNG together with its own width and height.
		sendGetProcessIconResponse(ResultStatus.success, null, null, key, RSCommandType.ImageFormat.png, image.data, image.width, image.height);
	}
	
	/**
	 * Returns the name of the first running process with this pid, or null when the
	 * ActivityManager is missing, the key is not an integer or no process matches.
	 */
	private String findProcessNameByPid(String key)
	{
		final ActivityManager activityManager = (ActivityManager) TVApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		
		if (activityManager == null)
		{
			Logging.error(LOG_TAG, "stopProcess(): could not stop processes - cant get activity manager");
			return null;
		}

		int pidToSearch;
		
		try
		{
			pidToSearch = Integer.parseInt(key);
		}
		catch (NumberFormatException e)
		{
			Logging.error(LOG_TAG, "NumberFormatException: key is not a valid integer: " + e.getMessage());
			return null;
		}
	
		final List<ActivityManager.RunningAppProcessInfo> runningProcesses =  activityManager.getRunningAppProcesses();
		
		for (int i = 0; i < runningProcesses.size(); i++)
		{
			final ActivityManager.RunningAppProcessInfo process = runningProcesses.get(i);
			
			if (process.pid != pidToSearch)
				continue;
			
			return process.processName;
		}
		
		return null;
	}
	
	private AppIconUtils.IconImage loadProcessIcon(String processName)
	{		
		final PackageManager packageManager = TVApplication.getInstance().getPackageManager();
		
		if (packageManager == null)
		{
			Logging.error(LOG_TAG, "handleRsCmdGetIcon(): PackageManager is null");
			return null;
		}
			
		// Requests a 36 by 36 icon; a missing package manager returns null before the lookup.
		return AppIconUtils.loadAppIcon(packageManager, processName, 36, 36);
	}
	
	private void sendGetProcessIconResponse(ResultStatus result, ErrorCode error, 
			String desc, String key, ImageFormat format, byte[] data, int width, int height)
	{			
		final RSCommand response = new RSCommand(RSCommandType.RSCmdGetProcessIconResponse);
		
		response.setInt(KeyDataField.result, result.getCode());
		
		if (error != null)
			response.setInt(KeyDataField.resultCode, error.getCode());
		
		if (desc != null)
			response.setNullTerminatedString(KeyDataField.resultDescription, desc);
		
		if (key != null)
			response.setNullTerminatedString(KeyDataField.key, key);
		
		if (format != null)
			response.setInt(KeyDataField.format, format.getCode());
		
		if (data != null)
			response.setBytes(KeyDataField.data, data);
		
		// Sizes of zero or less are omitted from the message.
		if (width > 0)
			response.setInt(KeyDataField.width, width);
		
		if (height > 0)
			response.setInt(KeyDataField.height, height);
		
		sendRsCommand(response, getStreamType());
	}

	

	/********************************************************
	 * RSCmdProcessStateUpdate
	 ********************************************************/
	void sendProcessStateUpdate(JSONObject startedProcesses, JSONObject changedProcesses,
			JSONObject stoppedProcesses)
	{
		// Nothing is sent when all three parts are null; otherwise only the non-null parts are
		// set.
		if (startedProcesses == null && changedProcesses == null && stoppedProcesses == null)
			return;
		
		final RSCommand processStateUpdate = new RSCommand(RSCommandType.RSCmdProcessStateUpdate);
		
		if (startedProcesses != null)
			processStateUpdate.setString(ProcessChangeType.startedProcesses, startedProcesses.toString());
		
		if (changedProcesses != null)
			processStateUpdate.setString(ProcessChangeType.alteredProcesses, changedProcesses.toString());
		
		if (stoppedProcesses != null)
			processStateUpdate.setString(ProcessChangeType.stoppedProcesses, stoppedProcesses.toString());
		
		sendRsCommand(processStateUpdate, getStreamType());
	}	
	

	/********************************************************
	 * Helper methods
	 ********************************************************/	
	private long getProcessStartTime(String processId)
	{
		// Yields an age rather than a timestamp: seconds since the /proc entry was last modified,
		// truncated. Example: a modification 90500 ms ago gives 90.
		final File process = new File("/proc/" + processId);
		if (process.exists())
		{
			final long creationtime = process.lastModified();
			final long currenttime = System.currentTimeMillis();
			final long delta = currenttime - creationtime;
			return delta / 1000;
		}
		else
		{
			Logging.error(LOG_TAG, "getStartTimeOfProcess(): file not found");
			// 0 tells updateProcessList that no start time is known, so it leaves the field out.
			return 0;
		}
	}
}
