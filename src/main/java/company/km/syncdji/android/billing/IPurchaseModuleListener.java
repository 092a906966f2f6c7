package company.km.syncdji.android.billing;

import java.util.List;

/**
 * Callbacks of a market module. They may arrive on any thread; the lists are never null.
 */
public interface IPurchaseModuleListener {
    void onReceivePurchasesActive(List<IPurchaseModel> models);

    void onReceivePurchasesHistory(List<IPurchaseModel> models);

    /**
     * Ends a purchase flow: a bought model, or null with the store's response code.
     */
    void updateFlowStatus(IPurchaseModel purchaseModel, int responseCode);
}
