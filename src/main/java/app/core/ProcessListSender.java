/*
 * Flushes the process module's pending process changes as three JSON payloads. Under the module's
 * processLock it serialises the known, changed and removed pid sets, each only when non-empty,
 * then clears all three so each change is sent once. The send itself happens after the lock is
 * released.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import org.json.JSONException;
import org.json.JSONObject;

class ProcessListSender implements Runnable{
	final ProcessModule module;

	ProcessListSender(ProcessModule module) {
		this.module = module;
	}

	@Override
	public void run() {
		JSONObject started = null;
		JSONObject altered = null;
		JSONObject stopped = null;

		synchronized (module.processLock) {
			if( module.knownPids.size() > 0) {
				try {
					started = module.processCache.toJson(module.knownPids);
				} catch (JSONException e) {
					Logging.error("ModuleProcesses", "could not send started processes - internal error");
				}
			}
			if( module.changedPids.size() > 0) {
				try {
					altered = module.processCache.toJson(module.changedPids);
				} catch (JSONException e) {
					Logging.error("ModuleProcesses", "could not send altered processes - internal error");
				}
			}
			if( module.removedPids.size() > 0) {
				try {
					stopped = AppIconUtils.listToNullJson(module.removedPids);
				} catch (JSONException e) {
					Logging.error("ModuleProcesses", "could not send started processes - internal error");
				}
			}
			// Cleared even when serialisation threw, so a failed batch is dropped rather than
			// retried.
			module.knownPids.clear();
			module.changedPids.clear();
			module.removedPids.clear();
		}
		// Each argument is null when its set was empty or its conversion failed.
		module.sendProcessStateUpdate(started, altered, stopped);
	}
}
