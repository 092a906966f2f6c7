/*
 * Keeps two LiveData lists of media blobs, one for the connected drone's storage and one for the
 * local library. Thumbnail, preview, cancel and edit requests go to the local handler or to the
 * handler of the current device connection. Most state-changing work runs on one single-thread
 * executor, so snapshot syncs, attribute updates and repository writes happen one at a time in
 * submission order. The active connection sits in an atomic reference that attachDevice sets and
 * detachDevice clears, and remote lists from any other connection are dropped. Bulk processing is
 * forwarded to the context's operations manager, and onOperationsEnqueued then sends analytics and
 * clears "new" marks.
 */
package company.km.syncdji.android.dji_service;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.EntityBlobEntry;
import company.km.syncdji.android.data_access_layer.EntityDevice;
import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;
import company.km.syncdji.android.dji_module.ExecutorHolder;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.BlobData;
import company.km.syncdji.android.dji_service.blobs.BlobInfo;
import company.km.syncdji.android.dji_service.blobs.BlobOperation;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IDjiBlobContext;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.ModelProcessingBlob;
import company.km.syncdji.android.dji_service.blobs.ModelProcessingBlobs;
import company.km.syncdji.android.dji_service.blobs.styles.BlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.IHyperlapseParamsEditor;
import company.km.syncdji.android.dji_service.blobs.trim_video.BlobDataVideoTrim;
import company.km.syncdji.android.dji_service.blobs.trim_video.IVideoTrimParams;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.image_styles.StylesUtil;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.model.ProcessExportSettingsModel;
import company.km.syncdji.android.model.UpdateBlobStatesModel;
import company.km.syncdji.android.preference.AppPreferences;

import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Acts both as the IDjiBlobContext handed to its own BlobsSnapshot in the constructor and as the
 * public blob service API.
 */
class Sync4DjiBlobService implements IDjiBlobContext , IBlobService {
    /**
     * Equals 30 * 1024 = 30720 bytes; attachVideoPreview discards generated previews smaller than
     * this.
     */
    private static final int MIN_PREVIEW_SIZE = 30*1024;

    /**
     * Sync, attribute and new-mark calls reach it through the dispatcher, but isNew, getById,
     * getDataSource and getParent read it directly on the caller's thread.
     */
    private final BlobsSnapshot _blobsSnapshot;
    /**
     * Posted with postValue because it is written from the dispatcher thread, not the main thread.
     */
    private final MutableLiveData<ModelBlobs> _localBlobs;
    /**
     * Replaced with ModelBlobs.EMPTY on detach; read back by downloadPicked and deleteRejected to
     * pick their targets.
     */
    private final MutableLiveData<ModelBlobs> _remoteBlobs;
    private final ISync4DjiContext _context;
    private final Sync4DjiRepository _repository;
    /**
     * Single worker thread, so queued tasks never overlap and run in the order they were queued.
     */
    private final ExecutorService _blobsDispatcher = Executors.newSingleThreadExecutor();
    /**
     * Null while no device is attached; read without locking from any thread.
     */
    private final AtomicReference<Sync4DjiDeviceConnection> _connectionRef = new AtomicReference<>(null);
    /**
     * Set by init; before that, local blobs find no handler and fall back to the static
     * Sync4DjiHandlerLocal readers.
     */
    private Sync4DjiHandlerLocal _localHandler;

    Sync4DjiBlobService(ISync4DjiContext context, Sync4DjiRepository repository) {
        _repository = repository;
        _context = context;
        _blobsSnapshot = new BlobsSnapshot(this);
        _localBlobs = new MutableLiveData<>();
        _remoteBlobs = new MutableLiveData<>();
    }

    LiveData<ModelBlobs> getLiveDeviceBlobs() { return _remoteBlobs; }

    LiveData<ModelBlobs> getLiveLibraryBlobs() { return _localBlobs; }

    public ISync4DjiContext getContext() {
        return _context;
    }

    Sync4DjiRepository getRepository() {
        return _repository;
    }

    /**
     * The handler is stored before the local sync is queued, so the sync and later local requests
     * can reach it.
     */
    void init(Sync4DjiHandlerLocal localHandler) {
        _localHandler = localHandler;
        syncLocalBlobs();
    }

