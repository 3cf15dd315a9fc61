/*
 * A singleton that watches this app's Dalvik heap use on a shared timer. setMonitoring starts or
 * stops a TimerTask that runs checkLowMemory every 2 seconds. Each check finds this app's process
 * by package name and adds up its Dalvik private dirty and PSS kilobytes. When that total comes
 * within 3 MB of the VM heap limit, the check logs a full report through logMemoryInfo and fires
 * EVENT_LOW_ON_MEMORY. The monitoring flag and the current task are the state kept between calls.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.List;
import java.util.TimerTask;

public class MemoryMonitor
{
    /**
     * Inner class, so each run calls checkLowMemory on the owning monitor. A cancelled TimerTask
     * cannot be scheduled again, so each enable builds a new one.
     */
    final class MemoryMonitorTask extends TimerTask
    {
        private MemoryMonitorTask()
        {
        }

        @Override
        public void run()
        {
            MemoryMonitor.this.checkLowMemory();
        }
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MemoryMonitor instance = new MemoryMonitor();
    private boolean monitoring;
    private MemoryMonitorTask memoryTimerTask;

    private MemoryMonitor()
    {
        this.monitoring = false;
    }

    public static MemoryMonitor getInstance()
    {
        return instance;
    }

    public boolean setMonitoring(boolean enable)
    {
        // A call that repeats the current state does nothing, so enabling twice does not schedule
        // a second task.
        if (enable != this.monitoring)
        {
            if (enable)
            {
                this.memoryTimerTask = new MemoryMonitorTask();

                // The first run comes 2000 ms after enabling, then one every 2000 ms on
                // ByteEncoder.timer.
                ByteEncoder.timer.schedule(this.memoryTimerTask, 2000L, 2000L);
            }
            else
            {
                if (this.memoryTimerTask != null) {
                    this.memoryTimerTask.cancel();
                }
                this.memoryTimerTask = null;
            }

            // Flipping the flag has the same effect as setting it to enable, because this branch
            // runs only when the two differ.
            this.monitoring = (!this.monitoring);
        }
        // Returns false whether or not anything changed.
        return false;
    }

    public void logMemoryInfo()
    {
        TVApplication application = TVApplication.getInstance();
        ActivityManager activityManager = (ActivityManager)application.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null)
        {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            Logging.message("Memory Info ", "-Device------------------");
            // availMem and threshold are in bytes and are divided by 1024 to log kilobytes.
            // getMemoryClass is in megabytes, and multiplying by 1024 also gives kilobytes: 256
            // logs 262144.
            Logging.message("Memory Info ", "-Available memory:" + memoryInfo.availMem / 1024L);
            Logging.message("Memory Info ", "-Threshold memory:" + memoryInfo.threshold / 1024L);
            Logging.message("Memory Info ", "-App memory limit:" + activityManager.getMemoryClass() * 1024);

            Runtime runtime = Runtime.getRuntime();
            if (runtime != null) {
                Logging.message("Memory Info ", "-VM memory limit:" + runtime.maxMemory() / 1024L);
            }
            Logging.message("Memory Info ", "-Low memory:" + memoryInfo.lowMemory);

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();

            if (runningProcesses == null)
            {
                Logging.error("Memory Info ", "No running processes!");
                return;
            }

            for (int i = 0; i < runningProcesses.size(); i++)
            {
                ActivityManager.RunningAppProcessInfo processInfo = runningProcesses.get(i);
                // Only the entry whose process name equals the package name is inspected, and the
                // method returns after it.
                if (processInfo.processName.equals(application.getPackageName()))
                {
                    int j = processInfo.pid;
                    int[] pids = new int[1];
                    pids[0] = j;

                    Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(pids);
                    if (processMemoryInfo == null)
                    {
                        Logging.error("Memory Info ", "No MemoryInfo received!");
                        return;
                    }
                    else if (processMemoryInfo.length > 0)
                    {
                        Debug.MemoryInfo memoryStats = processMemoryInfo[0];
                        // The total adds private dirty, PSS and shared dirty kilobytes for the
                        // heap.
                        int nativeHeapMemory = memoryStats.nativePrivateDirty + memoryStats.nativePss + memoryStats.nativeSharedDirty;
                        int dalvikHeapMemory = memoryStats.dalvikPrivateDirty + memoryStats.dalvikPss + memoryStats.dalvikSharedDirty;

                        // The Dalvik dedicated figure leaves out shared dirty. The native
                        // dedicated figure sums the same three fields as nativeHeapMemory, so the
                        // "native" and "other" lines print equal values.
                        int dalvikHeapDedicatedMemory = memoryStats.dalvikPrivateDirty + memoryStats.dalvikPss;
                        int nativeHeapDedicatedMemory = memoryStats.nativePrivateDirty + memoryStats.nativePss + memoryStats.nativeSharedDirty;
                        Logging.message("Memory Info ", "-App--------------------");
                        Logging.message("Memory Info ", "-dalvik memory total     :" + dalvikHeapMemory);
                        Logging.message("Memory Info ", "-dalvik memory dedicated :" + dalvikHeapDedicatedMemory);
                        Logging.message("Memory Info ", "-dalvik memory private   :" + memoryStats.dalvikPrivateDirty);
                        Logging.message("Memory Info ", "-dalvik memory Pss       :" + memoryStats.dalvikPss);
                        Logging.message("Memory Info ", "-dalvik memory Shared    :" + memoryStats.dalvikSharedDirty);
                        Logging.message("Memory Info ", "-native memory\t\t\t:" + nativeHeapMemory);
                        Logging.message("Memory Info ", "-other  memory\t\t\t:" + nativeHeapDedicatedMemory);
                    }
                    return;
                }
            }
        }
    }

    private void checkLowMemory()
    {
        TVApplication application = TVApplication.getInstance();

        // Returns quietly when no application instance is available.
        if (application == null)
            return;
        ActivityManager activityManager = (ActivityManager)application.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null)
        {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses == null)
            {
                Logging.error("Memory Info ", "No running processes!");
                return;
            }
            for (int i = 0; i < runningProcesses.size(); i++)
            {
                ActivityManager.RunningAppProcessInfo processInfo = runningProcesses.get(i);
                if (processInfo.processName.equals(application.getPackageName()))
                {
                    int j = processInfo.pid;
                    int[] pids = new int[1];
                    pids[0] = j;
                    Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(pids);
                    if (processMemoryInfo == null)
                    {
                        Logging.error("Memory Info ", "No MemoryInfo received!");
                        return;
                    }
                    else if (processMemoryInfo.length > 0)
                    {
                        Debug.MemoryInfo memoryStats = processMemoryInfo[0];

                        // dalvikPrivateDirty plus dalvikPss, in KB, compared against the heap limit
                        // converted to KB.
                        int dalvikHeapDedicatedMemory = memoryStats.dalvikPrivateDirty + memoryStats.dalvikPss;
                        // With a maxMemory of 268435456 bytes the limit is 262144 KB and the
                        // trigger point is 259072 KB, so a dedicated total of 259100 fires the
                        // event.
                        Runtime runtime = Runtime.getRuntime();
                        // trigger when within 3 MB of the VM heap limit
                        if ((runtime != null) && (dalvikHeapDedicatedMemory >= runtime.maxMemory() / 1024L - 3072L))
                        {
                            Logging.info("Memory Info ", "Low memory event triggered");
                            logMemoryInfo();
                            // Monitoring stays on after firing, so the event repeats on every tick
                            // while usage stays above the trigger point.
                            EventBus.getInstance().fire(EventBus.EventType.EVENT_LOW_ON_MEMORY);
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }
}
