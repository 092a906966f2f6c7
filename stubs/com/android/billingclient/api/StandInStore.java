// Not part of the Play Billing Library: the state of the stand-in store behind the stand-in
// BillingClient. It answers unpaid; only a test, from its own class in this package, can set paying.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StandInStore {
    static final String PRICE = "$0.99";
    static final long PRICE_MICROS = 990000L;
    static final String CURRENCY = "USD";

    static final List<Purchase> _owned = new ArrayList<>();
    static boolean _paying;

    private StandInStore() {
    }

    static synchronized boolean isPaying() {
        return _paying;
    }

    static synchronized List<Purchase> owned() {
        return new ArrayList<>(_owned);
    }

    static synchronized Purchase buy(String sku, String skuType) {
        Purchase purchase = new Purchase(sku, skuType, System.currentTimeMillis(), UUID.randomUUID().toString(),
                BillingClient.SkuType.SUBS.equals(skuType));
        _owned.add(purchase);
        return purchase;
    }

    static synchronized void acknowledge(String purchaseToken) {
        for (Purchase purchase : _owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.setAcknowledged();
            }
        }
    }
}
