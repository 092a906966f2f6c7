/*
 * Pairs one media blob with its group id and location, and defers selection and thumbnail loading
 * to the IMediaItemContext it was built with, so it keeps no selection state of its own.
 */
package company.km.syncdji.android.ui.list_components.media_items;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;

/**
 * One media item of a list, in its day group.
 */
public class ModelMediaItem implements IModelMediaItem {
    private final IMediaItemContext _context;
    private final String _groupId;
    private final IMediaBlob _blob;
    private final int _location;

    public ModelMediaItem(IMediaItemContext context, String groupId, IMediaBlob blob, int location) {
        _context = context;
        _groupId = groupId;
        _blob = blob;
        _location = location;
    }

    @Override
    public String getGroupId() {
        return _groupId;
    }

    @Override
    public int getLocation() {
        return _location;
    }

    public String getBlobId() {
        return _blob.getId();
    }

    public IMediaBlob getBlob() {
        return _blob;
    }

    /**
     * getSelectedState returns a boxed Boolean; comparing against Boolean.TRUE turns both false
     * and null into false without unboxing a null.
     */
    public boolean isSelected() {
        return Boolean.TRUE.equals(_context.getSelectedState(this));
    }

    /**
     * Hands over this item's blob rather than the item itself, and the ThumbFile reaches the
     * caller only through the result callback.
     */
    public void fetchThumbnail(Functions.IAction1<ThumbFile> result) {
        _context.fetchThumbnail(_blob, result);
    }
}
