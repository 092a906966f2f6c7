// Stand-in for the Amazon In-App Purchasing API 2.x class of the same name (the Amazon store cannot be had here).
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    private final RequestId _requestId;
    private final RequestStatus _requestStatus;
    private final Receipt _receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt) {
        _requestId = requestId;
        _requestStatus = requestStatus;
        _receipt = receipt;
    }

    public RequestId getRequestId() {
        return _requestId;
    }

    public RequestStatus getRequestStatus() {
        return _requestStatus;
    }

    public Receipt getReceipt() {
        return _receipt;
    }

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }
}
