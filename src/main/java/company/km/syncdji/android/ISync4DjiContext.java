package company.km.syncdji.android;

import android.content.Context;

import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.dji_service.IOperationsManager;
import company.km.syncdji.android.help_classes.notifications.NotificationService;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;

/**
 * The service-wide context handed to the blob service, the operations and the storage helpers.
 */
public interface ISync4DjiContext {
    Context getApplicationContext();

    NotificationService getNotificationService();

    IPurchasesManager purchasesManager();

    IAnalyticsHelper analyticsHelper();

    IOperationsManager getOperationsManager();
}
