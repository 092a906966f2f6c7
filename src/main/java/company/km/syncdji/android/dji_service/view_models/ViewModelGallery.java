package company.km.syncdji.android.dji_service.view_models;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.IDjiConnectionState;
import company.km.syncdji.android.dji_service.blobs.BlobInfo;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.OperationsStatus;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.model.UpdateBlobStatesModel;
import company.km.syncdji.android.ui.fragment.preview.IModelGalleryItem;
import company.km.syncdji.android.ui.fragment.preview.ViewControllerInfo;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gallery over the main model's current storage: its items (without group headers), the
 * current position and the info panel of the current blob. The item list follows the storage's
 * content, so a deleted blob leaves the gallery and an empty list closes it.
 */
public class ViewModelGallery extends ViewModel implements IViewModelHyperlapseContext {
    private final ViewModelSync4Dji _mainModel;
    private final MutableLiveData<List<IModelGalleryItem>> _liveContent = new MutableLiveData<>();
    private final MutableLiveData<ViewControllerInfo.ViewInfoState> _liveBlobInfoState = new MutableLiveData<>();
    private final MutableLiveData<BlobInfo> _liveBlobInfo = new MutableLiveData<>();
    private final Observer<BlobsContent> _contentObserver = this::receiveContent;

    private LiveData<BlobsContent> _source;
    /** The storage browsed: 1 = library, 6 = device. */
    private int _location = 1;
    private List<IModelGalleryItem> _items = Collections.emptyList();
    private int _position;
    /** The id to open on the first content; null opens the first item. */
    private String _startId;

    private ViewModelGallery(ViewModelSync4Dji mainModel) {
        _mainModel = mainModel;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (_source != null)
            _source.removeObserver(_contentObserver);
    }

    /** Starts following the current storage and opens the item with startId (may be null). */
    public void init(String startId) {
        _startId = startId;
        if (_source != null)
            _source.removeObserver(_contentObserver);
        _location = _mainModel.getCurrentStorage();
        _source = _location == 6 ? _mainModel.getDeviceBlobs() : _mainModel.getLibraryBlobs();
        _source.observeForever(_contentObserver);
    }

    private void receiveContent(BlobsContent content) {
        if (content == null)
            return;

        IMediaBlob current = getBlob();
        String targetId = _startId != null ? _startId : current != null ? current.getId() : null;
        _startId = null;

        List<IModelGalleryItem> items = new ArrayList<>();
        int position = -1;
        for (IModelMediaItem item : content.getItems()) {
            if (item instanceof ModelMediaItem) {
                IMediaBlob blob = ((ModelMediaItem) item).getBlob();
                if (targetId != null && targetId.equals(blob.getId()))
                    position = items.size();
                items.add(new GalleryItem(blob));
            }
        }

        boolean sameIds = items.size() == _items.size();
        for (int i = 0; sameIds && i < items.size(); i++)
            sameIds = items.get(i).getBlob().getId().equals(_items.get(i).getBlob().getId());

        _items = items;
        // A removed current item gives way to the one now at its place (or the last one).
        _position = position >= 0 ? position : Math.max(0, Math.min(_position, items.size() - 1));
        // The pages are rebuilt on each post, so a change of attributes only is not posted.
        if (!sameIds || _liveContent.getValue() == null)
            _liveContent.setValue(items);
        if (current == null || current != getBlob())
            onPositionChanged();
    }

    public LiveData<List<IModelGalleryItem>> getContentLiveData() {
        return _liveContent;
    }

    public int getCurrentPosition() {
        return _position;
    }

    public void setCurrentPosition(int position) {
        if (_position == position)
            return;
        _position = position;
        onPositionChanged();
    }

    private void onPositionChanged() {
        ViewControllerInfo.ViewInfoState state = _liveBlobInfoState.getValue();
        setInfoState(state != null && state.IsActive);
        refreshBlobInfo();
    }

    public int getItemsCount() {
        return _items.size();
    }

