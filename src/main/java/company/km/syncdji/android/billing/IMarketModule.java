package company.km.syncdji.android.billing;

import android.app.Activity;

import company.km.syncdji.android.dji_module.helpers.Functions;

import java.util.List;

/**
 * Store client. Calls do not block; answers arrive through the listener.
 */
public interface IMarketModule {
    void fetchPurchases();

    void setListener(IPurchaseModuleListener listener);

    int getType();

    void startPurchaseFlow(Activity activity, String sku, EPurchaseType purchaseType);

    void loadSKUDetails(List<String> skuList, EPurchaseType purchaseType, ISKUPurchaseModuleDetailsListener listener);

    void restorePurchased(Functions.IAction1<IPurchasesManager.EPurchaseRestoreState> listener);

    boolean isUnavailable();
}
