/*
 * Specializes the storage for one drone: the device's DeviceId becomes the storage id, and the
 * base class looks up the delete queue's provider by that id. The title and remote flag are
 * overridden.
 */
package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.data_access_layer.EntityDevice;
import company.km.syncdji.android.dji_service.IOperationsContext;

/**
 * The operations of one drone, keyed by its device id.
 */
public class BlobStorageDevice extends BlobStorage {
    private final EntityDevice _device;

    public <T extends IOperationsContext & IOperationQueueProvider> BlobStorageDevice(T context, EntityDevice device) {
        super(context, device.DeviceId);
        _device = device;
    }

    /**
     * The drone's model name.
     */
    @Override
    public String getTitle() {
        // Falls back to the device id when the record has no model name.
        return _device.Model != null ? _device.Model : _device.DeviceId;
    }

    @Override
    public boolean isRemoteStorage() {
        return true;
    }
}
