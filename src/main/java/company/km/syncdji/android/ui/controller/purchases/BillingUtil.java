package company.km.syncdji.android.ui.controller.purchases;

import android.app.Activity;
import android.widget.Toast;

import company.km.syncdji.android.R;
import company.km.syncdji.android.billing.IPurchaseStatus;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;
import company.km.syncdji.android.help_classes.TierStatus;
import company.km.syncdji.android.preference.settings.ExportSettingsPreferences;
import company.km.syncdji.android.ui.activity.ActivityUtils;
import company.km.syncdji.android.ui.activity.purchases.ActivityPurchases;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;

public class BillingUtil {

    /**
     * The export screen is skipped only for a pro user whose saved settings are the plain ones
     * (original resolution, no watermark); everyone else chooses on the screen.
     */
    public static boolean withExportScreen(IPurchaseStatus status, ExportSettingsPreferences prefs) {
        boolean isPro = status != null && status.isPro();
        return !isPro
                || prefs.getResolution() != MediaConfigsHolder.EPictureResolution.RESOLUTION_ORIGINAL
                || prefs.getWatermarkPosition() != MediaConfigsHolder.EWatermarkPosition.NONE;
    }

    /**
     * A valid promo code opens the purchases screen with the promo tier's arguments; otherwise the
     * user is told the code is invalid.
     */
    public static void promoStatus(Activity activity, TierStatus status) {
        if (status == null) {
            return;
        }
        if (status.isValid()) {
            ActivityUtils.startActivityWithTransition(activity,
                    ActivityPurchases.createIntent(activity, status.getArguments(), DialogsUtilsPurchases.ESource.DEEPLINK));
        } else {
            Toast.makeText(activity, activity.getString(R.string.promo_code_invalid, status.getPromoCode()), Toast.LENGTH_LONG).show();
        }
    }
}
