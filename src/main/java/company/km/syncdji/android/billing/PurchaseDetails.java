package company.km.syncdji.android.billing;

import company.km.syncdji.android.remote_configs.IModelTier;
import company.km.syncdji.android.remote_configs.IPromoTierRequest;

/**
 * One purchase attempt, built by the purchase screen and reported when the flow ends.
 */
public class PurchaseDetails {
    private final String _productId;
    private final String _productIdDiscount;
    private final EPurchaseType _purchaseType;
    private final String _productTypeString;
    private final long _startTime;
    private final IModelTier _tier;
    private final IPromoTierRequest _promo;
    private final boolean _customRegion;
    private final String _remoteConfigMarker;

    /**
     * @param productIdDiscount the crossed-out product shown beside the offer
     * @param startTime         ms, when the purchase screen opened
     */
    public PurchaseDetails(String productId, String productIdDiscount, EPurchaseType purchaseType, String productTypeString,
                           long startTime, IModelTier tier, IPromoTierRequest promo, boolean customRegion, String remoteConfigMarker) {
        _productId = productId;
        _productIdDiscount = productIdDiscount;
        _purchaseType = purchaseType;
        _productTypeString = productTypeString;
        _startTime = startTime;
        _tier = tier;
        _promo = promo;
        _customRegion = customRegion;
        _remoteConfigMarker = remoteConfigMarker;
    }

    /**
     * The store SKU, which is the product id.
     */
    public String getSku() {
        return _productId;
    }

    public String getProductId() {
        return _productId;
    }

    public String getProductIdDiscount() {
        return _productIdDiscount;
    }

    public EPurchaseType getPurchaseType() {
        return _purchaseType;
    }

    public String getProductTypeString() {
        return _productTypeString;
    }

    public long getStartTime() {
        return _startTime;
    }

    public IModelTier getTier() {
        return _tier;
    }

    public IPromoTierRequest getPromo() {
        return _promo;
    }

    public boolean isCustomRegion() {
        return _customRegion;
    }

    public String getRemoteConfigMarker() {
        return _remoteConfigMarker;
    }

    public String getTierName() {
        return _tier.getName();
    }
}
