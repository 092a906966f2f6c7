package company.km.syncdji.android.dji_service;

import company.km.syncdji.android.dji_service.blobs.IMediaBlob;

import java.util.ArrayList;
import java.util.List;

/**
 * One storage listing: the items of the library (location 1) or of the device (location 6).
 */
public class ModelBlobs {
    /**
     * The device list after a detach: location 6, no items.
     */
    public static final ModelBlobs EMPTY = new ModelBlobs(null, EStorageStatus.OK, new ArrayList<>(), 6);

    private final String _deviceId;
    private final EStorageStatus _status;
    private final List<IMediaBlob> _items;
    private final int _location;

    public ModelBlobs(String deviceId, EStorageStatus status, List<IMediaBlob> items, int location) {
        _deviceId = deviceId;
        _status = status;
        _items = items;
        _location = location;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    public List<IMediaBlob> getAllItems() {
        return _items;
    }

    public EStorageStatus getStatus() {
        return _status;
    }

    public int getLocation() {
        return _location;
    }
}