    /**
     * May return null: the local handler before init, or the remote handler while no device is
     * attached.
     */
    private ISync4DjiHandler getDjiHandler(IMediaBlob entity) {
        return entity.isLocal()
                ? getHandlerLocal()
                : getHandlerRemote();
    }

    private Sync4DjiHandlerLocal getHandlerLocal() {
        return _localHandler;
    }

    private @Nullable Sync4DjiHandlerRemote getHandlerRemote() {
        Sync4DjiDeviceConnection connection = _connectionRef.get();
        return connection != null
                ? connection.getHandler()
                : null;
    }

    BlobsSnapshot getBlobsSnapshot() { return _blobsSnapshot; }

    /**
     * The connection check runs inside the queued task, so a list that arrives after detach, or
     * after another device was attached, is ignored. An empty list yields an empty model without
     * touching the snapshot. orderBlobs sorts in place, so content and orderedContent are the same
     * list. Analytics go out once per connection because of the sent flag. When the remote sync
     * reports reloadLocal, the local list is resynced after the remote model is posted.
     */
    @Override
    public void receiveRemoteBlobs(final Sync4DjiDeviceConnection connection, final MediaFilesSnapshot.BlobsList items) {
        _blobsDispatcher.submit(() -> {
            if(connection == null || !connection.equals(_connectionRef.get()))
                return;

            List<IMediaBlob> content;
            boolean reloadLocal = false;
            if(items.isEmpty()) {
                content = new ArrayList<>();
            }
            else {
                BlobsSnapshot.SyncResult syncResult = getBlobsSnapshot().syncRemote(connection, items.getEntries());
                content = syncResult.getItems();
                reloadLocal = syncResult.isReloadLocal();
            }


            List<IMediaBlob> orderedContent = orderBlobs(content);

            ModelBlobs blobs = new ModelBlobs(connection.getDeviceId(), items.getStatus(), orderedContent, 6);
            _remoteBlobs.postValue(blobs);

            connection.getHandler().readThumbnails(orderedContent);

            if(!connection.isAnalyticsSent()) {
                sendMediaItemsStatistics(connection, items.getLocation(), content);
                connection.setAnalyticsSent(true);
            }

            if(reloadLocal) {
                syncLocalBlobs();
            }
        });
    }

    /**
     * Sorts the given list in place, newest first, and returns that same list. Creation dates 100,
     * 300, 200 become 300, 200, 100. Long.compare avoids the overflow a subtraction could cause.
     */
    private static List<IMediaBlob> orderBlobs(List<IMediaBlob> content) {
        Collections.sort(content, (b1, b2) -> Long.compare(b2.getCreationDate(), b1.getCreationDate()));
        return content;
    }

    /**
     * The resetNew task is queued before the connection is published, so it runs ahead of any
     * later task for the new device. The device entity is read from the repository on the caller's
     * thread.
     */
    EntityDevice attachDevice(Sync4DjiDeviceConnection connection) {
        _blobsDispatcher.submit(() -> {
            getBlobsSnapshot().resetNew();
        });

        EntityDevice device = getRepository().getDevice(connection.getDeviceId());

        _connectionRef.set(connection);

        return device;
    }

    /**
     * The reference is cleared before the empty model is posted, so queued receiveRemoteBlobs
     * tasks for the old connection fail their check and post nothing. Returns null if no device
     * was attached.
     */
    String detachDevice() {
        Sync4DjiDeviceConnection connection = _connectionRef.get();
        String deviceId = connection != null
                ? connection.getDeviceId()
                : null;

        _connectionRef.set(null);

        _remoteBlobs.postValue(ModelBlobs.EMPTY);

        return deviceId;
    }

    String getActiveDeviceId() {
        Sync4DjiDeviceConnection connection = _connectionRef.get();
        return connection != null
                ? connection.getDeviceId()
                : null;
    }

