package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * Builds a notification through the platform builder available since Honeycomb.
 */
final class HoneycombNotification
{
    @SuppressWarnings("deprecation")
    static Notification build(Context context, Notification n, CharSequence contentTitle,
            CharSequence subText, CharSequence contentInfo, RemoteViews contentView, int number,
            PendingIntent fullScreenIntent, PendingIntent contentIntent, Bitmap largeIcon)
    {
        return create(context, n, contentTitle, subText, contentInfo, contentView, number,
                fullScreenIntent, contentIntent, largeIcon).getNotification();
    }

    /**
     * Takes when, icon and ticker from the given notification.
     */
    @SuppressWarnings("deprecation")
    static Notification.Builder create(Context context, Notification n, CharSequence contentTitle,
            CharSequence subText, CharSequence contentInfo, RemoteViews contentView, int number,
            PendingIntent fullScreenIntent, PendingIntent contentIntent, Bitmap largeIcon)
    {
        Notification.Builder builder = new Notification.Builder(context)
                .setWhen(n.when)
                .setSmallIcon(n.icon)
                .setTicker(n.tickerText)
                .setContentTitle(contentTitle)
                .setSubText(subText)
                .setContentInfo(contentInfo)
                .setNumber(number)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon);
        if (contentView != null)
            builder.setContent(contentView);
        if (fullScreenIntent != null)
            builder.setFullScreenIntent(fullScreenIntent, false);
        return builder;
    }
}
