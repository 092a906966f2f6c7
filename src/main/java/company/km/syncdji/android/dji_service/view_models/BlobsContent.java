/*
 * Bundles what one filtering pass produced for the list screen: the location, the storage status
 * at that time and the visible items. Every field is final and set once.
 */
package company.km.syncdji.android.dji_service.view_models;

import company.km.syncdji.android.dji_service.EStorageStatus;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;

import java.util.List;

/**
 * One filtered listing of a storage: day groups and items, in list order.
 */
public class BlobsContent {
    private final int _location;
    private final EStorageStatus _status;
    private final List<IModelMediaItem> _items;

    /**
     * Package-private, so outside code can read this content but only code in this package creates
     * it.
     */
    BlobsContent(int location, EStorageStatus status, List<IModelMediaItem> items) {
        _location = location;
        _status = status;
        _items = items;
    }

    /** 1 = library, 6 = device. */
    public int getLocation() {
        return _location;
    }

    public EStorageStatus getStatus() {
        return _status;
    }

    public List<IModelMediaItem> getItems() {
        return _items;
    }
}