    /**
     * Returns at once when Functions.isEmpty reports nothing to add. Otherwise the given objects
     * are merged into the snapshot and the result is posted as the library list.
     */
    @Override
    public void addCustomMedia(List<MediaObject> mediaObjects) {
        if(Functions.isEmpty(mediaObjects)) {
            return;
        }
        _blobsDispatcher.execute(() ->{
            List<IMediaBlob> blobs = getBlobsSnapshot().syncLocal(mediaObjects);
            syncLocalBlobs(blobs);
        });
    }

    /**
     * Does nothing unless the handler reported a change. A small thumb sets ThumbnailName and a
     * medium one sets PreviewName. For any other size the entity is still saved, unchanged.
     */
    private void applyNewThumbnail(DjiBlob blob, ThumbFile thumb, Boolean hasChanges) {
        if(!hasChanges)
            return;

        EntityBlob entity = blob.getEntity();
        if(thumb.isSmall()) {
            entity.ThumbnailName = thumb.getName();
        }
        else if(thumb.isMedium()) {
            entity.PreviewName = thumb.getName();
        }

        getRepository().updateBlob(entity);
    }

    /**
     * Thumbnails default to autoFetch false.
     */
    @Override
    public void fetchThumbnail(IMediaBlob blob, Functions.IAction1<ThumbFile> callback) {
        fetchThumbnail(blob, callback, false);
    }

    /**
     * Works on the blob's data source. With a handler, its reply is moved back onto the
     * dispatcher, so the entity write and the caller's callback run in order with other blob work.
     * The entity is cast to DjiBlob there. Without a handler, the static local reader is used only
     * when a thumbnail name is stored; otherwise the callback is never invoked.
     */
    @Override
    public void fetchThumbnail(IMediaBlob blob, Functions.IAction1<ThumbFile> callback, boolean autoFetch) {
        IMediaBlob entity = blob.getDataSource();
        ISync4DjiHandler handler = getDjiHandler(entity);
        if(handler != null) {
            handler.readThumbnail(entity, (thumb, hasChanges) -> {
                _blobsDispatcher.submit(() -> {
                    applyNewThumbnail((DjiBlob) entity, thumb, hasChanges);
                    callback.run(thumb);
                });
            }, autoFetch);
        }
        else if(entity.getThumbName() != null) {
            Sync4DjiHandlerLocal.readThumbnail(_context, entity, (thumb, hasChanges) -> callback.run(thumb));
        }
    }

    /**
     * Previews default to autoFetch true, unlike thumbnails.
     */
    @Override
    public void fetchPreview(IMediaBlob blob, Functions.IAction1<ThumbFile> callback) {
        fetchPreview(blob, callback, true);
    }

    /**
     * Same routing as fetchThumbnail, but it uses readPreview and checks the stored preview name.
     */
    @Override
    public void fetchPreview(IMediaBlob blob, Functions.IAction1<ThumbFile> callback, boolean autoFetch) {
        IMediaBlob entity = blob.getDataSource();
        ISync4DjiHandler handler = getDjiHandler(entity);
        if(handler != null) {
            handler.readPreview(entity, (thumb, hasChanges) -> {
                _blobsDispatcher.submit(() -> {
                    applyNewThumbnail((DjiBlob) entity, thumb, hasChanges);
                    callback.run(thumb);
                });
            }, autoFetch);
        }
        else if(entity.getPreviewName() != null) {
            Sync4DjiHandlerLocal.readPreview(_context, entity, (thumb, hasChanges) -> callback.run(thumb), autoFetch);
        }
    }

    /**
     * Routes by the blob's isLocal flag; nothing happens when that handler is absent.
     */
    @Override
    public void cancelTask(IMediaBlob blob, boolean preview) {
        ISync4DjiHandler handler = getDjiHandler(blob);
        if(handler != null)
            handler.cancelTask(blob, preview);
    }

    /**
     * Only the remote handler's tasks are cancelled here, whatever the blobs' locations.
     */
    @Override
    public void cancelTasks(List<IMediaBlob> blobs, boolean isPreview) {
        Sync4DjiHandlerRemote handler = getHandlerRemote();
        if(handler != null)
            handler.cancelTasks(blobs, isPreview);
    }

