package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class that manages monitor observers.
 *
 */
public abstract class ObserverManager {
    /**
     * Maps a monitor type to its listeners keyed by native id. The inner maps are concurrent, so
     * publish can iterate them outside the lock on listeners.
     */
    private final Map<SystemInfoType, Map<Integer, MonitorDataListener>> listeners;
    private final boolean cacheLastData;
    private final Map<SystemInfoType, TypedValue> lastData;

    /**
     * Forwards received data to the observer manager.
     */
    private static class RouterAuthListener implements AuthCallback {
        private final ObserverManager observerMgr;

        public RouterAuthListener(ObserverManager observerMgr) {
            this.observerMgr = observerMgr;
        }

        @Override
        public void onAuthResponse(SystemInfoType systemInfoType, TypedValue systemInfo) {
            observerMgr.publish(systemInfoType, systemInfo);
        }
    }

    /**
     * One callback for every flow controller this manager creates. It routes their data into
     * publish.
     */
    private final AuthCallback monitorProvider = new RouterAuthListener(this);

    /**
     * Protected Constructor. Reserved for derived classes. If cacheLastData is
     * set to true the last data that was received is remembered and forwarded
     * to all monitor observers registered after the event was received.
     *
     * @param cacheLastData true to remember the last data, false for local observers.
     */
    protected ObserverManager(boolean cacheLastData) {
        this.cacheLastData = cacheLastData;
        // lastData is null when caching is off, so every access is guarded by cacheLastData.
        this.lastData = (cacheLastData) ? new EnumMap<SystemInfoType, TypedValue>(SystemInfoType.class) : null;
        this.listeners = new EnumMap<SystemInfoType, Map<Integer, MonitorDataListener>>(SystemInfoType.class);
    }

    /**
     * Resets the monitor manager and drops all listeners and remembered data.
     */
    protected synchronized void reset() {
        // The monitor manager is reset first; listeners and cached data are cleared afterwards.
        getMonitorManager().reset();

        synchronized (listeners) {
            listeners.clear();
        }

        if (cacheLastData) {
            synchronized (lastData) {
                lastData.clear();
            }
        }
    }

    /**
     * Method to register a monitor observer
     *
     * @param monitorType    The monitor to be initialized.
     * @param nativeListener The native listener to be used.
     * @return True if the monitor was started, false otherwise.
     */
    public boolean addMonitor(SystemInfoType monitorType, int nativeListener, MonitorDataListener java_listener) {
        return addMonitorWithReplay(monitorType, nativeListener, java_listener, true);
    }

    public boolean addMonitorWithReplay(SystemInfoType monitorType, int nativeListener, MonitorDataListener java_listener, boolean replayLastFrame) {
        if (monitorType == null || java_listener == null) {
            return false;
        }
        // current Manager
        Controller manager = getMonitorManager();
        if (!manager.isSupported(monitorType)) {
            Logging.warning("ObserverManager", "monitor type not supported!");
            return false;
        }

        // reference to acquirer
        AbstractFlowController acquirer = manager.getFlowController(monitorType);

        // An existing flow controller for the type is reused. Otherwise one is created with this
        // manager's callback, and a failed creation returns false.
        if (acquirer == null) {
            acquirer = manager.createFlowController(monitorType, monitorProvider);
            if (acquirer == null) {
                return false;
            }
        }
        boolean result;
        synchronized (listeners) {
            result = acquirer.canHandle(monitorType);
            if (result) {
                // get Map of all listeners which want the specific monitor type data
                Map<Integer, MonitorDataListener> listeners_to_monitor = listeners.get(monitorType);
                // does somebody else wants the data ??
                boolean first_listener = (listeners_to_monitor == null);
                if (first_listener) {
                    listeners_to_monitor = new ConcurrentHashMap<Integer, MonitorDataListener>(1, 0.75F, 2);
                }
                // Registering the same native id again replaces the earlier listener for that
                // type.
                listeners_to_monitor.put(nativeListener, java_listener);
                listeners.put(monitorType, listeners_to_monitor);
            }
        }
        // The replay runs on the caller's thread outside any lock. It only fires if data for the
        // type arrived after the last removal or reset.
        if (cacheLastData && result && replayLastFrame) {
            // we send the most recent value of the type to new listeners
            TypedValue lastValue;
            synchronized (lastData) {
                lastValue = lastData.get(monitorType);
            }
            if (lastValue != null) {
                // The replayed value is the cached object itself, not a copy.
                java_listener.onMonitorData(nativeListener, monitorType, lastValue);
            }
        }
        return result;
    }

