/*
 * Posts and cancels notifications per ENotificationChannel, using the channel's notification id so
 * a new post on a channel replaces the previous one. notify creates the system channel on first
 * use on Android 8 and later, picks an icon, attaches a tap action opening the app's launch
 * activity, and logs rather than throws when posting is refused.
 */
package company.km.syncdji.android.help_classes.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import company.km.syncdji.android.log.LogWriter;

/**
 * Posts, replaces and cancels the single notification of each channel. Tapping a notification
 * opens the app.
 */
public class NotificationService {
    private final Context _context;

    public NotificationService(Context context) {
        // Keeps the application context, so an instance does not hold on to the context it was
        // built from.
        _context = context.getApplicationContext();
    }

    public void cancel(ENotificationChannel channel) {
        NotificationManagerCompat.from(_context).cancel(channel.getNotificationId());
    }

    /**
     * Shows title and text on the channel; a null icon takes the framework's default icon for
     * the channel kind.
     */
    public void notify(ENotificationChannel channel, String title, String text, @Nullable Integer smallIconRes) {
        // On Android 8 and later a notification posted to a channel that does not exist is not
        // shown, so the channel is created first.
        ensureChannel(channel);
        // Example: TASKS_ERRORS with a null icon gets stat_notify_error, while PROMO gets
        // stat_notify_sync.
        int icon = smallIconRes != null
                ? smallIconRes
                : (channel.isError() ? android.R.drawable.stat_notify_error : android.R.drawable.stat_notify_sync);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, channel.getId())
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true);
        Intent launch = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
        // Null when the package has no launch activity; the notification then has no tap action.
        if (launch != null) {
            // The notification id as request code keeps one PendingIntent per channel;
            // FLAG_UPDATE_CURRENT refreshes it, and FLAG_IMMUTABLE is required from Android 12.
            builder.setContentIntent(PendingIntent.getActivity(_context, channel.getNotificationId(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        try {
            // Posting with the same id replaces that channel's current notification.
            NotificationManagerCompat.from(_context).notify(channel.getNotificationId(), builder.build());
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS not granted (API 33+)
            LogWriter.e(e);
        }
    }

    private void ensureChannel(ENotificationChannel channel) {
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(channel.getId()) == null) {
            // Error channels get high importance so their notifications stand out; other channels
            // get default importance.
            int importance = channel.isError() ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
            manager.createNotificationChannel(new NotificationChannel(channel.getId(), _context.getString(channel.getNameRes()), importance));
        }
    }
}
