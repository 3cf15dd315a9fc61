package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Builds a notification through the platform builder (Jelly Bean and later), with actions and an
 * expanded style.
 */
class JellyBeanNotificationBuilder
{
    private final Notification.Builder builder;

    @SuppressWarnings("deprecation")
    JellyBeanNotificationBuilder(Context context, Notification n, CharSequence contentTitle,
            CharSequence subText, CharSequence contentInfo, RemoteViews contentView, int number,
            PendingIntent fullScreenIntent, PendingIntent contentIntent, Bitmap largeIcon,
            int priority, int progress, boolean ongoing, boolean showWhen, int color,
            CharSequence contentText)
    {
        builder = HoneycombNotification.create(context, n, contentTitle, subText, contentInfo,
                contentView, number, fullScreenIntent, contentIntent, largeIcon);
        builder.setContentText(contentText)
                .setPriority(priority)
                .setOngoing(ongoing)
                .setShowWhen(showWhen)
                .setColor(color);
        if (progress > 0)
            builder.setProgress(100, progress, false);
    }

    @SuppressWarnings("deprecation")
    void addAction(int icon, CharSequence title, PendingIntent intent)
    {
        builder.addAction(icon, title, intent);
    }

    void addBigTextStyle(CharSequence summary, boolean summaryShown, CharSequence title,
            CharSequence bigText)
    {
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder)
                .setBigContentTitle(title).bigText(bigText);
        if (summaryShown)
            style.setSummaryText(summary);
    }

    void addInboxStyle(CharSequence summary, boolean summaryShown, CharSequence title,
            ArrayList<CharSequence> lines)
    {
        Notification.InboxStyle style = new Notification.InboxStyle(builder)
                .setBigContentTitle(title);
        if (summaryShown)
            style.setSummaryText(summary);
        for (CharSequence line : lines)
            style.addLine(line);
    }

    void addBigPictureStyle(CharSequence summary, boolean summaryShown, CharSequence title,
            Bitmap bigLargeIcon, Bitmap bigPicture, boolean largeIconShown)
    {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle(builder)
                .setBigContentTitle(title).bigPicture(bigPicture);
        if (largeIconShown)
            style.bigLargeIcon(bigLargeIcon);
        if (summaryShown)
            style.setSummaryText(summary);
    }

    Notification build()
    {
        return builder.build();
    }
}
