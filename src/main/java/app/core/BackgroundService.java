package app.core;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

/**
 * Keeps the process in the foreground while a session runs in the background, showing the
 * notification TVApplication.startBackgroundService stored.
 */
public class BackgroundService extends Service
{
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Notification notification = TVApplication.getInstance().getNotification();
        if (notification != null)
            startForeground(NOTIFICATION_ID, notification);
        else
            Logging.error("BackgroundService", "onStartCommand: no notification");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