    /**
     * Queued so the attribute change is ordered with syncs; the snapshot receives the callback and
     * decides when it runs.
     */
    @Override
    public void updateBlobsStates(Collection<IMediaBlob> blobs, UpdateBlobStatesModel model, final Functions.IAction callback) {
        _blobsDispatcher.submit(() -> {
            getBlobsSnapshot().updateAttributes(blobs, model, callback);
        });
    }

    /**
     * Reads the snapshot on the caller's thread without queuing.
     */
    @Override
    public boolean isNewBlob(IMediaBlob blob) {
        return getBlobsSnapshot().isNew(blob);
    }

    void markAsNew(String blobId) {
        _blobsDispatcher.execute(() -> {
            getBlobsSnapshot().markAsNew(blobId);
        });
    }

// region blob transformations

    private IOperationsManager getOperationsManager() {
        return getContext().getOperationsManager();
    }


    /**
     * Null settings and a null callback are accepted; the download and delete helpers below pass
     * both as null.
     */
    @Override
    public void processBlobs(Collection<IMediaBlob> blobs, int operation,
                             ProcessExportSettingsModel settings, final @Nullable Functions.IAction1<ProcessResult> callback) {
        getOperationsManager().enqueue(blobs, operation, settings, callback);
    }

    /**
     * A null or empty list returns before anything is queued. The current connection may be null;
     * the statistics method then reports location 0 and no drone name.
     */
    void onOperationsEnqueued(List<BlobOperation> operations, int operation) {
        if(Functions.isEmpty(operations))
            return;

        _blobsDispatcher.execute(()->{
            List<IMediaBlob> blobs = Functions.map(operations, BlobOperation::getBlob);

            sendMediaItemsStatistics(_connectionRef.get(), blobs, operation);
            getBlobsSnapshot().resetNew(blobs);
        });
    }

    /**
     * Queues operation code 1, the same code downloadPicked uses.
     */
    @Override
    public void download(Collection<IMediaBlob> blobs) {
        processBlobs(blobs, 1, null, null);
    }

    /**
     * Runs on the dispatcher. With no attached device the callback gets -1 and nothing is queued.
     * Otherwise it picks remote items whose flags equal exactly 2 and that are not local, queues
     * them with code 1, and reports how many distinct ids were picked. With 3 remote items of
     * which two have flags 2, the callback gets 2. If no remote model was ever posted, it gets 0.
     */
    @Override
    public void downloadPicked(final @Nullable Functions.IAction1<Integer> callback) {
        _blobsDispatcher.submit(() -> {
            String activeId = getActiveDeviceId();
            if(activeId == null) {
                if(callback != null) {
                    callback.run(-1);
                }
                return;
            }

            Set<String> ids = new HashSet<String>();

            ModelBlobs remoteEntries = _remoteBlobs.getValue();
            if(remoteEntries != null) {
                final List<IMediaBlob> entities = remoteEntries.getAllItems();
                List<IMediaBlob> toApply = Functions.findAll(entities, e -> {
                    if (e.getFlags() == 2 && !e.isLocal()) {
                        ids.add(e.getId());
                        return true;
                    }

                    return false;
                });

                processBlobs(toApply, 1, null, null);
            }

            if(callback!= null) {
                callback.run(ids.size());
            }
        });
    }

    /**
     * Remote items with flags exactly 4 are queued with code 6. Local items with flags 4 are
     * queued with code 2, unless their id was already taken from the remote list. The callback
     * gets the number of distinct ids. Remote A and B plus local B and C queue A and B remotely
     * and C locally, and report 3.
     */
    @Override
    public void deleteRejected(final @Nullable Functions.IAction1<Integer> callback) {
        _blobsDispatcher.submit(() -> {
            Set<String> ids = new HashSet<String>();

            final ModelBlobs remoteSource = _remoteBlobs.getValue();
            if(remoteSource != null) {
                final List<IMediaBlob> entities = remoteSource.getAllItems();
                List<IMediaBlob> toApply = Functions.findAll(entities, e -> {
                    if (e.getFlags() == 4) {
                        ids.add(e.getId());
                        return true;
                    }

                    return false;
                });

                processBlobs(toApply, 6, null, null);
            }

            final ModelBlobs localSource = _localBlobs.getValue();
            if(localSource != null) {
                final List<IMediaBlob> entities = localSource.getAllItems();
                List<IMediaBlob> toApply = Functions.findAll(entities, e -> {
                    if (e.getFlags() == 4 && !ids.contains(e.getId())) {
                        ids.add(e.getId());
                        return true;
                    }

                    return false;
                });

                processBlobs(toApply, 2, null, null);
            }


            if(callback != null) {
                callback.run(ids.size());
            }
        });
    }

