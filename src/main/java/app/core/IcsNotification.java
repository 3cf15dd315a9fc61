package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * Builds a notification on Ice Cream Sandwich, which adds progress and ongoing to Honeycomb's set.
 */
final class IcsNotification
{
    @SuppressWarnings("deprecation")
    static Notification build(Context context, Notification n, CharSequence contentTitle,
            CharSequence subText, CharSequence contentInfo, RemoteViews contentView, int number,
            PendingIntent fullScreenIntent, PendingIntent contentIntent, Bitmap largeIcon,
            int priority, int progress, boolean ongoing)
    {
        Notification.Builder builder = HoneycombNotification.create(context, n, contentTitle,
                subText, contentInfo, contentView, number, fullScreenIntent, contentIntent,
                largeIcon);
        builder.setOngoing(ongoing);
        if (progress > 0)
            builder.setProgress(100, progress, false);
        return builder.getNotification();
    }
}
