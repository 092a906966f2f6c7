package company.km.syncdji.android.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.log.LogWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play store client (Play Billing 4). A failed query reports nothing, so the stored status
 * stays as it is.
 */
public class MarketModuleGoogle implements IMarketModule, PurchasesUpdatedListener {
    public static final int STORE_TYPE = 1;

    private final BillingClient _billingClient;
    private volatile IPurchaseModuleListener _listener;
    private volatile boolean _unavailable;

    public MarketModuleGoogle(Context context) {
        _billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    @Override
    public void setListener(IPurchaseModuleListener listener) {
        _listener = listener;
    }

    @Override
    public int getType() {
        return STORE_TYPE;
    }

    @Override
    public boolean isUnavailable() {
        return _unavailable;
    }

    @Override
    public void fetchPurchases() {
        queryPurchases(null);
    }

    @Override
    public void restorePurchased(Functions.IAction1<IPurchasesManager.EPurchaseRestoreState> listener) {
        queryPurchases(listener);
    }

    @Override
    public void startPurchaseFlow(Activity activity, String sku, EPurchaseType purchaseType) {
        whenReady(() -> _billingClient.querySkuDetailsAsync(skuParams(Collections.singletonList(sku), purchaseType), (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                _listener.updateFlowStatus(null, result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : result.getResponseCode());
                return;
            }
            BillingResult launch = _billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                _listener.updateFlowStatus(null, launch.getResponseCode());
            }
        }), code -> _listener.updateFlowStatus(null, code));
    }

    @Override
    public void loadSKUDetails(List<String> skuList, EPurchaseType purchaseType, ISKUPurchaseModuleDetailsListener listener) {
        whenReady(() -> _billingClient.querySkuDetailsAsync(skuParams(skuList, purchaseType), (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null) {
                listener.onDetailsFailed(result.getResponseCode());
                return;
            }
            List<SkuDetailsModel> models = new ArrayList<>();
            for (SkuDetails item : details) {
                models.add(new SkuDetailsModel(item.getSku(), item.getPrice(), item.getPriceAmountMicros(), item.getPriceCurrencyCode()));
            }
            listener.onDetailsLoaded(models);
        }), listener::onDetailsFailed);
    }

    /**
     * The end of a purchase flow: each bought product is acknowledged and reported, then the
     * purchases are fetched again.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            _listener.updateFlowStatus(null, result.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            acknowledge(purchase);
            for (IPurchaseModel model : toModels(purchase)) {
                _listener.updateFlowStatus(model, result.getResponseCode());
            }
        }
        fetchPurchases();
    }

    /**
     * Active in-app and subscription purchases, then the history of both; a restore listener gets
     * the outcome.
     */
    private void queryPurchases(Functions.IAction1<IPurchasesManager.EPurchaseRestoreState> restoreListener) {
        Functions.IAction1<Integer> onError = code -> {
            LogWriter.d("Purchases query failed: " + code);
            if (restoreListener != null) {
                restoreListener.run(IPurchasesManager.EPurchaseRestoreState.FAILED);
            }
        };
        whenReady(() -> _billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inAppResult, inApp) -> {
            if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onError.run(inAppResult.getResponseCode());
                return;
            }
            _billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    onError.run(subsResult.getResponseCode());
                    return;
                }
                List<IPurchaseModel> active = new ArrayList<>();
                List<Purchase> all = new ArrayList<>(inApp);
                all.addAll(subs);
                for (Purchase purchase : all) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        acknowledge(purchase);
                        active.addAll(toModels(purchase));
                    }
                }
                _listener.onReceivePurchasesActive(active);
                queryHistory();
                if (restoreListener != null) {
                    restoreListener.run(active.isEmpty() ? IPurchasesManager.EPurchaseRestoreState.NOTHING_FOUND
                            : IPurchasesManager.EPurchaseRestoreState.RESTORED);
                }
            });
        }), onError);
    }

    private void queryHistory() {
        _billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (inAppResult, inApp) ->
                _billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                    if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                            || subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    List<IPurchaseModel> history = new ArrayList<>();
                    List<PurchaseHistoryRecord> all = new ArrayList<>();
                    if (inApp != null) {
                        all.addAll(inApp);
                    }
                    if (subs != null) {
                        all.addAll(subs);
                    }
                    for (PurchaseHistoryRecord record : all) {
                        for (String sku : record.getSkus()) {
                            history.add(new PurchaseModel(sku, record.getPurchaseTime(), false));
                        }
                    }
                    _listener.onReceivePurchasesHistory(history);
                }));
    }

    private void acknowledge(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        _billingClient.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                LogWriter.d("Acknowledge failed: " + result.getResponseCode());
            }
        });
    }

    /**
     * Runs the action once the client is connected, connecting first when needed.
     */
    private void whenReady(Functions.IAction action, Functions.IAction1<Integer> onError) {
        if (_billingClient.isReady()) {
            action.run();
            return;
        }
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                _unavailable = result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    action.run();
                } else {
                    onError.run(result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogWriter.d("Billing service disconnected.");
            }
        });
    }

    private static SkuDetailsParams skuParams(List<String> skuList, EPurchaseType purchaseType) {
        String skuType = purchaseType == EPurchaseType.SUBSCRIPTION ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        return SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
    }

    private static List<IPurchaseModel> toModels(Purchase purchase) {
        List<IPurchaseModel> models = new ArrayList<>();
        for (String sku : purchase.getSkus()) {
            models.add(new PurchaseModel(sku, purchase.getPurchaseTime(), purchase.isAutoRenewing()));
        }
        return models;
    }
}
