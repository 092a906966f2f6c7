// Stand-in for the Google Play Billing Library 4.x class of the same name (the store cannot be had here).
package com.android.billingclient.api;

import java.util.ArrayList;

public class PurchaseHistoryRecord {
    private final ArrayList<String> _skus;
    private final long _purchaseTime;

    PurchaseHistoryRecord(ArrayList<String> skus, long purchaseTime) {
        _skus = skus;
        _purchaseTime = purchaseTime;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(_skus);
    }

    public long getPurchaseTime() {
        return _purchaseTime;
    }
}