    /**
     * Method to remove a monitor observer. Stops the monitor as well if there is no other observer is attached to it.
     *
     * @param monitor_type    The monitor to be stopped.
     * @param nativeListeners The native listener to be stopped.
     */
    public void removeMonitor(SystemInfoType monitor_type, int nativeListeners) {
        // sanity check
        if (monitor_type == null) {
            return;
        }
        // current Manager
        Controller manager = getMonitorManager();
        AbstractFlowController acquirer = manager.getFlowController(monitor_type);

        // Without a controller or a set flag for the type there is nothing to stop.
        if (acquirer == null || !acquirer.hasFlag(monitor_type)) {
            return;
        }

        // The flag is also reduced when the id was never registered but the type has no listeners
        // left.
        Map<Integer, MonitorDataListener> listeners_to_monitor;
        synchronized (listeners) {
            //get the listeners to this monitor type
            listeners_to_monitor = listeners.get(monitor_type);
            //remove the monitor given with nativeListenerId and check what happened
            if (listeners_to_monitor != null && listeners_to_monitor.remove(nativeListeners) != null) {
                //if there was something to remove, write listeners_to_monitor back into listeners
                listeners.put(monitor_type, listeners_to_monitor);
            }
        }
        //if listeners_to_monitor is null or empty, i.e., there is nobody else who needs
        //the data corresponding to this monitor type, then we stop the data stream...
        if (listeners_to_monitor == null || (listeners_to_monitor.size() == 0)) {
            //...by reducing the acquirer management flags...
            acquirer.handleFlag(monitor_type);
            //..and discard the old data that we remembered
            if (cacheLastData) {
                // Dropped so that a listener added later does not replay old data.
                synchronized (lastData) {
                    lastData.remove(monitor_type);
                }
            }
        }
        //else there is still somebody collecting that data, so we do not act
    }

    /**
     * Remove a listener entirely, by removing it from all monitor types.
     *
     * @param nativeListeners The listener to be removed.
     */
    public void removeListener(int nativeListeners) {
        Set<SystemInfoType> numbers;

        synchronized (listeners) {
            // A copy of the keys is taken, so iteration does not use the live view of listeners.
            numbers = new HashSet<SystemInfoType>(listeners.keySet());
            if (numbers == null || numbers.isEmpty()) {
                return;
            }
        }

        // current Manager
        Controller manager = getMonitorManager();

        // iterate through all monitor types
        for (SystemInfoType currentType : numbers) {
            Map<Integer, MonitorDataListener> listeners_to_monitor;
            // get the listeners to actual monitor type
            synchronized (listeners) {
                listeners_to_monitor = listeners.get(currentType);
                // is there a listener..
                if (listeners_to_monitor != null && listeners_to_monitor.remove(nativeListeners) != null) {
                    listeners.put(currentType, listeners_to_monitor);
                }
            }
            // no one is still interested in the current monitor type, so we stop the data stream
            if (listeners_to_monitor == null || (listeners_to_monitor.size() == 0)) {
                // let´s receive the correct monitor object
                AbstractFlowController acquirer = manager.getFlowController(currentType);
                // Unlike removeMonitor, there is no hasFlag check here. Types without a controller
                // are skipped and keep their cached data.
                if (acquirer != null) {
                    // we do not need the current monitor any longer, so let´s stop this one
                    acquirer.handleFlag(currentType);
                    //discard old data
                    if (cacheLastData) {
                        synchronized (lastData) {
                            lastData.remove(currentType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the used Monitor Manager
     *
     * @return Returns the used Monitor Manager
     */
    protected abstract Controller getMonitorManager();

    /**
     * Get a list of all monitors maintained by the current monitor manager.
     *
     * @return A list of all monitors maintained by the current monitor manager.
     */
    public ArrayList<FeatureFlags> getMonitors() {
        Controller manager = getMonitorManager();
        // Null when there is no monitor manager.
        return manager == null ? null : manager.getMonitorList();
    }

    /**
     * Provide access to the last data that was received.
     * Creates a defensive copy of the data that is not a deep copy.
     *
     * @return snapshot of the last data that was sent to us.
     * @throws UnsupportedOperationException if this object does
     *                                       not handle remote monitors.
     */
    protected Map<SystemInfoType, TypedValue> getLastData() {
        if (cacheLastData) {
            synchronized (lastData) {
                // Shallow copy: the map is new, but the TypedValue objects are shared.
                return new EnumMap<SystemInfoType, TypedValue>(lastData);
            }
        }
        // Observers created without caching cannot provide last data.
        throw new UnsupportedOperationException("getLastData() not supported on local observers");
    }

    /**
     * Publishes new monitor data to all currently registered monitor observers.
     *
     * @param monitor_type   Monitor type to be used as send id.
     * @param monitor_values Monitor data to be published
     */
    void publish(SystemInfoType monitor_type, TypedValue monitor_values) {
        // Sanity checks !!
        if (monitor_type == null || monitor_values == null) {
            return;
        }
        // we remember the last value sent
        // as new listeners will get the last value via replay
        if (cacheLastData) {
            synchronized (lastData) {
                // Cached before dispatch and even without listeners, so a listener added later
                // gets it by replay.
                lastData.put(monitor_type, monitor_values);
            }
        }
        Map<Integer, MonitorDataListener> listeners_to_monitor;
        synchronized (listeners) {
            listeners_to_monitor = listeners.get(monitor_type);
        }

        // The value stays cached even though nobody receives it now.
        if (listeners_to_monitor == null) {
            Logging.error("ObserverManager", "Could not send monitor data: No listener registered.");
            return;
        }
        // let´s propagate new monitor data to all listeners
        for (Integer listener_id : listeners_to_monitor.keySet()) {
            // A listener can be removed between keySet and get, hence the null check.
            MonitorDataListener new_monitor_data = listeners_to_monitor.get(listener_id);
            if (new_monitor_data != null) {
                // Listeners are called without listeners or lastData locked, so they may add or
                // remove monitors from the callback.
                new_monitor_data.onMonitorData(listener_id, monitor_type, monitor_values);
            }
        }
    }
}
