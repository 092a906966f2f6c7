/*
 * Runs as a started service with no binding. A request with the start action puts it in the
 * foreground with a low-importance notification on its own channel; any other request, including a
 * null intent, ends it. Both paths return START_NOT_STICKY, so the system does not recreate it
 * after killing the process.
 */
package company.km.syncdji.android.dji_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps the process in the foreground while tasks run. "StartOperationService" shows (or
 * replaces) the ongoing notification with the storage title and operation text;
 * "StopOperationService" leaves the foreground and stops the service.
 */
public class Sync4DjiOperationService extends Service {
    private static final String CHANNEL_ID = "operations";
    /**
     * Each start reuses this id, so a repeated start updates the shown notification instead of
     * adding a second one.
     */
    private static final int NOTIFICATION_ID = 8193;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls through to the stop path.
        String action = intent != null ? intent.getAction() : null;
        if ("StartOperationService".equals(action)) {
            startForeground(createNotification(intent.getStringExtra("Title"), intent.getStringExtra("Text")));
            return START_NOT_STICKY;
        }
        // true also removes the notification.
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startForeground(Notification notification) {
        // From Android 10 the foreground type is declared as data sync; older versions take no
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        else
            startForeground(NOTIFICATION_ID, notification);
    }

    private Notification createNotification(String title, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channels are needed from Android 8; creating one with an existing id does not add a
            // second channel, so this runs on every start.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Tasks", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .build();
    }
}