    /** The current item; null when there is none. */
    public IModelGalleryItem getModel() {
        List<IModelGalleryItem> items = _items;
        int position = _position;
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public IMediaBlob getBlob() {
        IModelGalleryItem model = getModel();
        return model == null ? null : model.getBlob();
    }

    @Override
    public ViewModelSync4Dji getMainModel() {
        return _mainModel;
    }

    /** The medium preview of a drone blob, fetched ahead of the thumbnails. */
    public void fetchPreview(IMediaBlob blob, Functions.IAction1<ThumbFile> result) {
        _mainModel.fetchPreview(blob, result);
    }

    public LiveData<ViewControllerInfo.ViewInfoState> getLiveBlobInfoState() {
        return _liveBlobInfoState;
    }

    public void setInfoState(boolean active) {
        ViewControllerInfo.ViewInfoState state = new ViewControllerInfo.ViewInfoState();
        state.IsActive = active;
        _liveBlobInfoState.setValue(state);
    }

    public LiveData<BlobInfo> getLiveBlobInfo() {
        return _liveBlobInfo;
    }

    /** Fetches the current blob's info; a result for a blob no longer current is dropped. */
    public void refreshBlobInfo() {
        final IMediaBlob blob = getBlob();
        if (blob == null)
            return;
        _mainModel.fetchBlobInfo(blob, info -> {
            if (blob == getBlob())
                _liveBlobInfo.postValue(info);
        });
    }

    public LiveData<OperationsStatus> getLiveTasksStatus() {
        return _mainModel.getLiveTasksStatus();
    }

    public LiveData<IDjiConnectionState> getLiveConnectionState() {
        return _mainModel.getLiveConnectionState();
    }

    /** True when browsing the device storage (6) rather than the library (1). */
    public boolean isDeviceMode() {
        return _location == 6;
    }

    public DeviceInfo getDeviceInfo() {
        return _mainModel.getDeviceInfo();
    }

    /** Applies like or colour to the current blob only. */
    public void setupParameters(UpdateBlobStatesModel model) {
        IMediaBlob blob = getBlob();
        if (blob != null)
            _mainModel.setupParameters(Functions.toArrayList(blob), model);
    }

    /** Deletes the current blob from the storage being browsed, without confirmation. */
    public void removeBlob() {
        IMediaBlob blob = getBlob();
        if (blob != null)
            _mainModel.removeBlobs(_location, Functions.toArrayList(blob));
    }

    /** Queues the download (operation 1) of the current blob. */
    public void download() {
        IMediaBlob blob = getBlob();
        if (blob != null)
            _mainModel.processAction(Functions.toArrayList(blob), 1, null);
    }

    public boolean needShowExportSettings() {
        return _mainModel.needShowExportSettings();
    }

    public boolean fillExportParams(Bundle bundle) {
        IMediaBlob blob = getBlob();
        return blob != null && _mainModel.fillExportParams(bundle, Functions.toArrayList(blob));
    }

    /** One gallery page over a blob. */
    private class GalleryItem implements IModelGalleryItem {
        private final IMediaBlob _blob;

        GalleryItem(IMediaBlob blob) {
            _blob = blob;
        }

        @Override
        public IMediaBlob getBlob() {
            return _blob;
        }

        @Override
        public boolean isVideo() {
            return _blob.isVideo();
        }

        @Override
        public boolean isHyperLapse() {
            return _blob.isHyperLapse();
        }

        @Override
        public boolean isRaw() {
            return _blob.isRAW();
        }

        /** True when the blob is local or the library now holds a copy of it. */
        @Override
        public boolean withLocalBlob() {
            return _blob.isLocal() || _mainModel.isLocalBlobExist(_blob.getId());
        }
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final ViewModelSync4Dji _mainModel;

        public Factory(ViewModelSync4Dji mainModel) {
            _mainModel = mainModel;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ViewModelGallery(_mainModel);
        }
    }
}
