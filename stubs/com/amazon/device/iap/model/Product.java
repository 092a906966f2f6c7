// Stand-in for the Amazon In-App Purchasing API 2.x class of the same name (the Amazon store cannot be had here).
package com.amazon.device.iap.model;

public final class Product {
    private final String _sku;
    private final String _price;

    public Product(String sku, String price) {
        _sku = sku;
        _price = price;
    }

    public String getSku() {
        return _sku;
    }

    public String getPrice() {
        return _price;
    }
}
