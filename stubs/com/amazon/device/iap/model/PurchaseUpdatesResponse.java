// Stand-in for the Amazon In-App Purchasing API 2.x class of the same name (the Amazon store cannot be had here).
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    private final RequestId _requestId;
    private final RequestStatus _requestStatus;
    private final List<Receipt> _receipts;
    private final boolean _hasMore;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, List<Receipt> receipts, boolean hasMore) {
        _requestId = requestId;
        _requestStatus = requestStatus;
        _receipts = receipts;
        _hasMore = hasMore;
    }

    public RequestId getRequestId() {
        return _requestId;
    }

    public RequestStatus getRequestStatus() {
        return _requestStatus;
    }

    public List<Receipt> getReceipts() {
        return _receipts;
    }

    public boolean hasMore() {
        return _hasMore;
    }

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }
}
