/*
 * Remote-support module that subscribes to system monitors for its active features and sends
 * monitor data as JSON arrays in monitor-data commands on its own stream. With buffering on, a
 * MonitorBuffer collects JSON objects and a timer task flushes them as one array at a fixed
 * interval. The lifecycle runs onInitialize (stream type and buffer creation), then onStart
 * (buffer start and monitor subscriptions under subscriberId), then onStop (listener removal and a
 * final buffer flush). A request for the last monitor data sends every latest value in one array.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitoringModule extends RsModule
{
    /**
     * The object's hashCode serves as the subscriber id, so the monitors added in onStart and the
     * listener removed in onStop share one key.
     */
    final int subscriberId = hashCode();
    MonitorBuffer buffer = null;
    final boolean useBuffer;
    private MonitorDataListener listener = new ModuleMonitoringListener(this);
    
    class MonitorBuffer
    {
        /**
         * This is the lower bound for the flush interval: a smaller value passed to the
         * constructor, such as 100 ms, is raised to 200 ms.
         */
        public final long minIntervalMs = 200L; 
        
        private final TimerTask flushTask;
        private final Timer timer;
        private final LinkedList<JSONObject> pending;
        /**
         * Starts as true so flush does nothing before start, and is set back to true after stop's
         * last flush.
         */
        private boolean paused = true;
        
        private final long intervalMs;
        
        public MonitorBuffer(long intervalMs)
        {
            if (intervalMs < minIntervalMs)
                intervalMs = minIntervalMs;

            this.intervalMs = intervalMs;
            timer = new Timer();
            pending = new LinkedList<JSONObject>();
            flushTask = new UpdateTimerTask(this, MonitoringModule.this);
        }
        
        public synchronized void start()
        {
            // The first flush runs one interval after start and then once per interval.
            timer.scheduleAtFixedRate(flushTask, intervalMs, intervalMs);
            paused = false;
        }
        
        public synchronized void stop()
        {
            flushTask.cancel();
            timer.cancel();
            timer.purge();
            
            // The flush runs while paused is still false, so data still pending at stop is sent
            // once more before the buffer goes quiet.
            flush();
            paused = true;
        }
        
        public synchronized void add(JSONObject data)
        {
            pending.offer(data);
        }
        
        /**
         * Pending data is cleared only after a successful send; after a failed send or a null
         * array it stays and is sent with the next flush.
         */
        public synchronized boolean flush()
        {
            if (pending.isEmpty() || paused)
                return false;

            boolean ret = false;
            JSONArray jArray = JsonFactory.createJsonArrayFromList(pending);
            if (jArray != null) 
            {
                if (sendMonitorData(jArray)) {
                    pending.clear();
                    ret = true;
                }
            }
            else
                Logging.warning("ModuleMonitoring", "Could not create JSON array!");

            return ret;
        }
    }

    /**
     * Instantiates a new monitoring module.
     * 
     * @param useBuffer if true, monitor data is buffered and sent in bulk at a fixed interval
     */
    public MonitoringModule(boolean useBuffer)
    {
        // Passes the Monitoring type, the value 3 and the monitor list from SingletonManager2 to
        // the base module.
        super(ModuleType.Monitoring, 3L, SingletonManager2.getInstance().getMonitors());
        this.useBuffer = useBuffer;
    }
    
    public MonitoringModule()
    {
        this(false);
    }
    
    @Override
    protected boolean onInitialize()
    {
        setStreamType(OutgoingStreams.OutgoingStreamType.StreamType_RS_Monitoring);
        if (useBuffer)
            buffer = new MonitorBuffer(500L);
        return true;
    }

    @Override
    protected boolean onStart() 
    {
        if (useBuffer)
        {
            if (buffer == null) {
                Logging.warning("ModuleMonitoring", "could not start: buffer is null");
                return false;
            }
        }

        // Each active feature's value is read as a SystemInfoType code. A failed subscription is
        // only logged and does not fail the start, but with no active features nothing is
        // subscribed and the start fails.
        List<FeatureFlags> flags = getActiveFeatures();
        if ((flags != null) && (flags.size() > 0)) {
            if (useBuffer)
                buffer.start();
            SingletonManager2 monitors = SingletonManager2.getInstance();
            
            for (int i=0; i<flags.size(); i++)
            {
                int type = flags.get(i).getValue();
                if (!monitors.addMonitor(SystemInfoType.fromValue(type), subscriberId, listener))
                    Logging.error("ModuleMonitoring", "Could not subscribe to monitor " + type);
            }
            
            return true;
        }
        
        Logging.error("ModuleMonitoring", "could not subscribe monitors - no monitors selected");
        return false;
    }

    @Override
    protected boolean onStop() 
    {
        SingletonManager2 monitors = SingletonManager2.getInstance();
        // Monitors are unsubscribed by subscriberId whether or not buffering is on.
        monitors.removeListener(subscriberId);
        
        if (useBuffer) 
        {
            if (buffer == null) {
                Logging.warning("ModuleMonitoring", "could not stop: buffer is null");
                return false;
            }
            buffer.stop();
        }
        return true;
    }
    
    @Override
    public boolean handleTvCommand(DecodedCommand cmd)
    {
        return super.handleTvCommand(cmd);
    }
    
    @Override
    public boolean handleRsCommand(RSCommand rsCmd)
    {
        // The base class sees the command first, and only a command it leaves unhandled reaches
        // the last-data request.
        if (super.handleRsCommand(rsCmd))
            return true;

        switch (rsCmd.initCommandType())
        {
        case RSCmdRequestAllLastMonitorData:
            sendAllLastMonitorData();
            return true;
        }

        return false;
    }
    
    private void sendAllLastMonitorData()
    {
        SingletonManager2 monitors = SingletonManager2.getInstance();
        Map<SystemInfoType, TypedValue> lastData = monitors.getLastData();
        List<JSONObject> jsonList = new LinkedList<JSONObject>();
        
        // Entries whose JSON conversion fails are skipped with a warning, so the array can hold
        // fewer entries than lastData.
        for (SystemInfoType key : lastData.keySet()) {
            JSONObject jobj = JsonFactory.createJsonData(key, lastData.get(key));
            if (jobj != null)
                jsonList.add(jobj);
            else
                Logging.warning("ModuleMonitoring", "Could not create JSONObject!");
        }

        JSONArray jArray = JsonFactory.createJsonArrayFromList(jsonList);
        if (jArray != null) {
            sendMonitorData(jArray);
        }
        else
            Logging.warning("ModuleMonitoring", "Could not create JSON array!");
    }
    
    boolean sendMonitorData(JSONArray jArray)
    {
        if (jArray == null) 
            return false;

        RSCommand cmd = new RSCommand(RSCommandType.RSCmdMonitorData);
        cmd.setString(RSCommandType.DataOnlyField.data, jArray.toString());

        // The send result for the module's stream type is returned, and MonitorBuffer uses it to
        // decide whether to clear its pending data.
        return sendRsCommand(cmd, getStreamType());
    }
}
