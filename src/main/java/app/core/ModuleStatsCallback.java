/*
 * Callback for asynchronous package stats. It stores the result in the shared holder and wakes the
 * thread waiting on that holder.
 */
package app.core;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.ixnevan.corelib.logging.Logging;

class ModuleStatsCallback extends IPackageStatsObserver.Stub {

    final AppsModule.StatsHolder statsHandler;
    final String packageName;

    ModuleStatsCallback(AppsModule.StatsHolder statsHandler, String packageName) {
        this.statsHandler = statsHandler;
        this.packageName = packageName;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

        // Runs under the holder's monitor, so notify is legal here and the stored results are
        // visible to the waiting thread.
        synchronized (statsHandler) {
            if (succeeded) {
                statsHandler.stats = pStats;
                // The stats are recorded in the handler's packageStats map only on success, keyed
                // by package name.
                statsHandler.handler.packageStats.put(packageName, statsHandler.stats);
            } else {
                Logging.error("ModuleApps", "onGetStatsCompleted failed: " + pStats);
            }

            // Set even on failure, so a thread waiting for done is never left blocked.
            statsHandler.done = true;
            statsHandler.notify();
        }
    }
}
