/*
 * Monitor listener that passes service-list data to its process module's updateServiceCounts and
 * logs any other data type as an error, ignoring it.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.List;

class ProcessListListener implements MonitorDataListener
{
    final ProcessModule processes;
    ProcessListListener(ProcessModule module) { processes = module; }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onMonitorData(int subscriberId, SystemInfoType type, TypedValue data)
    {
        if (type != SystemInfoType.ServiceList) {
            Logging.error("ModuleProcesses", "onMonitorData(): invalid type: " + type);
            return;
        }
        
        // The value is cast unchecked to a raw List before it is handed on.
        List proclist = (List)(data.getValue());
        processes.updateServiceCounts(proclist);
    }
}
