package company.km.syncdji.android.dji_service.view_models;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.EStorageStatus;
import company.km.syncdji.android.dji_service.ModelBlobs;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.BaseEvent;
import company.km.syncdji.android.ui.fragment.filter.ListFilters;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaGroup;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The list state of one location (1 = library, 6 = device): the source blobs, the list items the
 * factory builds from them, the filtered content and the selection. setSource runs on the main
 * thread, refreshFilters on the blob service's dispatcher, so the state is guarded and LiveData
 * values are posted off the main thread.
 */
class ModelStorage {
    private final int _location;
    private final Functions.IF1<? extends List, ModelBlobs> _itemsFactory;
    private final ListFilters _filters = new ListFilters();
    private final SelectableContext _selectableContext;
    private final MutableLiveData<BlobsContent> _liveBlobModels = new MutableLiveData<>();
    private final MutableLiveData<BaseEvent> _liveBlobAttributes = new MutableLiveData<>();

    private EStorageStatus _status = EStorageStatus.OK;
    /** All items the factory built from the current source, before filtering. */
    private List<IModelMediaItem> _items = Collections.emptyList();
    private Map<String, IMediaBlob> _blobs = Collections.emptyMap();
    private String _search;
    private int _hiddenCount;

    ModelStorage(int location, Functions.IF1<? extends List, ModelBlobs> itemsFactory) {
        _location = location;
        _itemsFactory = itemsFactory;
        _selectableContext = new SelectableContext(() -> postAttribute(ViewModelSync4Dji.PAYLOAD_BLOB_SELECTED_MODE));
    }

    /** setValue on the main thread, postValue elsewhere. */
    static <T> void setOrPost(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper())
            liveData.setValue(value);
        else
            liveData.postValue(value);
    }

    int getLocation() {
        return _location;
    }

    ListFilters getFilters() {
        return _filters;
    }

    synchronized int hiddenByFilterItems() {
        return _hiddenCount;
    }

    LiveData<BlobsContent> getLiveBlobModels() {
        return _liveBlobModels;
    }

    /** Emits BaseEvent(location, PAYLOAD_BLOB_SELECTED_MODE / PAYLOAD_BLOB_UPDATE_FILTERS). */
    LiveData<BaseEvent> getLiveBlobAttributes() {
        return _liveBlobAttributes;
    }

    @NonNull
    SelectableContext getSelectableContext() {
        return _selectableContext;
    }

    synchronized boolean isBlobExist(String blobId) {
        return _blobs.containsKey(blobId);
    }

    /** Null for an unknown id. */
    synchronized IMediaBlob getBlob(String id) {
        return _blobs.get(id);
    }

    /** The selected blobs in list order. */
    ArrayList<IMediaBlob> getSelectedBlobs() {
        List<String> ids = _selectableContext.getSelectedIds();
        ArrayList<IMediaBlob> result = new ArrayList<>(ids.size());
        synchronized (this) {
            for (String id : ids) {
                IMediaBlob blob = _blobs.get(id);
                if (blob != null)
                    result.add(blob);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    void setSource(ModelBlobs source) {
        List<IModelMediaItem> items = _itemsFactory.call(source);
        Map<String, IMediaBlob> blobs = new HashMap<>();
        for (IMediaBlob blob : source.getAllItems())
            blobs.put(blob.getId(), blob);
        synchronized (this) {
            _status = source.getStatus();
            _items = items;
            _blobs = blobs;
        }
        applyFilters();
    }

    /** Applies the search text (matched against the blobs' file names) and rebuilds. */
    void setupFilters(String search) {
        synchronized (this) {
            _filters.setSearch(search);
            _search = search == null || search.trim().isEmpty() ? null : search.trim().toLowerCase(Locale.US);
        }
        applyFilters();
        postAttribute(ViewModelSync4Dji.PAYLOAD_BLOB_UPDATE_FILTERS);
    }

    /** Re-applies the filters after blob attributes changed; may run off the main thread. */
    void refreshFilters() {
        applyFilters();
        postAttribute(ViewModelSync4Dji.PAYLOAD_BLOB_UPDATE_FILTERS);
    }

    /**
     * Keeps the items that pass the filter and the group headers that still have items, posts the
     * content and hands the visible ids by group to the selection.
     */
    private void applyFilters() {
        List<IModelMediaItem> visible = new ArrayList<>();
        Map<String, List<String>> groups = new LinkedHashMap<>();
        BlobsContent content;
        synchronized (this) {
            ModelMediaGroup pendingGroup = null;
            int hidden = 0;
            for (IModelMediaItem item : _items) {
                if (item instanceof ModelMediaGroup) {
                    pendingGroup = (ModelMediaGroup) item;
                    continue;
                }
                if (item instanceof ModelMediaItem) {
                    ModelMediaItem mediaItem = (ModelMediaItem) item;
                    if (!accept(mediaItem.getBlob())) {
                        hidden++;
                        continue;
                    }
                    List<String> ids = groups.get(mediaItem.getGroupId());
                    if (ids == null) {
                        ids = new ArrayList<>();
                        groups.put(mediaItem.getGroupId(), ids);
                    }
                    ids.add(mediaItem.getBlobId());
                }
                if (pendingGroup != null) {
                    visible.add(pendingGroup);
                    pendingGroup = null;
                }
                visible.add(item);
            }
            _hiddenCount = hidden;
            content = new BlobsContent(_location, _status, visible);
        }
        _selectableContext.setItems(groups);
        setOrPost(_liveBlobModels, content);
    }

    private boolean accept(IMediaBlob blob) {
        if (!_filters.isMatch(blob))
            return false;
        if (_search == null)
            return true;
        // A library file's identifier is a generated id, so the search reads the file name.
        String name = blob instanceof DjiBlob ? ((DjiBlob) blob).getEntity().FileName : blob.getFileIdentifier();
        return name != null && name.toLowerCase(Locale.US).contains(_search);
    }

    private void postAttribute(Object payload) {
        setOrPost(_liveBlobAttributes, new BaseEvent(_location, payload));
    }
}
