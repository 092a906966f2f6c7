// Stand-in for the Google Play Billing Library 4.x class of the same name (the store cannot be had here).
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Holds one SKU per purchase, and getPurchaseState always gives PURCHASED, where the library's can
 * give PENDING.
 */
public class Purchase {
    private final ArrayList<String> _skus = new ArrayList<>();
    private final String _skuType;
    private final long _purchaseTime;
    private final String _purchaseToken;
    private final boolean _autoRenewing;
    private boolean _acknowledged;

    Purchase(String sku, String skuType, long purchaseTime, String purchaseToken, boolean autoRenewing) {
        _skus.add(sku);
        _skuType = skuType;
        _purchaseTime = purchaseTime;
        _purchaseToken = purchaseToken;
        _autoRenewing = autoRenewing;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(_skus);
    }

    public long getPurchaseTime() {
        return _purchaseTime;
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return _acknowledged;
    }

    public boolean isAutoRenewing() {
        return _autoRenewing;
    }

    String getSkuType() {
        return _skuType;
    }

    void setAcknowledged() {
        _acknowledged = true;
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
