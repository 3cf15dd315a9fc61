/*
 * Turns monitor samples into JSON for one subscriber. Samples are either appended to the
 * monitoring module's buffer or sent at once as a one-element JSON array. A failure to build the
 * object or the array is logged as a warning.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

class ModuleMonitoringListener
  implements MonitorDataListener
{
  final MonitoringModule monitor;
  
  ModuleMonitoringListener(MonitoringModule monitor)
  {
    this.monitor = monitor;
  }
  
  @Override
  public void onMonitorData(int subscriberId, SystemInfoType type, TypedValue value)
  {
    // Samples meant for other subscriber IDs are dropped.
    if (subscriberId != this.monitor.subscriberId) {
      return;
    }
    JSONObject localJSONObject = JsonFactory.createJsonData(type, value);
    if (localJSONObject != null)
    {
      // In buffered mode the object is only queued and nothing is sent here.
      if (this.monitor.useBuffer)
      {
        this.monitor.buffer.add(localJSONObject);
      }
      else
      {
        // Unbuffered samples go out one per array, so one sample means one send.
        JSONArray localJSONArray = JsonFactory.createJsonArray(new JSONObject[] { localJSONObject });
        if (localJSONArray != null) {
          this.monitor.sendMonitorData(localJSONArray);
        } else {
          Logging.warning("ModuleMonitoring", "Could not create JSON array!");
        }
      }
    }
    else
    {
      Logging.warning("ModuleMonitoring", "Could not create JSON object!");
    }
  }
}
