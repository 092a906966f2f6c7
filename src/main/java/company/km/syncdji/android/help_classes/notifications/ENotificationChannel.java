/*
 * Lists the notification channels, each carrying a system channel id, a name resource and an error
 * flag that NotificationService uses for importance and the default icon.
 */
package company.km.syncdji.android.help_classes.notifications;

import androidx.annotation.StringRes;

import company.km.syncdji.android.R;

/**
 * The notification channels. Each channel shows at most one notification, whose id is the
 * ordinal plus one.
 */
public enum ENotificationChannel {
    /**
     * ensureChannel creates a channel only when its id is absent, so a changed name or error flag
     * here does not update a channel already on the device.
     */
    DEVICES("devices", R.string.notification_channel_devices, false),
    DEVICES_ERRORS("devices_errors", R.string.notification_channel_devices_errors, true),
    TASKS("tasks", R.string.notification_channel_tasks, false),
    TASKS_ERRORS("tasks_errors", R.string.notification_channel_tasks_errors, true),
    PROMO("promo", R.string.notification_channel_promo, false);

    private final String _id;
    private final int _nameRes;
    private final boolean _isError;

    ENotificationChannel(String id, @StringRes int nameRes, boolean isError) {
        _id = id;
        _nameRes = nameRes;
        _isError = isError;
    }

    public String getId() {
        return _id;
    }

    @StringRes
    public int getNameRes() {
        return _nameRes;
    }

    public boolean isError() {
        return _isError;
    }

    public int getNotificationId() {
        // Example: DEVICES gives 1 and PROMO gives 5; reordering constants changes the ids, and
        // cancel would then miss a notification posted before.
        return ordinal() + 1;
    }
}
