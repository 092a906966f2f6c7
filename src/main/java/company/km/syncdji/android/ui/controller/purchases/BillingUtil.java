package company.km.syncdji.android.ui.controller.purchases;

import android.app.Activity;
import android.widget.Toast;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.Sync4DjiComponent;
import company.km.syncdji.android.billing.ERestorePurchasesSource;
import company.km.syncdji.android.billing.IPurchaseStatus;
import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.billing.PromoTierArgs;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;
import company.km.syncdji.android.help_classes.TierStatus;
import company.km.syncdji.android.preference.settings.ExportSettingsPreferences;
import company.km.syncdji.android.remote_configs.EPromoCodeStatus;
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
     * user is told the code is invalid, or used (its tier has expired).
     */
    public static void promoStatus(Activity activity, TierStatus status) {
        if (status == null) {
            return;
        }
        ProgramController.getFullInitComponent().analyticsHelper().sendActivatePromo(status.getStatus(),
                new PromoTierArgs(status.getPromoCode(), null, false));
        if (status.isValid()) {
            ActivityUtils.startActivityWithTransition(activity,
                    ActivityPurchases.createIntent(activity, status.getArguments(), DialogsUtilsPurchases.ESource.DEEPLINK));
        } else {
            int text = status.getStatus() == EPromoCodeStatus.EXPIRED ? R.string.promo_code_used : R.string.promo_code_invalid;
            Toast.makeText(activity, activity.getString(text, status.getPromoCode()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the store again; the outcome is reported and shown once the store answers.
     */
    public static void restorePurchases(Activity activity, ERestorePurchasesSource source) {
        Sync4DjiComponent component = ProgramController.getFullInitComponent();
        component.purchasesManager().restorePurchases(state -> activity.runOnUiThread(() -> {
            component.analyticsHelper().sendRestorePurchases(source, state.ordinal());
            int text = state == IPurchasesManager.EPurchaseRestoreState.RESTORED ? R.string.restore_done
                    : state == IPurchasesManager.EPurchaseRestoreState.NOTHING_FOUND ? R.string.restore_nothing : R.string.restore_failed;
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }));
    }
}
