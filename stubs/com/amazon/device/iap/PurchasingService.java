// Stand-in for the Amazon In-App Purchasing API 2.x class of the same name (the Amazon store cannot be had here).
// It answers like a store where nothing is bought: no receipts, product data for every SKU asked,
// and purchases that fail. Answers arrive on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static final Handler _handler = new Handler(Looper.getMainLooper());
    private static PurchasingListener _listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        _listener = listener;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        PurchasingListener listener = _listener;
        _handler.post(() -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<>(), false)));
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId requestId = new RequestId();
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            products.put(sku, new Product(sku, "$0.99"));
        }
        PurchasingListener listener = _listener;
        _handler.post(() -> listener.onProductDataResponse(new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
        return requestId;
    }

    public static RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        PurchasingListener listener = _listener;
        _handler.post(() -> listener.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, null)));
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
    }
}
