// Stand-in for the Amazon In-App Purchasing API 2.x class of the same name (the Amazon store cannot be had here).
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {
    private final String _receiptId;
    private final String _sku;
    private final ProductType _productType;
    private final Date _purchaseDate;
    private final Date _cancelDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate, Date cancelDate) {
        _receiptId = receiptId;
        _sku = sku;
        _productType = productType;
        _purchaseDate = purchaseDate;
        _cancelDate = cancelDate;
    }

    public String getReceiptId() {
        return _receiptId;
    }

    public String getSku() {
        return _sku;
    }

    public ProductType getProductType() {
        return _productType;
    }

    public Date getPurchaseDate() {
        return _purchaseDate;
    }

    public boolean isCanceled() {
        return _cancelDate != null;
    }
}
