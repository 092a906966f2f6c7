// Stand-in for the Google Play Billing Library 4.x class of the same name (the store cannot be had here).
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails _skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        _skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return _skuDetails;
    }

    public static class Builder {
        private SkuDetails _skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            _skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(_skuDetails);
        }
    }
}
