package company.km.syncdji.android.billing;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.log.LogWriter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Amazon Appstore client (Amazon IAP 2). Uncanceled receipts are the active purchases, canceled
 * ones the history. Response codes use the Play codes PurchasesManager knows (4 = item
 * unavailable).
 */
public class MarketModuleAmazon implements IMarketModule, PurchasingListener {
    /**
     * Installed from the Amazon Appstore (or forced), and only an Amazon device.
     */
    public static final int STORE_TYPE_AMAZON = 2;
    public static final int STORE_TYPE_AMAZON_DEVICE = 3;

    private final boolean _isAmazonStore;
    private final Map<RequestId, ISKUPurchaseModuleDetailsListener> _detailsListeners = new ConcurrentHashMap<>();
    private final List<Receipt> _receipts = new ArrayList<>();
    private final List<Functions.IAction1<IPurchasesManager.EPurchaseRestoreState>> _restoreListeners = new ArrayList<>();
    private volatile IPurchaseModuleListener _listener;
    private volatile boolean _unavailable;

    public MarketModuleAmazon(Context context, boolean isAmazonStore) {
        _isAmazonStore = isAmazonStore;
        PurchasingService.registerListener(context.getApplicationContext(), this);
    }

    @Override
    public void setListener(IPurchaseModuleListener listener) {
        _listener = listener;
    }

    @Override
    public int getType() {
        return _isAmazonStore ? STORE_TYPE_AMAZON : STORE_TYPE_AMAZON_DEVICE;
    }

    @Override
    public boolean isUnavailable() {
        return _unavailable;
    }

    @Override
    public void fetchPurchases() {
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void restorePurchased(Functions.IAction1<IPurchasesManager.EPurchaseRestoreState> listener) {
        synchronized (_restoreListeners) {
            _restoreListeners.add(listener);
        }
        fetchPurchases();
    }

    @Override
    public void startPurchaseFlow(Activity activity, String sku, EPurchaseType purchaseType) {
        PurchasingService.purchase(sku);
    }

    @Override
    public void loadSKUDetails(List<String> skuList, EPurchaseType purchaseType, ISKUPurchaseModuleDetailsListener listener) {
        _detailsListeners.put(PurchasingService.getProductData(new HashSet<>(skuList)), listener);
    }

    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
    }

    /**
     * Amazon gives prices as text only, so the amount is left 0.
     */
    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        ISKUPurchaseModuleDetailsListener listener = _detailsListeners.remove(response.getRequestId());
        if (listener == null) {
            return;
        }
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            _unavailable = response.getRequestStatus() == ProductDataResponse.RequestStatus.NOT_SUPPORTED;
            listener.onDetailsFailed(6);
            return;
        }
        List<SkuDetailsModel> models = new ArrayList<>();
        for (Product product : response.getProductData().values()) {
            models.add(new SkuDetailsModel(product.getSku(), product.getPrice(), 0, null));
        }
        listener.onDetailsLoaded(models);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Receipt receipt = response.getReceipt();
                if (receipt.getProductType() != ProductType.CONSUMABLE) {
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                }
                _listener.updateFlowStatus(toModel(receipt), 0);
                fetchPurchases();
                break;
            case ALREADY_PURCHASED:
                _listener.updateFlowStatus(null, 7);
                break;
            case INVALID_SKU:
                _listener.updateFlowStatus(null, 4);
                break;
            case NOT_SUPPORTED:
                _unavailable = true;
                _listener.updateFlowStatus(null, 3);
                break;
            default:
                _listener.updateFlowStatus(null, 6);
                break;
        }
    }

    /**
     * Collects pages until the last one, then reports. A failure reports nothing.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            LogWriter.d("Amazon purchase updates failed: " + response.getRequestStatus());
            _unavailable = response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED;
            _receipts.clear();
            finishRestore(IPurchasesManager.EPurchaseRestoreState.FAILED);
            return;
        }
        _receipts.addAll(response.getReceipts());
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false);
            return;
        }
        List<IPurchaseModel> active = new ArrayList<>();
        List<IPurchaseModel> history = new ArrayList<>();
        for (Receipt receipt : _receipts) {
            (receipt.isCanceled() ? history : active).add(toModel(receipt));
        }
        _receipts.clear();
        _listener.onReceivePurchasesActive(active);
        _listener.onReceivePurchasesHistory(history);
        finishRestore(active.isEmpty() ? IPurchasesManager.EPurchaseRestoreState.NOTHING_FOUND : IPurchasesManager.EPurchaseRestoreState.RESTORED);
    }

    private void finishRestore(IPurchasesManager.EPurchaseRestoreState state) {
        List<Functions.IAction1<IPurchasesManager.EPurchaseRestoreState>> listeners;
        synchronized (_restoreListeners) {
            listeners = new ArrayList<>(_restoreListeners);
            _restoreListeners.clear();
        }
        for (Functions.IAction1<IPurchasesManager.EPurchaseRestoreState> listener : listeners) {
            listener.run(state);
        }
    }

    private static IPurchaseModel toModel(Receipt receipt) {
        return new PurchaseModel(receipt.getSku(), receipt.getPurchaseDate().getTime(), receipt.getProductType() == ProductType.SUBSCRIPTION);
    }
}
