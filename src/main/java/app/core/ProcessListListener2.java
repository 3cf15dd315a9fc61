/*
 * Passes process-list monitor data to the owning ProcessModule. Any other SystemInfoType is logged
 * as an error and dropped.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.List;

class ProcessListListener2 implements MonitorDataListener {
	final ProcessModule outer;
	
	ProcessListListener2(ProcessModule outer) {
		this.outer = outer;
	}

	@Override
	public void onMonitorData(int index, SystemInfoType type, TypedValue value) {
		if (type != SystemInfoType.ProcessList) {
			Logging.error("ModuleProcesses", "onMonitorData(): invalid type: " + type);
			return;
		} else {
			// The value is assumed to hold a raw List for this type.
			List list = (List)value.getValue();
			outer.updateProcessList(list);
		}
	}
}
