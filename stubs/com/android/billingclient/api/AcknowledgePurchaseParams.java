// Stand-in for the Google Play Billing Library 4.x class of the same name (the store cannot be had here).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private final String _purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        _purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    public static final class Builder {
        private String _purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            _purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(_purchaseToken);
        }
    }
}
