// Stand-in for the Google Play Billing Library 4.x class of the same name (the store cannot be had here).
package com.android.billingclient.api;

public final class BillingResult {
    private final int _responseCode;

    private BillingResult(int responseCode) {
        _responseCode = responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return _responseCode;
    }

    public static final class Builder {
        private int _responseCode;

        public Builder setResponseCode(int responseCode) {
            _responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(_responseCode);
        }
    }
}
