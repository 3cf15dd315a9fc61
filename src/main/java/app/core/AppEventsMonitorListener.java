/*
 * Forwards package-change monitor data to the owning apps module. Each AppEvents callback unwraps
 * a package change event and passes on its package name and change type; any other info type is
 * only logged as an error.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class AppEventsMonitorListener implements MonitorDataListener {
    final AppsModule owner;

    AppEventsMonitorListener(AppsModule host0) {
        owner = host0;
    }

    @Override
    public void onMonitorData(int iMonitor, SystemInfoType type, TypedValue value) {
        if (type != SystemInfoType.AppEvents) {
            Logging.error("ModuleApps", "onMonitorData(): invalid type: " + type);
        } else {
            PackageChangeEvent event = (PackageChangeEvent) value.getValue();
            owner.sendAppStateUpdate(event.getPackageName(), event.getChangeType());
        }
    }
}
