package company.km.syncdji.android.billing;

import android.app.Activity;

import androidx.lifecycle.LiveData;

import company.km.syncdji.android.dji_module.helpers.Functions;

import java.util.List;

/**
 * Pro status, purchases, restore and the free trial.
 */
public interface IPurchasesManager {
    /**
     * Bits of the "active" purchases: one-time 0x1, subscriptions 0x2/0x4/0x20/0x40 and forced pro
     * 0x200.
     */
    static boolean hasActivePurchases(int purchaseState) {
        return (purchaseState & 0x267) != 0;
    }

    boolean hasActivePurchases();

    void reset();

    LiveData<IPurchaseStatus> getLivePurchasesState();

    int getCurrentStoreType();

    void launchBillingFlow(Activity activity, PurchaseDetails purchaseDetails);

    void querySkuDetailsAsync(EPurchaseType purchaseType, List<String> skuList, ISKUPurchaseModuleDetailsListener listener);

    void restorePurchases(Functions.IAction1<EPurchaseRestoreState> listener);

    boolean isStoreUnavailable();

    void startTrialPeriod(int duration);

    /**
     * Result of a restore. The constants are not named in the first commit; these are chosen.
     */
    enum EPurchaseRestoreState {
        RESTORED,
        NOTHING_FOUND,
        FAILED
    }
}
