// Stand-in for the Google Play Billing Library 4.x class of the same name (the store cannot be had here).
package com.android.billingclient.api;

public class SkuDetails {
    private final String _sku;
    private final String _type;
    private final String _price;
    private final long _priceAmountMicros;
    private final String _priceCurrencyCode;

    SkuDetails(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode) {
        _sku = sku;
        _type = type;
        _price = price;
        _priceAmountMicros = priceAmountMicros;
        _priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return _sku;
    }

    public String getType() {
        return _type;
    }

    public String getPrice() {
        return _price;
    }

    public long getPriceAmountMicros() {
        return _priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return _priceCurrencyCode;
    }
}
