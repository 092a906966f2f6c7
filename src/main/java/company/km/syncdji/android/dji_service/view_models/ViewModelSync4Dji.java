/*
 * Adapts the injected Sync4Dji service for two media lists, storage 1 for the library and storage
 * 6 for the device: it keeps one ModelStorage per list and turns each ModelBlobs snapshot from the
 * service into date-grouped list models. Blob snapshots, device operation updates and connection
 * changes reach it through LiveData observers registered in the constructor. Selection, filtering,
 * deletion, export and edit requests from the UI are resolved against the storage named by the
 * current storage index or an explicit category, then passed to the service's blob context. Many
 * of these requests leave select mode after dispatching. The forever observers and pending handler
 * posts are released in onCleared.
 */
package company.km.syncdji.android.dji_service.view_models;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.work.Data;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.BatteryServiceV2;
import company.km.syncdji.android.dji_service.EStorageStatus;
import company.km.syncdji.android.dji_service.IDjiConnectionState;
import company.km.syncdji.android.dji_service.ModelBlobs;
import company.km.syncdji.android.dji_service.ProcessResult;
import company.km.syncdji.android.dji_service.Sync4Dji;
import company.km.syncdji.android.dji_service.blobs.ActiveOperations;
import company.km.syncdji.android.dji_service.blobs.BlobInfo;
import company.km.syncdji.android.dji_service.blobs.IBlobOperation;
import company.km.syncdji.android.dji_service.blobs.IDjiBlobContext;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.OperationGroup;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.dji_service.blobs.trim_video.IVideoTrimParams;
import company.km.syncdji.android.dji_service.extensions.BaseEvent;
import company.km.syncdji.android.dji_service.extensions.LiveDataEvent;
import company.km.syncdji.android.dji_service.extensions.OperationsStatus;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.help_classes.DateTimeHelper;
import company.km.syncdji.android.help_classes.NotificationHandler;
import company.km.syncdji.android.help_classes.OneTimeLiveData;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.ProcessExportSettingsModel;
import company.km.syncdji.android.model.UpdateBlobStatesModel;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.preference.settings.ExportSettingsPreferences;
import company.km.syncdji.android.referrals.service.ReferralService;
import company.km.syncdji.android.ui.controller.purchases.BillingUtil;
import company.km.syncdji.android.ui.fragment.filter.ListFilters;
import company.km.syncdji.android.ui.list_components.media_items.IMediaDeleteModel;
import company.km.syncdji.android.ui.list_components.media_items.IMediaFeaturesModel;
import company.km.syncdji.android.ui.list_components.media_items.IMediaItemContext;
import company.km.syncdji.android.ui.list_components.media_items.IMediaPropertyModel;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.IViewMediaItemContext;
import company.km.syncdji.android.ui.list_components.media_items.IViewMediaModelBase;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaGroup;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;
import company.km.syncdji.android.ui.list_components.task_items.IModelTaskItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class ViewModelSync4Dji extends ViewModel
        implements IMediaItemContext, IViewMediaModelBase, IMediaDeleteModel, IMediaPropertyModel, IMediaFeaturesModel, IViewMediaItemContext {
    /**
     * Payload tokens are plain Object instances, so they carry no data and can only be told apart
     * by reference identity.
     */
    public static final Object PAYLOAD_BLOB_SELECTED_MODE = new Object();
    public static final Object PAYLOAD_BLOB_UPDATE_FILTERS = new Object();
    public static final Object PAYLOAD_BLOB_UPDATE_THUMBS = new Object();
    public static final Object PAYLOAD_BLOB_UPDATE_DOWNLOADS = new Object();

    /**
     * Bundles the live data returned by getBlobsMediatorById, so one call gives a caller
     * everything it needs to follow a single blob's processing group.
     */
    public static class MediatorsContainer {
        /**
         * Each value is the operation whose status changed most recently, not the status itself,
         * so observers can tell which operation in the group moved.
         */
        public final MediatorLiveData<IBlobOperation> lastChangedStatus;
        public final MediatorLiveData<IBlobOperation> lastChangedProgress;
        public final LiveData<List<IBlobOperation>> operations;

        /**
         * Package-private, so only this view model can build one.
         */
        MediatorsContainer(MediatorLiveData<IBlobOperation> status, MediatorLiveData<IBlobOperation> liveProgress, LiveData<List<IBlobOperation>> operations) {
            lastChangedStatus = status;
            lastChangedProgress = liveProgress;
            this.operations = operations;
        }
    }

    /**
     * Filled by the inject call in the constructor, so no injected field can be used before that
     * call.
     */
    @Inject
    Sync4Dji SyncDji;
    @Inject
    ReferralService ReferralService;
    @Inject
    IAnalyticsHelper AnalyticsHelper;
    @Inject
    IPurchasesManager PurchasesManager;

    public IPurchasesManager getPurchaseManager() {
        return PurchasesManager;
    }

    /**
     * Starts at 1, so until setCurrentStorage is called, every current-storage method works on the
     * library list.
     */
    private int _currentStorage = 1;

    /**
     * Fired on each device operations update with category 6 and PAYLOAD_BLOB_UPDATE_DOWNLOADS, so
     * device list rows can refresh their download state.
     */
    private final LiveDataEvent _liveProcessingBlobs;

    /**
     * Holds only keys 1 and 6, set in the constructor; any other category gives null from
     * getStorage.
     */
    private SparseArray<ModelStorage> _storageEntries;
    /**
     * Bound to the main looper, so runnables posted here may safely touch main-thread-only
     * LiveData APIs.
     */
    private final Handler _handler;
    /**
     * Mediator over the service's connection state. Its source callback runs only while this live
     * data has an active observer, so the side effects in that callback need one too.
     */
    private final LiveData<IDjiConnectionState> _liveConnectionState;
    private final LiveData<BatteryServiceV2.StatusUnit> _batteryStatus;
    /**
     * getRemoveRejectedLiveEvent and removeRejected return this same instance on every call, not a
     * fresh one per request.
     */
    private OneTimeLiveData<Integer> _removeRejectedLiveEvent;
    private OneTimeLiveData<Integer> _downloadPickedLiveEvent;
    /**
     * Backs the generic getProperty and setProperty, so values live as long as this view model.
     */
    private final Map<String, Object> _properties;
    /**
     * Combines the select-mode streams of both storages; its value is whichever storage emitted
     * last.
     */
    private final MediatorLiveData<Boolean> _liveSelectionMode;
    /**
     * Latest snapshot from the device operations observer; it stays null until the first emission,
     * and getProcessingStatus treats that as no activity.
     */
    private ActiveOperations _activeDownloads;

    // Kept as fields so the same instances can be removed in onCleared
    private final Observer<ModelBlobs> _deviceBlobsObserver = this::receiveBlobsRemote;
    /**
     * Receives the same handler as the device observer, since receiveBlobs picks the storage from
     * the snapshot's own location.
     */
    private final Observer<ModelBlobs> _libraryBlobsObserver = this::receiveBlobsLocal;
    private final Observer<ActiveOperations> _deviceOperationsObserver = this::onReceiveDeviceOperations;

    /**
     * Returns the service itself, so callers get the full service through the context interface.
     */
    ISync4DjiContext getContext() {
        return SyncDji;
    }

    /**
     * Throws NullPointerException for a category other than 1 or 6, because getStorage then
     * returns null.
     */
    public int getHiddenByFilterItemsCount(int category) {
        return getStorage(category).hiddenByFilterItems();
    }

    public ListFilters filterForLocation(int category) {
        return getStorage(category).getFilters();
    }

    public ListFilters currentFilter() {
        return getStorage(getCurrentStorage()).getFilters();
    }

    /**
     * Applies the search text to whichever list is current when it is called.
     */
    public void updateFilters(String search) {
        updateFilters(getCurrentStorage(), search);
    }

    /**
     * Unlike most public paths, this one checks for a null storage, so an unknown category is
     * ignored.
     */
    private void updateFilters(int category, String search) {
        ModelStorage storage = getStorage(category);
        if (storage != null)
            storage.setupFilters(search);
    }

    /**
     * Order matters here: injection before any service use, storages before the blob observers and
     * the select-mode sources, because both look the storages up.
     */
    public ViewModelSync4Dji() {
        super();

        // Must run first: every service field is null until injection.
        ProgramController.getFullInitComponent().inject(this);

        // Initialises the service before any of its live data or managers are read below.
        SyncDji.init();
        SyncDji.getOperationsManager().cancelTaskNotification();

        MediatorLiveData<IDjiConnectionState> mediatorLiveConnection = new MediatorLiveData<>();
        // Besides forwarding the state, reports each connected device with a non-empty id to the
        // referral service; this runs again on every emission while connected.
        mediatorLiveConnection.addSource(SyncDji.getLiveConnectionState(), state -> {
            onChangeConnection(state);

            if (state != null && state.isDeviceConnected()) {
                String deviceId = state.getDeviceId();
                if (!StringHelper.isEmpty(deviceId))
                    ReferralService.onDeviceConnected(deviceId, state.getDeviceModel());
            }
            // postValue hands the value over on the main thread, so getValue on this mediator can
            // briefly lag the source.
            mediatorLiveConnection.postValue(state);
        });
        _liveConnectionState = mediatorLiveConnection;

        _storageEntries = new SparseArray<>();
        // One shared factory: both storages build their row models with createBlobModels and this
        // view model as item context.
        Functions.IF1<List, ModelBlobs> blobModelsFactory = blobs -> createBlobModels(this, blobs);

        // The keys match the locations carried by ModelBlobs, which receiveBlobs uses to route
        // each snapshot.
        _storageEntries.put(1, new ModelStorage(1, blobModelsFactory));
        _storageEntries.put(6, new ModelStorage(6, blobModelsFactory));

        _properties = new HashMap<>();
        _removeRejectedLiveEvent = new OneTimeLiveData<>();
        _downloadPickedLiveEvent = new OneTimeLiveData<>();

        _batteryStatus = SyncDji.getBatteryService();

        // Created before the device operations observer and used later by getBlobsMediatorById to
        // get back onto the main thread.
        _handler = new Handler(Looper.getMainLooper());

        // observeForever keeps these registrations alive regardless of lifecycle, so they must be
        // removed by hand in onCleared. If the source already holds a value it is delivered at
        // once, which is why the storages exist by now.
        SyncDji.getLiveDeviceBlobs().observeForever(_deviceBlobsObserver);
        SyncDji.getLiveLibraryBlobs().observeForever(_libraryBlobsObserver);

        // getSelectableContext reads the storages, so this must follow their creation.
        _liveSelectionMode = new MediatorLiveData<>();
        _liveSelectionMode.addSource(getSelectableContext(1).getLiveSelectMode(), _liveSelectionMode::setValue);
        _liveSelectionMode.addSource(getSelectableContext(6).getLiveSelectMode(), _liveSelectionMode::setValue);

        _liveProcessingBlobs = new LiveDataEvent();

        // Registered after _liveProcessingBlobs is assigned, since an immediate delivery from
        // observeForever calls setValue on it.
        SyncDji.getOperationsManager().getLiveDeviceOperations().observeForever(_deviceOperationsObserver);
        SyncDji.analyticsHelper().sendInitialAnalytics();
    }

    /**
     * Runs from the connection mediator's source callback for each state, before that state is
     * posted.
     */
    private void onChangeConnection(IDjiConnectionState state) {
        if (state != null && state.isDeviceConnected()) {
            AppPreferences preferences = AppPreferences.INSTANCE;
            // The saved preference makes the reminder a one-time action: once the flag is stored,
            // later connections skip it.
            if (!preferences.isDeviceConnectedBefore()) {
                NotificationHandler.scheduleReminder(SyncDji.getApplicationContext(),
                        1800L, new Data.Builder().putString("Type", "notification.promo.reminder").build());
                preferences.saveDeviceConnected(true);
            }
        } else {
            // On disconnect or a null state, leaves device select mode. The Boolean check treats a
            // null value as not selecting.
            Boolean isDeviceSelect = getLiveSelectMode(6).getValue();
            if (isDeviceSelect != null && isDeviceSelect)
                setSelectMode(6, false);
        }
    }

    /**
     * Removes what the constructor registered; without it the service's live data would hold this
     * view model and keep calling it after it is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        // Errors are only logged, so a failing removal cannot stop onCleared.
        try {
            SyncDji.getLiveDeviceBlobs().removeObserver(_deviceBlobsObserver);
            SyncDji.getLiveLibraryBlobs().removeObserver(_libraryBlobsObserver);
            SyncDji.getOperationsManager().getLiveDeviceOperations().removeObserver(_deviceOperationsObserver);
            // Drops runnables still queued by getBlobsMediatorById, so they never run against a
            // cleared model.
            _handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            LogWriter.e(ex);
        }
    }

    /**
     * Reads the mediator's last posted state, so it is null before the first emission reaches an
     * active observer, or when the state is null.
     */
    String getCurrentDeviceId() {
        IDjiConnectionState connectionState = _liveConnectionState.getValue();
        return connectionState != null ? connectionState.getDeviceId() : null;
    }

    /**
     * Returns null for any category other than 1 or 6; most callers do not check for that.
     */
    private ModelStorage getStorage(int category) {
        return _storageEntries.get(category);
    }

    private ModelStorage getLibrary() {
        return getStorage(1);
    }

    private ModelStorage getDevice() {
        return getStorage(6);
    }

    public LiveData<OperationsStatus> getLiveTasksStatus() {
        return SyncDji.getOperationsManager().getLiveStatus();
    }

    @Override
    public LiveData<IDjiConnectionState> getLiveConnectionState() {
        return _liveConnectionState;
    }

    public LiveData<BlobsContent> getDeviceBlobs() {
        return getDevice().getLiveBlobModels();
    }

    public LiveData<BlobsContent> getLibraryBlobs() {
        return getLibrary().getLiveBlobModels();
    }

    public LiveData<BaseEvent> getDeviceBlobsAttributes() {
        return getDevice().getLiveBlobAttributes();
    }

    public LiveData<BaseEvent> getLibraryBlobsAttributes() {
        return getLibrary().getLiveBlobAttributes();
    }

    public LiveDataEvent getLiveProcessingBlobs() {
        return _liveProcessingBlobs;
    }


    public LiveData<BatteryServiceV2.StatusUnit> getBatteryStatus() {
        return _batteryStatus;
    }

    public LiveData<Integer> getRemoveRejectedLiveEvent() {
        return _removeRejectedLiveEvent;
    }

    public LiveData<Integer> getDownloadPickedLiveEvent() {
        return _downloadPickedLiveEvent;
    }

    /**
     * The value is not checked; it must be 1 or 6 for the current-storage methods to find a
     * storage.
     */
    public void setCurrentStorage(int current) {
        _currentStorage = current;
    }

    @Override
    public int getCurrentStorage() {
        return _currentStorage;
    }

    /**
     * Selection is looked up in the item's own storage, not the current one.
     */
    @Override
    public Boolean getSelectedState(ModelMediaItem blob) {
        return getSelectableContext(blob.getLocation()).getSelectedState(blob.getGroupId(), blob.getBlobId());
    }

    @Override
    public Boolean getSelectedState(ModelMediaGroup group) {
        return getSelectableContext(group.getLocation()).getSelectedState(group.getGroupId());
    }

    @Override
    public int selectedCount() {
        return getSelectableContext(getCurrentStorage()).selectedCount();
    }

    /**
     * Always checks the library storage, whichever list is current.
     */
    boolean isLocalBlobExist(String blobId) {
        return getStorage(1).isBlobExist(blobId);
    }

    public @NonNull
    SelectableContext getSelectableContext() {
        return getStorage(getCurrentStorage()).getSelectableContext();
    }

    private @NonNull
    SelectableContext getSelectableContext(int category) {
        return getStorage(category).getSelectableContext();
    }

    @Override
    public Handler getHandler() {
        return _handler;
    }

    /**
     * Once the service has applied the new state, refreshes filters on both lists: the given
     * storage and the other one.
     */
    private void setupParameters(ModelStorage storage, List<IMediaBlob> blobs, UpdateBlobStatesModel newState) {
        SyncDji.getBlobContext().updateBlobsStates(blobs, newState, () -> {
            storage.refreshFilters();
            // Location 1 is the library, so the other list refreshed here is the device; any other
            // location refreshes the library.
            if (storage.getLocation() == 1)
                getDevice().refreshFilters();
            else
                getLibrary().refreshFilters();
        });
    }

    /**
     * Returns null for an unknown category instead of throwing.
     */
    public ArrayList<IMediaBlob> getSelectedBlobs(int category) {
        ModelStorage storage = getStorage(category);
        return storage == null ? null : storage.getSelectedBlobs();
    }

    public ArrayList<IMediaBlob> getSelectedBlobs() {
        ModelStorage storage = getStorage(getCurrentStorage());
        return storage == null ? null : storage.getSelectedBlobs();
    }

    /**
     * Resolves ids against the current storage only; ids from the other list are not looked up
     * there.
     */
    @Override
    public @Nullable
    OneTimeLiveData<ProcessResult> processAction(int mode, @Nullable ProcessExportSettingsModel modifier, List<String> blobIds) {
        ModelStorage storage = getStorage(getCurrentStorage());
        if (storage == null) return null;

        List<IMediaBlob> blobs = Functions.map(blobIds, storage::getBlob);
        return processAction(blobs, mode, modifier);
    }

    /**
     * Returns null and leaves select mode untouched when the list is empty. Otherwise the result
     * is posted when the service reports back.
     */
    @Override
    public @Nullable
    OneTimeLiveData<ProcessResult> processAction(List<IMediaBlob> blobs, int mode, ProcessExportSettingsModel modifier) {
        if (Functions.isEmpty(blobs)) return null;

        // If mode has bit 16 or 32 set, bit 8 is added, plus bit 1 if any blob is not local.
        // Example: mode 16 with one non-local blob becomes 16 | 8 | 1 = 25; with all blobs local
        // it becomes 24.
        if (Functions.anyFlag(mode, 48)) {
            mode |= 8;
            for (IMediaBlob item : blobs)
                if (!item.isLocal())
                    mode |= 1;
        }

        // The caller gets this object at once; the service fills it later through postValue.
        OneTimeLiveData<ProcessResult> liveResult = new OneTimeLiveData<>();
        SyncDji.getBlobContext().processBlobs(blobs, mode, modifier, liveResult::postValue);
        // Select mode ends as soon as the request is handed over, before any result arrives.
        setSelectMode(getCurrentStorage(), false);
        return liveResult;
    }

    @Override
    public void setupParameters(@NotNull UpdateBlobStatesModel newState) {
        setupParameters(getCurrentStorage(), newState);
    }

    /**
     * Throws for an unknown category, since storage is not checked before getSelectedBlobs.
     */
    public void setupParameters(int category, @NonNull UpdateBlobStatesModel newState) {
        ModelStorage storage = getStorage(category);
        ArrayList<IMediaBlob> blobs = storage.getSelectedBlobs();
        if (Functions.isEmpty(blobs))
            return;

        setupParameters(storage, blobs, newState);
    }

    /**
     * Takes an explicit blob list but still refreshes filters as if the blobs came from the
     * current storage.
     */
    void setupParameters(List<IMediaBlob> blobs, @NonNull UpdateBlobStatesModel newState) {
        if (Functions.isEmpty(blobs))
            return;

        setupParameters(getStorage(getCurrentStorage()), blobs, newState);
    }

    /**
     * Leaving select mode suspends the context and clears every selection; entering only resumes
     * it, so earlier selections are not restored.
     */
    @Override
    @MainThread
    public void setSelectMode(int category, boolean value) {
        // suspend takes the inverse of the flag: select mode on means not suspended.
        getSelectableContext(category).suspend(!value);

        if (!value)
            getSelectableContext(category).unselectAll(false);
    }

    /**
     * Mirrors setSelectMode: a storage is in select mode exactly while its selectable context is
     * not suspended.
     */
    @Override
    public boolean isSelectMode(int category) {
        return !getSelectableContext(category).isSuspended();
    }

    @Override
    @MainThread
    public void select(ModelMediaItem blob) {
        getSelectableContext(blob.getLocation()).select(blob.getGroupId(), blob.getBlobId());
    }

    @Override
    @MainThread
    public void select(ModelMediaGroup group) {
        getSelectableContext(group.getLocation()).select(group.getGroupId());
    }

    @Override
    @MainThread
    public void selectAll(int category) {
        getSelectableContext(category).selectAll();
    }

    public LiveData<Boolean> getLiveGroupSelection(int category) {
        return getSelectableContext(category).getLiveGroupSelection();
    }

    public LiveData<Boolean> getLiveSelectMode(int category) {
        return getSelectableContext(category).getLiveSelectMode();
    }

    public LiveData<Boolean> getLiveSelectMode() {
        return _liveSelectionMode;
    }

    /**
     * Both observers route through receiveBlobs, since each snapshot carries its own location.
     */
    private void receiveBlobsRemote(ModelBlobs data) {
        receiveBlobs(data);
    }

    private void receiveBlobsLocal(ModelBlobs data) {
        receiveBlobs(data);
    }

    /**
     * Ignores null snapshots and locations without a storage, so a storage keeps its previous
     * content in those cases.
     */
    private void receiveBlobs(ModelBlobs blobs) {
        if (blobs == null)
            return;

        ModelStorage storage = getStorage(blobs.getLocation());
        if (storage != null)
            storage.setSource(blobs);
    }


    /**
     * Builds a flat list with a group header before each run of blobs that share a creation day,
     * then the item rows. Example: two library blobs from one day and one from the next give
     * header, item, item, header, item.
     */
    private static List<IModelMediaItem> createBlobModels(IMediaItemContext context, ModelBlobs source) {
        // A storage reported as not found shows an empty list, not its stale items.
        if (source.getStatus() == EStorageStatus.NOT_FOUND)
            return new ArrayList<>();
        List<IMediaBlob> blobs = source.getAllItems();
        List<IModelMediaItem> result = new ArrayList<>(blobs.size());

        int location = source.getLocation();

        // Only adjacent blobs are merged, so the list must already be ordered by day; two separate
        // runs of the same day give two headers with the same id.
        String previousKey = null;
        for (IMediaBlob blob : blobs) {
            String groupTime = getTimeString(blob);
            String groupId = getGroupId(groupTime, location);
            if (previousKey == null || !previousKey.equals(groupId)) {
                ModelMediaGroup modelGroup = new ModelMediaGroup(groupId, groupTime, blob.getCreationDate(), location);
                result.add(modelGroup);
                previousKey = groupId;
            }

            // Each item gets its group's id, which the selectable context uses to select or
            // unselect a whole group.
            ModelMediaItem modelBlob = new ModelMediaItem(context, groupId, blob, location);
            result.add(modelBlob);
        }
        return result;
    }

    /**
     * Groups are per calendar day, because the key is the date formatted as day, month and year
     * with no time.
     */
    private static String getTimeString(IMediaBlob blob) {
        return DateTimeHelper.format("dd.MM.yyyy", blob.getCreationDate());
    }

    /**
     * The suffix keeps the same day distinct between lists: category 1 ends in "local", any other
     * value in "remote".
     */
    private @NonNull
    static String getGroupId(String groupTime, int category) {
        return groupTime + (category == 1 ? "local" : "remote");
    }

    public LiveData<List<IModelTaskItem>> getTasks() {
        return SyncDji.getOperationsManager().getTasks();
    }

    /**
     * The count arrives through postValue on the shared event, which is also the return value.
     */
    public OneTimeLiveData<Integer> removeRejected() {
        SyncDji.getBlobContext().deleteRejected(count -> _removeRejectedLiveEvent.postValue(count));
        return _removeRejectedLiveEvent;
    }

    public OneTimeLiveData<Integer> downloadPicked() {
        SyncDji.getBlobContext().downloadPicked(count -> _downloadPickedLiveEvent.postValue(count));
        return _downloadPickedLiveEvent;
    }

    /**
     * Returns 0 when no device is connected. Otherwise counts the ids in the current storage whose
     * blob belongs to the connected device, skipping ids with no blob.
     */
    @Override
    public int selectedDeviceFilesCount(List<String> blobs) {
        String deviceId = getCurrentDeviceId();
        if (deviceId == null) return 0;

        // Lookups use the current storage even if the ids came from elsewhere.
        ModelStorage storage = getStorage(getCurrentStorage());
        return Functions.findAll(blobs, item -> {
            IMediaBlob blob = storage.getBlob(item);
            return blob != null && Objects.equals(blob.getDeviceId(), deviceId);
        }).size();
    }

    /**
     * Reads the service's state directly rather than the mediator, so it does not depend on the
     * mediator having an observer.
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        // A drone is reported only while connected, even if the state says drone.
        IDjiConnectionState connectionState = SyncDji.getLiveConnectionState().getValue();
        if (connectionState != null) {
            boolean isConnected = connectionState.isDeviceConnected();
            boolean isDrone = isConnected && connectionState.isDrone();
            return new DeviceInfo(isConnected, isDrone, connectionState.getDeviceName(), connectionState.getDeviceModel());
        }
        // When no state exists yet, a fixed placeholder name and model are returned.
        return new DeviceInfo(false, false, "Device", "Device");
    }

    /**
     * Ids are resolved in the current storage before the shared removal logic runs.
     */
    @Override
    public @MainThread
    int removeBlobs(List<String> ids, int mode) {
        ModelStorage storage = getStorage(getCurrentStorage());
        List<IMediaBlob> blobs = Functions.map(ids, storage::getBlob);

        return removeBlobs(mode, blobs);
    }


    /**
     * Returns how many distinct blob ids were dispatched, or 0 for an empty list. Example: mode 7,
     * blob A on the connected device, blob B only local: A goes to the device batch with action 6,
     * B to the local batch with action 2, so 2 is returned.
     */
    public @MainThread
    int removeBlobs(int mode, List<IMediaBlob> blobs) {
        if (Functions.isEmpty(blobs)) return 0;

        // Shared by both passes, so a blob already sent in the device batch is never sent again as
        // local.
        HashSet<String> ids = new HashSet<>();

        // The device pass needs bit 2 or 4 and a connected device id; without one it is skipped
        // and only the local pass can run.
        if ((mode & 6) != 0) {
            String deviceId = getCurrentDeviceId();
            if (deviceId != null) {
                ArrayList<IMediaBlob> items = new ArrayList<>();
                for (IMediaBlob item : blobs)
                    if (deviceId.equals(item.getDeviceId()) && !ids.contains(item.getId())) {
                        items.add(item);
                        ids.add(item.getId());
                    }

                // Bit 1 of the requested mode decides the device batch action: 6 when set, 4
                // otherwise.
                int action = (mode & 1) != 0 ? 6 : 4;
                SyncDji.getBlobContext().processBlobs(items, action, null, null);
            }
        }

        // The local pass takes only local blobs not already claimed by the device pass; it still
        // calls processBlobs with an empty list when none qualify.
        if ((mode & 1) != 0) {
            ArrayList<IMediaBlob> items = new ArrayList<>();
            for (IMediaBlob item : blobs)
                if (item.isLocal() && !ids.contains(item.getId())) {
                    items.add(item);
                    ids.add(item.getId());
                }
            SyncDji.getBlobContext().processBlobs(items, 2, null, null);
        }
        // Select mode ends even if nothing was dispatched.
        setSelectMode(getCurrentStorage(), false);
        // Counts ids, not blob objects, so duplicates in the input are counted once.
        return ids.size();
    }

    /**
     * Counts ids in the current storage whose blob exists and is local, or returns 0 for an empty
     * or null list.
     */
    @Override
    public int selectedLocalFilesCount(List<String> blobs) {
        ModelStorage storage = getStorage(getCurrentStorage());
        return Functions.isEmpty(blobs) ? 0 : Functions.findAll(blobs, item -> {
            IMediaBlob blob = storage.getBlob(item);
            return blob != null && blob.isLocal();
        }).size();
    }

    /**
     * Asynchronous: the returned object later receives the number of these blobs that are still
     * being processed for the current device.
     */
    OneTimeLiveData<Integer> filesCountInProcess(List<IMediaBlob> items) {
        OneTimeLiveData<Integer> result = new OneTimeLiveData<>();
        SyncDji.getBlobContext().findProcessingBlobs(getCurrentDeviceId(), Functions.map(items, IMediaBlob::getId), blobs -> result.postValue(blobs.size()));
        return result;
    }

    /**
     * Returns the container at once with empty live data. Operations and sources are added later,
     * when the service finds the group.
     */
    @Override
    public MediatorsContainer getBlobsMediatorById(String blobId) {
        MediatorLiveData<IBlobOperation> lastChangedStatus = new MediatorLiveData<>();
        MediatorLiveData<IBlobOperation> lastChangedProgress = new MediatorLiveData<>();
        MutableLiveData<List<IBlobOperation>> operations = new MutableLiveData<>();

        // The callback is re-posted to the main handler because MediatorLiveData.addSource must be
        // called on the main thread; onCleared drops it if still pending.
        SyncDji.getBlobContext().findProcessingGroup(getCurrentDeviceId(), blobId, ops -> _handler.post(() -> {
            operations.postValue(ops.getOperations());

            // Every operation in the group adds one status source and one progress source; each
            // change posts the operation itself.
            for (IBlobOperation operation : ops) {
                lastChangedStatus.addSource(operation.getOperationStatus(), status -> lastChangedStatus.postValue(operation));
                lastChangedProgress.addSource(operation.getLiveProgress(), progress -> lastChangedProgress.postValue(operation));
            }
        }));
        return new MediatorsContainer(lastChangedStatus, lastChangedProgress, operations);
    }

    @Override
    public OneTimeLiveData<Integer> filesCountInProcess() {
        return filesCountInProcess(getStorage(getCurrentStorage()).getSelectedBlobs());
    }

    @Override
    public void fetchThumbnail(IMediaBlob blob, Functions.IAction1<ThumbFile> result) {
        SyncDji.getBlobContext().fetchThumbnail(blob, result);
    }

    void fetchThumbnail(IMediaBlob blob, Functions.IAction1<ThumbFile> result, boolean fetchFromHidpi) {
        SyncDji.getBlobContext().fetchThumbnail(blob, result, fetchFromHidpi);
    }

    void fetchPreview(IMediaBlob blob, Functions.IAction1<ThumbFile> result) {
        SyncDji.getBlobContext().fetchPreview(blob, result);
    }

    void fetchPreview(IMediaBlob blob, Functions.IAction1<ThumbFile> result, boolean fetchFromHidpi) {
        SyncDji.getBlobContext().fetchPreview(blob, result, fetchFromHidpi);
    }

    void fetchBlobInfo(IMediaBlob blob, Functions.IAction1<BlobInfo> result) {
        SyncDji.getBlobContext().fetchBlobInfo(blob, result);
    }

    @Override
    public void cancelTask(IMediaBlob blob, boolean all) {
        SyncDji.getBlobContext().cancelTask(blob, all);
    }

    public void cancelTasks(List<IMediaBlob> blobs, boolean all) {
        SyncDji.getBlobContext().cancelTasks(blobs, all);
    }

    @Override
    public void cancelOperations(OperationGroup group) {
        SyncDji.getOperationsManager().cancelOperations(group);
    }

    @Override
    public void resumePreviewTasks() {
        SyncDji.getBlobContext().resumeTasks();
    }

    @Override
    public void suspendPreviewTasks() {
        SyncDji.getBlobContext().suspendTasks();
    }

    public void tryConnect() {
        SyncDji.tryConnect();
    }

    /**
     * Passes null as the default, so a missing key and a stored null both give null.
     */
    @Override
    public <T> T getProperty(String key) {
        return getProperty(key, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(String key, T defaultValue) {
        // containsKey is checked, so a key stored with null returns null, not the default. The
        // cast is unchecked, so callers must ask for the type that was stored.
        return _properties.containsKey(key) ? (T) _properties.get(key) : defaultValue;
    }


    /**
     * Returns the value previously stored under the key, as HashMap.put does, or null if there was
     * none.
     */
    @Override
    public <T> T setProperty(String key, T value) {
        return (T) _properties.put(key, value);
    }

    /**
     * Runs on the main thread as a LiveData observer, which is why setValue can be used directly.
     */
    private void onReceiveDeviceOperations(ActiveOperations operations) {
        _activeDownloads = operations;
        _liveProcessingBlobs.setValue(new BaseEvent(6, PAYLOAD_BLOB_UPDATE_DOWNLOADS));
    }

    /**
     * Library items report only shared status; device items report download status from the latest
     * operations snapshot.
     */
    @Override
    public ActiveOperations.EProcessingStatus getProcessingStatus(ModelMediaItem item) {
        if (item.getLocation() == 1)
            return item.getBlob().isShared() ? ActiveOperations.EProcessingStatus.SHARED : ActiveOperations.EProcessingStatus.NONE;

        // Before any operations snapshot arrives, every device item reports NONE.
        if (_activeDownloads == null) return ActiveOperations.EProcessingStatus.NONE;

        return _activeDownloads.getDownloadStatus(item.getBlob());
    }

    public void cancelTaskNotification() {
        SyncDji.getOperationsManager().cancelTaskNotification();
    }

    IDjiBlobContext getBlobContext() {
        return SyncDji.getBlobContext();
    }

    /**
     * Uses the current storage's selection; false means nothing was written to the bundle.
     */
    @Override
    public boolean fillExportParams(Bundle bundle) {
        return fillExportParams(bundle, getSelectedBlobs(getCurrentStorage()));
    }

    /**
     * Writes the count, ids and media flags for an export screen, or returns false without
     * touching the bundle if the list is empty.
     */
    public boolean fillExportParams(Bundle bundle, List<IMediaBlob> blobs) {
        if (Functions.isEmpty(blobs)) return false;

        bundle.putInt("Count", blobs.size());

        ArrayList<String> items = new ArrayList<>(blobs.size());

        // Only360Pano starts true and any non-pano blob clears it. HasVideo counts only non-pano
        // videos. Example: a pano plus a video gives HasVideo true, Have360Pano true, Only360Pano
        // false.
        boolean hasVideo = false;
        boolean has360Pano = false;
        boolean only360Pano = true;

        for (int i = 0; i < blobs.size(); i++) {
            IMediaBlob item = blobs.get(i);
            items.add(item.getId());
            if (item.is360Pano()) {
                has360Pano = true;
            } else {
                if (item.isVideo()) {
                    hasVideo = true;
                }
                only360Pano = false;
            }
        }

        bundle.putBoolean("HasVideo", hasVideo);
        bundle.putBoolean("Have360Pano", has360Pano);
        bundle.putBoolean("Only360Pano", only360Pano);
        bundle.putStringArrayList("Items", items);

        return true;
    }

    /**
     * Exits select mode right after handing the edit over, without waiting for the success
     * callback.
     */
    void editStyle(List<IMediaBlob> items, IBlobStyle style, Functions.IAction successfullyAction) {
        getBlobContext().editStyle(items, style, successfullyAction);

        setSelectMode(getCurrentStorage(), false);
    }

    /**
     * Unlike editStyle, select mode is left as it is.
     */
    void editVideoTrim(IMediaBlob blob, IVideoTrimParams params, Functions.IAction successfullyAction) {
        getBlobContext().editVideoTrim(blob, params, successfullyAction);
    }

    @Override
    public Integer getSupportedFeatureIcon() {
        return R.drawable.ic_styles;
    }

    /**
     * False while no connection state has been posted to the mediator.
     */
    boolean isRemoteVideoPlaybackSupported() {
        IDjiConnectionState connectionState = _liveConnectionState.getValue();
        return connectionState != null && connectionState.isVideoPlaybackSupported();
    }

    /**
     * Decided by the purchase state's current value and the export settings preferences together.
     */
    public boolean needShowExportSettings() {
        return BillingUtil.withExportScreen(PurchasesManager.getLivePurchasesState().getValue(), ExportSettingsPreferences.INSTANCE);
    }

    @Override
    public void sendPanoAnalytics(List<IMediaBlob> items) {
        AnalyticsHelper.sendPanoAnalytics(items);
    }

    /**
     * Forwards the storage index and how the filter panel was closed straight to analytics.
     */
    public void sendCloseFilters(int currentStorage, boolean wasSwiped) {
        AnalyticsHelper.sendCloseFilters(currentStorage, wasSwiped);
    }

    public void sendTasksOpened() {
        AnalyticsHelper.triggerTaskOpen().add();
    }

    public void sendAnalyticsPermissions(int permissionTypes) {
        AnalyticsHelper.sendPermissionsGranted(permissionTypes);
    }
}
