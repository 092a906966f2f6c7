// Stand-in for the Amazon In-App Purchasing API 2.x class of the same name (the Amazon store cannot be had here).
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {
    private final RequestId _requestId;
    private final RequestStatus _requestStatus;
    private final Map<String, Product> _productData;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Map<String, Product> productData) {
        _requestId = requestId;
        _requestStatus = requestStatus;
        _productData = productData;
    }

    public RequestId getRequestId() {
        return _requestId;
    }

    public RequestStatus getRequestStatus() {
        return _requestStatus;
    }

    public Map<String, Product> getProductData() {
        return _productData;
    }

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }
}
