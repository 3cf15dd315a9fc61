/*
 * Copies the last 200 system log lines, with thread and time details, into the owning module one
 * line at a time, then clears the log buffer. An empty or failed dump is logged, and in that case
 * the buffer is not cleared.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.Iterator;
import java.util.List;

class LogcatDumpRunnable implements Runnable {

	LogcatDumpRunnable(SystemLogsModule host) {
        owner = host;
    }

    @Override
    public void run() {
        List<String> stringlist;
        stringlist = ByteEncoder.execCommand("logcat -d -v threadtime -t 200");
        if (stringlist == null || stringlist.isEmpty()) {
            Logging.error("RSModule", "dump is null or empty");
            return;
        }
        for (Iterator<String> it = stringlist.iterator(); it.hasNext(); owner.appendLog(it.next())) {
        }

        ByteEncoder.execCommand("logcat -c");

    }

    final SystemLogsModule owner;
}
