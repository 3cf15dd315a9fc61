package app.core;

/**
 * A single callback for incoming monitor data. The value's content depends on type, so
 * implementors check the type before casting.
 */
public interface MonitorDataListener {
    /**
     * Monitoring callback. This is called on incoming data of a registered monitor.
     */
    abstract void onMonitorData(int iSessionId, SystemInfoType type, TypedValue value);
}