    /**
     * Null without a remote handler or when the snapshot has no file for the blob id.
     */
    @Override
    public MediaFile getMediaFile(IMediaBlob entity) {
        Sync4DjiHandlerRemote handler = getHandlerRemote();
        return handler != null
                ? handler.getFilesSnapshot().get(entity.getId())
                : null;
    }

    /**
     * Null when no device is attached.
     */
    MediaManager getMediaManager() {
        Sync4DjiDeviceConnection connection = _connectionRef.get();
        return connection == null ? null : connection.getCamera().getMediaManager();
    }

    /**
     * Queued so it cannot run alongside a remote sync or attribute update.
     */
    void syncLocalBlobs() {
        _blobsDispatcher.execute(() ->{
            List<IMediaBlob> result = getBlobsSnapshot().syncLocal();
            syncLocalBlobs(result);
        });
    }

    /**
     * The local model always uses the fixed id "LocalOperationQueue" and status OK. Errors are
     * logged rather than thrown out of the dispatcher task.
     */
    private void syncLocalBlobs(List<IMediaBlob> result) {
        try {
            List<IMediaBlob> items = orderBlobs(result);
            ModelBlobs blobs = new ModelBlobs("LocalOperationQueue", EStorageStatus.OK, items, 1);
            _localBlobs.postValue(blobs);
        }
        catch (Exception e) {
            LogWriter.e(e);
        }
    }

    @Override
    public void findProcessingBlobs(final String deviceId, final List<String> identifiers, Functions.IAction1<List<ModelProcessingBlob>> action) {
        getOperationsManager().findProcessingItems(deviceId, identifiers, action);
    }

    @Override
    public void findProcessingGroup(final String deviceId, final String groupId, final Functions.IAction1<ModelProcessingBlobs> action) {
        getOperationsManager().findProcessingGroup(deviceId, groupId, action);
    }

// endregion blob transformations
    @Override
    public void resumeTasks() {
        changeRemoteTasksMode(0);
    }

    @Override
    public void suspendTasks() {
        changeRemoteTasksMode(1);
    }

    /**
     * The handler is looked up when the task runs, not when it is queued. If no device is attached
     * by then, the command is dropped. resumeTasks sends 0 and suspendTasks sends 1.
     */
    private void changeRemoteTasksMode(final int command) {
        _blobsDispatcher.execute(() -> {
            Sync4DjiHandlerRemote handler = getHandlerRemote();
            if(handler != null) {
                handler.changeTasksMode(command);
            }
        });
    }

// region statistics

    private <T extends IMediaBlob> void sendMediaItemsStatistics(Sync4DjiDeviceConnection connection, int storageLocation, final Collection<T> entities) {
        try {
            final String droneModel = connection.getModelName();

            ExecutorHolder.EXECUTOR.execute(() -> {
                _context.analyticsHelper().sendDroneConnected(entities, storageLocation, droneModel);
            });
        }
        catch (Exception e) {
            LogWriter.e(e);
        }
    }

