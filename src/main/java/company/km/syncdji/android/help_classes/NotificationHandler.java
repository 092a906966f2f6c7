/*
 * Schedules a one-off delayed WorkManager job whose worker, when it runs, posts a local
 * notification chosen by the "Type" string in the job's input data. Only the promo reminder type
 * is handled, and only while the user accepts offer notifications; that setting is read when the
 * job runs, not when it is scheduled.
 */
package company.km.syncdji.android.help_classes;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import company.km.syncdji.android.R;
import company.km.syncdji.android.help_classes.notifications.ENotificationChannel;
import company.km.syncdji.android.help_classes.notifications.NotificationService;
import company.km.syncdji.android.preference.settings.SettingsPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Local reminder notifications, scheduled through WorkManager.
 */
public class NotificationHandler {
    /**
     * Key of the input Data entry that names which reminder to show.
     */
    public static final String TYPE = "Type";
    public static final String TYPE_PROMO_REMINDER = "notification.promo.reminder";

    /**
     * Shows the reminder described by data (its "Type") after delay seconds.
     */
    public static void scheduleReminder(Context context, long delay, Data data) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ReminderWorker.class)
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setInputData(data)
                .build();
        // Each call enqueues a separate, unnamed request, so scheduling twice yields two
        // reminders.
        WorkManager.getInstance(context).enqueue(request);
    }

    public static class ReminderWorker extends Worker {

        public ReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            // A missing or unknown type, or offers turned off, posts nothing.
            if (TYPE_PROMO_REMINDER.equals(getInputData().getString(TYPE))
                    && SettingsPreferences.INSTANCE.isReceiveOffersNotifications()) {
                Context context = getApplicationContext();
                new NotificationService(context).notify(ENotificationChannel.PROMO,
                        context.getString(R.string.notification_promo_reminder_title),
                        context.getString(R.string.notification_promo_reminder_text), null);
            }
            // Success is returned even when nothing was posted, so WorkManager never retries the
            // job.
            return Result.success();
        }
    }
}
