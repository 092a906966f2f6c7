package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only access to the stand-in store (StandInStore): paying or not, and the products it owns.
 */
public final class TestStore {
    private TestStore() {
    }

    /**
     * Owned products are in-app for "onetpro", subscriptions otherwise.
     */
    public static void set(boolean paying, String... owned) {
        synchronized (StandInStore.class) {
            StandInStore._paying = paying;
            StandInStore._owned.clear();
        }
        for (String sku : owned) {
            StandInStore.buy(sku, sku.contains("onetpro") ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);
        }
    }

    public static List<String> owned() {
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : StandInStore.owned()) {
            skus.addAll(purchase.getSkus());
        }
        return skus;
    }
}
