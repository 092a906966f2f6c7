/*
 * Ties one attached product and its device id to the remote handler made for it in the
 * constructor, which gets this connection back to read the id and camera. Model name and camera
 * are read from the product on each call, not stored.
 */
package company.km.syncdji.android.dji_service;

import company.km.syncdji.android.ISync4DjiContext;

import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;

/**
 * One attached drone with the handler that lists and fetches its media. Equality is identity.
 */
public class Sync4DjiDeviceConnection {
    private final BaseProduct _product;
    private final String _deviceId;
    private final Sync4DjiHandlerRemote _handler;
    /**
     * Volatile so a flag set on one thread is seen by readers on another; nothing shown here
     * clears it.
     */
    private volatile boolean _analyticsSent;

    Sync4DjiDeviceConnection(ISync4DjiContext context, IBlobService blobService, BaseProduct product, String deviceId) {
        _product = product;
        _deviceId = deviceId;
        // Built after the id field is set, because the handler's constructor calls getDeviceId for
        // its empty snapshot.
        _handler = new Sync4DjiHandlerRemote(context, blobService, this);
    }

    public Sync4DjiHandlerRemote getHandler() {
        return _handler;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    public boolean isAnalyticsSent() {
        return _analyticsSent;
    }

    public void setAnalyticsSent(boolean analyticsSent) {
        _analyticsSent = analyticsSent;
    }

    public String getModelName() {
        return _product.getModel().getDisplayName();
    }

    public Camera getCamera() {
        return _product.getCamera();
    }

    BaseProduct getProduct() {
        return _product;
    }
}
