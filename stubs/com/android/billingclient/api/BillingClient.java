// Stand-in for the Google Play Billing Library 4.x class of the same name (the store cannot be had here).
// It answers like a store where nothing is bought: no purchases, no history, details for every
// product asked, and a purchase flow that ends cancelled. Answers arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * No call checks isReady: each answers OK even before startConnection, where the library answers
 * SERVICE_DISCONNECTED, and onBillingServiceDisconnected is never called.
 */
public class BillingClient {
    private final PurchasesUpdatedListener _listener;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private boolean _ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        _listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return _ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        _handler.post(() -> {
            _ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : StandInStore.owned()) {
            if (purchase.getSkuType().equals(skuType)) {
                purchases.add(purchase);
            }
        }
        _handler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : StandInStore.owned()) {
            if (purchase.getSkuType().equals(skuType)) {
                records.add(new PurchaseHistoryRecord(purchase.getSkus(), purchase.getPurchaseTime()));
            }
        }
        _handler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType(), StandInStore.PRICE, StandInStore.PRICE_MICROS, StandInStore.CURRENCY));
        }
        _handler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * Opens no UI: the flow ends on the main looper, cancelled unless a test set the store paying.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        _handler.post(() -> {
            if (StandInStore.isPaying()) {
                Purchase purchase = StandInStore.buy(details.getSku(), details.getType());
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                _listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            } else {
                _listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        StandInStore.acknowledge(params.getPurchaseToken());
        _handler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener _listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The context, the listener and enablePendingPurchases() go unchecked, unlike the library,
         * whose build() throws IllegalArgumentException when any of them is missing.
         */
        public BillingClient build() {
            return new BillingClient(_listener);
        }
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Only some codes: the library also has SERVICE_TIMEOUT (-3), FEATURE_NOT_SUPPORTED (-2) and
     * ITEM_NOT_OWNED (8).
     */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }
}