    /**
     * Storage location and drone name come from the connection only when anyFlag matches the
     * operation against 1 and a connection exists; otherwise 0 and null are used. The share event
     * is checked first, against 48. For operation 1 with a device attached, a download event is
     * sent with the snapshot's storage location. An operation matching neither 48 nor 1 sends
     * nothing.
     */
    private <T extends IMediaBlob> void sendMediaItemsStatistics(Sync4DjiDeviceConnection connection, final Collection<T> entities, int operation) {
        try {
            String droneName;
            int storageLocation;

            if(Functions.anyFlag(operation, 1) && connection != null) {
                MediaFilesSnapshot snapshot = connection.getHandler().getFilesSnapshot();
                storageLocation = snapshot.getStorageLocation();
                droneName = connection.getModelName();
            }
            else {
                storageLocation = 0;
                droneName = null;
            }

            ExecutorHolder.EXECUTOR.execute(() -> {
                if (Functions.anyFlag(operation, 48)) {
                    _context.analyticsHelper().sendShareMedias(entities, storageLocation, droneName);
                } else if (Functions.anyFlag(operation, 1)) {
                    _context.analyticsHelper().sendDownloadMedias(entities, storageLocation, droneName);
                }
            });
        }
        catch (Exception e) {
            LogWriter.e(e);
        }
    }

// endregion

    @Override
    public void fetchBlobInfo(IMediaBlob blob, Functions.IAction1<BlobInfo> callback) {
        _blobsDispatcher.execute(() -> {
            BlobInfo info = null;
            try {
                EntityDevice device = getRepository().getDevice(blob.getDeviceId());
                info = new BlobInfo(getContext(), blob, device);
            }
            catch (Exception e) {
                LogWriter.e(e);
            }
            finally {
                callback.run(info);
            }
        });
    }

    /**
     * For a hyperlapse, OriginalIdentifier is looked up in the snapshot; saveHyperlapse stores the
     * editor's start frame in that field. The blob itself is returned when it is not a hyperlapse
     * or the id is not found.
     */
    @Override
    public IMediaBlob getDataSource(DjiBlob entity) {
        DjiBlob lapse = null;
        if(entity.isHyperLapse()) {
            BlobsSnapshot snapshot = getBlobsSnapshot();
            lapse = snapshot.getById(entity.getEntity().OriginalIdentifier);
        }

        return  lapse != null ? lapse : entity;
    }

    /**
     * The result is cast unchecked to the caller's type. Null means the blob has no parent id.
     */
    @Override
    public <T extends IMediaBlob> T getParent(IMediaBlob blob) {
        String id = ((DjiBlob)blob).getParentId();

        return id == null
                ? null
                : (T) getBlobsSnapshot().getById(id);
    }

    /**
     * True only when a remote handler exists, belongs to the given device id and reports content.
     */
    boolean isRemoteContentAvailable(String deviceUid) {
        Sync4DjiHandlerRemote handler = getHandlerRemote();
        return handler != null && handler.getDeviceId().equals(deviceUid) && handler.withContent();
    }

    /**
     * A null action is tolerated; the entries are then computed and discarded.
     */
    @Override
    public void getHyperlapseEntries(final IMediaBlob blob, final Functions.IAction1<List<IMediaBlob>> action) {
        _blobsDispatcher.execute(() -> {
            List<IMediaBlob> entries = getBlobsSnapshot().getHyperLapseEntriesActive(blob);
            if(action != null)
                action.run(entries);
        });
    }

    /**
     * Errors from the cast or the save are logged, not reported to the caller.
     */
    @Override
    public void editHyperlapse(final IMediaBlob blob, final IHyperlapseParamsEditor editor) {
        _blobsDispatcher.execute(() -> {
            try {
                saveHyperlapse((DjiBlob) blob, editor);
            }
            catch (Exception e) {
                LogWriter.e(e);
            }
        });
    }

    /**
     * Updates the entity in place, then stores the editor's string form in preferences and
     * persists the entity.
     */
    private void saveHyperlapse(final DjiBlob blob, final IHyperlapseParamsEditor editor) {
        EntityBlob entity = blob.getEntity();
        entity.Data.TimeLapse = editor.getData();
        entity.OriginalIdentifier = editor.getStartFrame();

        AppPreferences.INSTANCE.setHyperlapseParams(editor.toString());
        getRepository().updateBlob(entity);
    }

