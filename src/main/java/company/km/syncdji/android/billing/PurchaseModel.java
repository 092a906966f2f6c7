/*
 * Holds one purchase's sku, its purchase time in milliseconds and its auto-renew flag. All three
 * are set once in the constructor, and the IPurchaseModel getters hand them back unchanged.
 */
package company.km.syncdji.android.billing;

/**
 * One store purchase as the market modules report it.
 */
class PurchaseModel implements IPurchaseModel {
    private final String _sku;
    private final long _purchaseTime;
    private final boolean _autoRenew;

    PurchaseModel(String sku, long purchaseTime, boolean autoRenew) {
        _sku = sku;
        _purchaseTime = purchaseTime;
        _autoRenew = autoRenew;
    }

    @Override
    public String getSku() {
        return _sku;
    }

    @Override
    public long getPurchaseTimeInMillis() {
        return _purchaseTime;
    }

    @Override
    public boolean isAutoRenew() {
        return _autoRenew;
    }
}