    /**
     * An empty trim list changes nothing. Otherwise the frame count drops by the number of trimmed
     * entries, so 120 frames with 20 trimmed become 100. The hyperlapse is saved and those entries
     * are disabled as frames under the blob id. They are also queued for processing when anyFlag
     * matches the operation against 6.
     */
    @Override
    public void trimHyperlapse(final IMediaBlob blob, IHyperlapseParamsEditor editor, final List<IMediaBlob> trimEntries, final int operation) {
        _blobsDispatcher.execute(() -> {
            try {
                DjiBlob djiBlob = (DjiBlob) blob;
                if(!Functions.isEmpty(trimEntries)) {
                    editor.setFramesCount(editor.getFramesCount() - trimEntries.size());
                    saveHyperlapse(djiBlob, editor);
                    getRepository().disableEntries(djiBlob.getId(), EntityBlobEntry.TYPE_FRAME, Functions.map(trimEntries, IMediaBlob::getId));
                    if(Functions.anyFlag(operation, 6)) {
                        processBlobs(trimEntries, operation, null, null);
                    }
                }
            }
            catch (Exception e) {
                LogWriter.e(e);
            }
        });
    }

    /**
     * The generated file is applied as a medium thumb, and so sets PreviewName, only when it
     * exists and is at least MIN_PREVIEW_SIZE bytes. hasChanges is forced true so the write
     * happens.
     */
    @Override
    public void attachVideoPreview(final IMediaBlob blob, final Bitmap preview) {
        _blobsDispatcher.execute(() -> {
            try {
                File file = Sync4DjiHandlerLocal.createVideoPreview(getContext(), blob, preview);
                if(file != null && file.length() >= MIN_PREVIEW_SIZE) {
                    applyNewThumbnail((DjiBlob) blob, ThumbFile.thumbMedium(file), true);
                }
            }
            catch (Exception e) {
                LogWriter.e(e);
            }
        });
    }

// region image style

    @Override
    public void editStyle(final List<IMediaBlob> blobs, final IBlobStyle style, final Functions.IAction callback) {
        _blobsDispatcher.execute(() -> {
            try {
                BlobDataStyle dbStyle = null;
                if (style != null && !StylesUtil.isNone(style)) {
                    dbStyle = new BlobDataStyle();
                    dbStyle.Id = style.getId();
                }
                saveStyle(blobs, dbStyle);
            } catch (Exception e) {
                LogWriter.e(e);
            } finally {
                if (callback != null)
                    callback.run();
            }
        });
    }

    /**
     * When clearing, blobs without Data are skipped and not saved. When setting a style, missing
     * Data is created first. Hyperlapse blobs keep the style under TimeLapse.Style. All changed
     * entities are saved in one updateBlobs call.
     */
    private void saveStyle(final List<IMediaBlob> blobs, final BlobDataStyle dbStyle) {
        List<EntityBlob> entities = new ArrayList<>(blobs.size());

        for (IMediaBlob blob : blobs) {
            EntityBlob entity = ((DjiBlob) blob).getEntity();
            BlobData data = entity.Data;
            if (dbStyle == null && data == null) {
                continue;
            } else if (dbStyle != null && data == null) {
                data = new BlobData();
                entity.Data = data;
            }

            if(blob.isHyperLapse()) {
                entity.Data.TimeLapse.Style = dbStyle;
            }
            else {
                data.Style = dbStyle;
            }

            entities.add(entity);
        }

        getRepository().updateBlobs(entities);
    }

// endregion image style
// region video trim

    @Override
    public void editVideoTrim(IMediaBlob blob, IVideoTrimParams trim, final Functions.IAction callback) {
        _blobsDispatcher.execute(() -> {
            try {
                EntityBlob entity = ((DjiBlob) blob).getEntity();
                BlobData item = entity.Data;
                if (item == null) {
                    item = new BlobData();
                    entity.Data = item;
                }

                if (trim == null) {
                    item.VideoTrim = null;
                } else {
                    BlobDataVideoTrim dataTrim = new BlobDataVideoTrim();
                    dataTrim.StartTime = trim.getStartTime();
                    dataTrim.EndTime = trim.getEndTime();
                    item.VideoTrim = dataTrim;
                }

                getRepository().updateBlob(entity);
            } catch (Exception e) {
                LogWriter.e(e);
            } finally {
                if (callback != null)
                    callback.run();
            }
        });
    }

// endregion video trim
}
