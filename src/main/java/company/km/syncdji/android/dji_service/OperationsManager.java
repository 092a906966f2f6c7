/*
 * Keeps one operation queue per storage: a local queue under the key "LocalOperationQueue" and one
 * queue for each known device. It turns requested blob actions into persisted operations and runs
 * each queue one head at a time, publishing task lists, aggregate status, notifications and local
 * broadcasts as it goes. Callers enqueue blobs, tryCapture starts or finalizes a queue head, and
 * operations report back through onOperationStatusChanged and onOperationRateChanged, which update
 * the owning storage and the LiveData feeds. Nearly every change is posted to one single-thread
 * executor, so changes run in the order they are posted; work posted before init finds no
 * storages. A foreground service is started for each operation registered with the notifier
 * resolver, and it is stopped once the resolver and the finishing storage's queue are both empty.
 */
package company.km.syncdji.android.dji_service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.EntityDevice;
import company.km.syncdji.android.data_access_layer.EntityOperation;
import company.km.syncdji.android.data_access_layer.EntityOperationData;
import company.km.syncdji.android.data_access_layer.GsonUtil;
import company.km.syncdji.android.data_access_layer.OperationExportSettings;
import company.km.syncdji.android.data_access_layer.OperationTrimSettings;
import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;
import company.km.syncdji.android.data_access_layer.WatermarkInfo;
import company.km.syncdji.android.dji_module.ExecutorHolder;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.ActiveOperations;
import company.km.syncdji.android.dji_service.blobs.BlobActionUtil;
import company.km.syncdji.android.dji_service.blobs.BlobOperation;
import company.km.syncdji.android.dji_service.blobs.BlobStorage;
import company.km.syncdji.android.dji_service.blobs.BlobStorageDevice;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IBlobAction;
import company.km.syncdji.android.dji_service.blobs.IBlobOperation;
import company.km.syncdji.android.dji_service.blobs.IBlobOperationContext;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.IOperation;
import company.km.syncdji.android.dji_service.blobs.IOperationQueueProvider;
import company.km.syncdji.android.dji_service.blobs.ITasksNotifier;
import company.km.syncdji.android.dji_service.blobs.ITasksNotifierContext;
import company.km.syncdji.android.dji_service.blobs.ModelProcessingBlob;
import company.km.syncdji.android.dji_service.blobs.ModelProcessingBlobs;
import company.km.syncdji.android.dji_service.blobs.NotifierStateOperator;
import company.km.syncdji.android.dji_service.blobs.NotifierStateResolver_v2;
import company.km.syncdji.android.dji_service.blobs.OperationGroup;
import company.km.syncdji.android.dji_service.blobs.OperationsJoiner;
import company.km.syncdji.android.dji_service.blobs.OperationsQueue;
import company.km.syncdji.android.dji_service.blobs.RemoteDeletingQueueProvider;
import company.km.syncdji.android.dji_service.blobs.VideoInfo;
import company.km.syncdji.android.dji_service.blobs.styles.BlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.blobs.timelapse.HyperlapseDataEditor;
import company.km.syncdji.android.dji_service.blobs.trim_video.VideoTrimBuilder;
import company.km.syncdji.android.dji_service.extensions.ActionProgressStamp;
import company.km.syncdji.android.dji_service.extensions.OperationStatus;
import company.km.syncdji.android.dji_service.extensions.OperationsStatus;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.help_classes.notifications.ENotificationChannel;
import company.km.syncdji.android.help_classes.notifications.NotificationService;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.ProcessExportSettingsModel;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.ui.list_components.task_items.IModelTaskItem;

import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OperationsManager implements IOperationsManager,
                                          IOperationQueueProvider,
                                          IOperationsContext,
                                          IBlobOperationContext
{
    /**
     * Action of the local broadcast sent after every enqueue that reaches its finally block; it
     * carries the requested flags as "Action" and the number of created operations as "Count",
     * which can be 0.
     */
    public static final String BROADCAST_PROCESS_ACTION = "BROADCAST_PROCESS_ACTION";
    /**
     * Action of the broadcast sent when an operation succeeds and its whole group is completed; it
     * differs from the aggregate COMPLETED broadcast below.
     */
    public static final String BROADCAST_COMPLETE_ACTION = "BROADCAST_COMPLETE_ACTION";
    /**
     * Action broadcast whenever the combined status of the active device and the local storage
     * comes out COMPLETED.
     */
    private static final String BROADCAST_COMPLETE_ACTIONS = "BROADCAST_COMPLETE_ACTIONS";
    private final Sync4DjiBlobService _blobService;
    private final ISync4DjiContext _context;
    private final StatsManager _statsManager;
    /**
     * Holds the storage and operation pairs that own a notifier entry; its push and pop decide
     * when the foreground service is started, restarted for another entry or stopped.
     */
    private final NotifierStateOperator _notifierStateResolver;
    private final MutableLiveData<List<IModelTaskItem>> _liveTasks;
    private final MutableLiveData<ActiveOperations> _liveDeviceOperations;
    /**
     * Keys are "LocalOperationQueue" or a device id. A concurrent map is used because getStorage
     * is read on caller threads (tryCapture, isActive, detachDevice, resetCache) while the
     * executor adds storages.
     */
    private final Map<String, BlobStorage> _blobStorage;
    private final MutableLiveData<OperationsStatus> _liveStatus;
    /**
     * Single worker that serializes queue, storage and status updates, so tasks posted later
     * always see the effects of earlier ones.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor();

    OperationsManager(
            ISync4DjiContext context,
            Sync4DjiBlobService service)
    {
        _blobService = service;
        _context = context;
        _statsManager = new StatsManager(this);
        _liveTasks = new MutableLiveData<>();
        _liveStatus = new MutableLiveData<>();
        _blobStorage = new ConcurrentHashMap<>();
        _notifierStateResolver = new NotifierStateResolver_v2();
        _liveDeviceOperations = new MutableLiveData<>();
        // Seeds the device-operations feed with an empty set, so observers have a value before any
        // status is computed.
        _liveDeviceOperations.postValue(new ActiveOperations());
    }

    private ExecutorService getExecutor()
    {
        return _executor;
    }

    private NotificationService getNotificationService()
    {
        return _context.getNotificationService();
    }

    @Override
    public LiveData<List<IModelTaskItem>> getTasks()
    {
        return _liveTasks;
    }

    @Override
    public LiveData<ActiveOperations> getLiveDeviceOperations()
    {
        return _liveDeviceOperations;
    }

    /**
     * Resolved through the blob service rather than through the _context field that the
     * constructor stores.
     */
    @Override
    public ISync4DjiContext getContext()
    {
        return _blobService.getContext();
    }

    Sync4DjiRepository getRepository()
    {
        return _blobService.getRepository();
    }

    private Sync4DjiBlobService getBlobContext()
    {
        return _blobService;
    }

    private StatsManager statsManager()
    {
        return _statsManager;
    }

    private OperationsQueue getQueue(
            String deviceId)
    {
        // Returns null both for a null id and for a device with no registered storage.
        final BlobStorage storage = getStorage(deviceId);
        return storage == null ? null : storage.getQueue();
    }

    public BlobStorage getStorage(
            String id)
    {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException for a
        // null key.
        return id == null ? null : _blobStorage.get(id);
    }

    private BlobStorage getAppStorage()
    {
        // Null until the task posted by init has run on the executor.
        return getStorage("LocalOperationQueue");
    }

    public String getActiveDeviceId()
    {
        return _blobService.getActiveDeviceId();
    }

    /**
     * Starts the foreground operation service, or sends it a new start command, with the notifier
     * entry id as "Id", the storage title as "Title" and the operation title as "Text".
     */
    private void startService(
            final String id,
            final BlobStorage storage,
            final IOperation operation)
    {
        try {
            final Context context = _blobService.getContext().getApplicationContext();
            final Intent intent = new Intent(context, Sync4DjiOperationService.class);
            intent.setAction("StartOperationService");
            intent.putExtra("Id", id);
            intent.putExtra("Title", storage.getTitle());
            intent.putExtra("Text", operation.getTitle());
            ContextCompat.startForegroundService(context, intent);
        }
        catch (Exception exception) {
            // Any failure to start the service is logged and swallowed, so the calling flow
            // continues without the service.
            LogWriter.e(exception);
        }
    }

    /**
     * Delivers the stop request through startService with the "StopOperationService" action, so
     * the service receives it as a new start command.
     */
    private void stopService()
    {
        final Context context = _blobService.getContext().getApplicationContext();
        final Intent intent = new Intent(context, Sync4DjiOperationService.class);
        intent.setAction("StopOperationService");
        context.startService(intent);
    }

    @Override
    public ITasksNotifier getNotifier(
            final ITasksNotifierContext context,
            final String id)
    {
        return this._notifierStateResolver.getNotifier(context, id);
    }

    @Override
    public boolean isActive(
            final String deviceId)
    {
        // Returns false when the storage is unknown, when its remote content is unavailable, or
        // when its queue is empty; otherwise only the queue head's own state decides.
        final BlobStorage storage = getStorage(deviceId);
        if (storage == null || !isContentAvailable(storage)) {
            return false;
        }
        final OperationsQueue queue = storage.getQueue();
        if (queue == null) {
            return false;
        }
        final IOperation operation = queue.peek();
        return operation != null && operation.isActive();
    }

    @Override
    public boolean hasOperation(
            String deviceId)
    {
        final OperationsQueue queue = getQueue(deviceId);
        return queue != null && !queue.isEmpty();
    }

    @Override
    public IOperation peekOperation(
            String deviceId)
    {
        final OperationsQueue queue = getQueue(deviceId);
        return queue != null ? queue.peek() : null;
    }

    @Override
    public boolean tryCapture(
            String deviceId)
    {
        // An unknown device id yields false without touching any queue.
        final BlobStorage storage = getStorage(deviceId);
        if (storage == null) {
            return false;
        }
        return tryCapture(storage, storage.getQueue());
    }

    /**
     * Decides on the caller thread from the queue head and leaves the work to the executor. A
     * completed or canceled head is scheduled for removal and the method returns false; any other
     * head is scheduled to start and the method returns true. True only means the start was
     * scheduled, because tryStart may still refuse it on the executor. The queue must be non-null.
     */
    public boolean tryCapture(
            final BlobStorage storage,
            final OperationsQueue queue)
    {
        if (!isContentAvailable(storage)) {
            return false;
        }
        final IOperation currentOperation = queue.peek();
        if (currentOperation == null) {
            return false;
        }
        if (currentOperation.isCompleted() || currentOperation.isCanceled()) {
            finalizeOperationAsync(storage, queue, currentOperation);
            return false;
        }
        // perform async
        nextOperationAsync(
                storage,
                queue,
                currentOperation
        );
        return true;
    }

    private void finalizeOperationAsync(
            final BlobStorage storage,
            final OperationsQueue queue,
            final IOperation operation)
    {
        // Posted so that the removal happens in order with every other queue change.
        getExecutor().execute(() ->
          finalizeOperation(storage, queue, operation));
    }

    private void finalizeOperation(
            final BlobStorage storage,
            final OperationsQueue queue,
            final IOperation operation)
    {
        // This removes the queue head only while it is the operation given: a second capture of
        // the same finished head leaves the next operation queued.
        if (queue.peek() != operation) {
            return;
        }
        // The head is polled before onOperationCompleted runs, so checkTasksState sees an empty
        // queue when this was the last operation.
        queue.poll();
        onOperationCompleted(
                storage,
                operation
        );
    }

    private void nextOperationAsync(
            final BlobStorage storage,
            final OperationsQueue queue,
            final IOperation operation)
    {
        getExecutor().execute(() ->
        {
            // A device-storage head that needs no remote work moves to the front of the local
            // queue and is removed from the device queue in the same executor task. The local
            // queue then runs it next while the device queue moves on.
            if (storage.isRemoteStorage() && !operation.hasRemoteActions()) {
                getAppStorage().getQueue().addFirst(operation);
                finalizeOperation(storage, queue, operation);
                return;
            }
            // onOperationStart runs only when tryStart succeeds, so a refused start registers no
            // notifier entry and starts no service.
            if (operation.tryStart()) {
                onOperationStart(
                        storage,
                        operation);
            }
        });
    }

    @Override
    public boolean tryRelease(
            String deviceId)
    {
        // Returns true when there is nothing to stop, either because there is no queue or because
        // the queue is empty; otherwise the head's tryStop decides.
        final OperationsQueue queue = getQueue(deviceId);
        if (queue == null) {
            return true;
        }
        final IOperation currentOperation = queue.peek();
        return currentOperation == null ||
               currentOperation.tryStop();
    }

    /**
     * Returns the requested flags with the bits that cannot apply removed, or 0 when the blob is
     * null or belongs to an unregistered device; blobToOperations skips any blob that gets 0.
     * Example: flags 129 (1|128) for a local blob that is not a hyperlapse lose bit 1 at the local
     * check and bit 128 at the hyperlapse check, which gives 0.
     */
    private int validateAction(
            final IMediaBlob blob,
            int actionType)
    {
        if (blob == null) {
            return 0;
        }
        if (!blob.isLocal() && getStorage(blob.getDeviceId()) == null) {
            return 0;
        }
        if (Functions.anyFlag(actionType, 1) && blob.isLocal()) {
            actionType &= ~1;
        }
        // Reached only for blobs that are not local, because bit 1 was cleared above for local
        // ones, and their storage was already found to exist, so the getStorage call inside
        // hasSameDownload returns a storage.
        if (Functions.anyFlag(actionType, 1) && hasSameDownload(blob)) {
            actionType &= ~1;
        }
        if (Functions.anyFlag(actionType, 128) && !blob.isHyperLapse()) {
            actionType &= ~128;
        }
        return actionType;
    }

    private boolean hasSameDownload(
            IMediaBlob blob)
    {
        // Returns true when the blob's storage already holds a type-1 operation for this blob
        // whose status code is at most OperationStatus.RUNNING, so the same blob is not queued for
        // that action twice.
        final IBlobOperation operation = getStorage(blob.getDeviceId())
                .getOperation(blob.getId(), 1);
        return operation != null && operation.getStatus() <= OperationStatus.RUNNING;
    }

    @Override
    public void enqueue(
            final Collection<IMediaBlob> blobs,
            final int action,
            final ProcessExportSettingsModel settings,
            final Functions.IAction1<ProcessResult> callback)
    {
        // Returns at once; conversion, persistence and queueing run on the executor, and the
        // callback is invoked on that executor thread too.
        getExecutor().execute(() ->
          enqueueBlobs(blobs, action, settings, callback));
    }

    /**
     * Converts blobs to persisted operations, groups them with OperationsJoiner and adds each
     * group to the storage named by its storage id. The finally block runs after every path
     * through the try, including the early returns inside it.
     */
    private void enqueueBlobs(
            @NonNull Collection<IMediaBlob> blobs,
            int action,
            ProcessExportSettingsModel settings,
            Functions.IAction1<ProcessResult> callback)
    {
        // This return comes before the try, so an empty request only completes the callback with a
        // null group id; it sends no broadcast and no analytics.
        if (blobs.size() == 0) {
            if (callback != null) {
                callback.run(new ProcessResult(null));
            }
            return;
        }
        final List<BlobOperation> operations = new ArrayList<>(blobs.size());
        String groupId = null;
        try {
            // find group for operations
            if ((action & 0x10) != 0) {
                groupId = findShareGroupForBlobs(blobs, settings);
                if (!StringHelper.isEmpty(groupId)) {
                    return;
                }
            }

            // generate group id when grouping is supported
            if (OperationsJoiner.isGroupSupported(action)) {
                // When grouping is not supported, groupId stays null and blobToOperations gives
                // each blob its own id.
                groupId = nextUUID();
            }

            // transform blob entries to operations
            operations.addAll(blobToOperations(blobs, action, settings, groupId));
            // Every blob was filtered out; clearing the id keeps the callback from receiving an id
            // with no operations behind it.
            if (operations.isEmpty()) {
                groupId = null;
                return;
            }
            // enqueue operations to queue
            final OperationsJoiner joiner = new OperationsJoiner();
            OperationGroup group;
            for (final BlobOperation operation : operations) {
                // joiner.add returns a group only when it has one ready to queue; null means there
                // is nothing to queue yet. tail flushes the group still held after the loop.
                group = joiner.add(operation);
                if (group == null) {
                    continue;
                }
                BlobStorage storage = getStorage(group.getStorageId());
                if (storage != null) {
                    // The fresh list fills addTasks' reset-list parameter. Anything added to it
                    // here is dropped, whereas restoreQueue deletes such entries from the
                    // repository.
                    storage.addTasks(group, new ArrayList<>());
                }
            }
            group = joiner.tail();
            if (group != null) {
                BlobStorage storage = getStorage(group.getStorageId());
                if (storage != null) {
                    storage.addTasks(group, new ArrayList<>());
                }
            }
            // Status and the published list are recomputed once for the whole batch rather than
            // once per operation.
            invalidateStatus();
            updateList();
        }
        catch (Exception exception) {
            LogWriter.e(exception);
            // The group was not queued, so its id must not reach the callback.
            groupId = null;
        }
        finally {
            // Listeners, the broadcast, the callback and analytics are notified even when no
            // operation was created.
            getBlobContext().onOperationsEnqueued(operations, action);
            postActionBroadcast(operations.size(), action);
            if (callback != null) {
                callback.run(new ProcessResult(groupId));
            }
            sendTaskAnalytics(action);
        }
    }

    /**
     * Each matching bit increments its counter in AppPreferences and sends the new total. Bits 1,
     * 16 and 32 are checked separately, so action 49 (1|16|32) sends all three counts. The empty
     * catch keeps analytics failures from reaching enqueueBlobs.
     */
    private void sendTaskAnalytics(int action)
    {
        try {
            final AppPreferences preferences = AppPreferences.INSTANCE;
            final IAnalyticsHelper helper = getContext().analyticsHelper();
            if (Functions.anyFlag(action, 1)) {
                helper.sendUserDownloadCount(preferences.increaseDownloadCount());
            }
            if (Functions.anyFlag(action, 16)) {
                helper.sendUserShareCount(preferences.increaseShareCount());
            }
            if (Functions.anyFlag(action, 32)) {
                helper.sendUserSaveToGalleryCount(preferences.increaseSaveToGalleryCount());
            }
        }
        catch (Exception ignored) {
        }
    }

    @Override
    public List<IMediaBlob> getHyperlapseEntries(final IMediaBlob blob)
    {
        return getBlobContext().getBlobsSnapshot().getHyperLapseEntriesActive(blob);
    }

    /**
     * Validates each blob and creates operations under a shared or per-blob group id. A hyperlapse
     * blob with no active entries produces nothing. Otherwise the parent operation (for bits 2 or
     * 4) comes first, then the entry operations, then a second parent operation for bit 128.
     * Example: flags 128 on a hyperlapse with entries give the entry operations, followed by one
     * parent operation with flags 128.
     */
    private List<BlobOperation> blobToOperations(
            final Collection<IMediaBlob> blobs,
            final int action,
            final ProcessExportSettingsModel settings,
            final String groupId)
    {
        final List<BlobOperation> operations = new ArrayList<>(blobs.size());
        int actionType;
        for (final IMediaBlob blob : blobs) {
            actionType = validateAction(blob, action);
            if (actionType == 0) {
                continue;
            }
            // Without a shared id, each blob gets a fresh group id, and its hyperlapse entries
            // inherit that id through the recursive call.
            final String gId = groupId == null ? nextUUID() : groupId;
            if (blob.isHyperLapse()) {
                List<IMediaBlob> entries = getHyperlapseEntries(blob);
                if (entries.isEmpty()) {
                    continue;
                }
                // Mask 6 (bit 2 or bit 4) gives the hyperlapse blob itself an operation ahead of
                // its entries.
                if (Functions.anyFlag(actionType, 6)) {
                    operations.add(createOperation(blob, actionType, settings, gId));
                }
                // Entries are validated against the original request rather than the parent's
                // reduced flags, so each entry keeps or drops bits according to its own state.
                operations.addAll(blobToOperations(entries, action, settings, gId));
                if (Functions.anyFlag(actionType, 128)) {
                    // Bit 1 is cleared so that this trailing parent operation, placed after its
                    // entries, does not carry the plain bit-1 action.
                    actionType &= ~1;
                    operations.add(createOperation(blob, actionType, settings, gId));
                }
            }
            else {
                operations.add(createOperation(blob, actionType, settings, gId));
            }
        }
        return operations;
    }

    /**
     * Count is the number of operations created, not the number of blobs requested; with
     * hyperlapse expansion it can exceed the blob count.
     */
    private void postActionBroadcast(
            int count,
            int action)
    {
        final Intent intent = new Intent(BROADCAST_PROCESS_ACTION);
        intent.putExtra("Action", action);
        intent.putExtra("Count", count);
        LocalBroadcastManager.getInstance(ContextHelper.getApplication()).sendBroadcast(intent);
    }

    /**
     * A known device only refreshes its storage status; a new device gets a storage whose saved
     * queue is restored from the repository. Either path clears the DEVICES_ERRORS notification
     * that detachDevice posts.
     */
    void attachDevice(
            final EntityDevice device)
    {
        if (device == null) {
            return;
        }
        getExecutor().execute(() ->
        {
            BlobStorage storage = _blobStorage.get(device.DeviceId);
            if (storage == null) {
                addStorage(device);
            }
            else {
                storage.refreshStatus();
            }
            invalidateStatus();
            updateList();

            final NotificationService notificationService = getNotificationService();
            if (notificationService != null) {
                notificationService.cancel(ENotificationChannel.DEVICES_ERRORS);
            }
        });
    }

    /**
     * The storage is looked up on the caller thread and stays in the map, so its queue is still
     * there when attachDevice runs for the same device.
     */
    void detachDevice(
            final String deviceId)
    {
        if(deviceId == null)
            return;

        BlobStorage storage = _blobStorage.get(deviceId);
        if(storage == null)
            return;

        getExecutor().execute(() ->
        {
            IOperation current = storage.getQueue().peek();
            if(current == null) {
                // Falls back to the delete queue, so an operation waiting there also counts as
                // interrupted.
                current = storage.getQueueForDelete().peek();
            }
            final NotificationService service = getNotificationService();
            if (current != null) {
                // Releases the interrupted operation's notifier entry, which may restart the
                // service for another entry or stop it.
                onDetachNotifier(storage, current);
                if (service != null) {
                    final String title = getNotificationTitle(storage, R.string.sync_lost_connection_with_your_drone);
                    service.notify(ENotificationChannel.DEVICES_ERRORS, title,
                                   ContextHelper.getString(R.string.task_reestablish_connection), null);
                }
            }
            if (service != null) {
                service.cancel(ENotificationChannel.DEVICES);
            }
            storage.refreshStatus();
            invalidateStatus();
            updateList();
        });
    }

    @NonNull
    private static String nextUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Builds the operation data, persists a new EntityOperation and wraps it with the blob it
     * works on. settings is read only when bit 8 is set, so callers may pass null otherwise. The
     * blob must be a DjiBlob, because getBlobForOperation receives it through a cast.
     */
    private BlobOperation createOperation(
            final IMediaBlob blob,
            int action,
            final ProcessExportSettingsModel settings,
            final String groupId)
    {
        final EntityOperationData edo = new EntityOperationData();
        if ((action & 8) != 0) {
            final WatermarkInfo wi = new WatermarkInfo();
            wi.setWatermarkPosition(settings.WatermarkSettings.WatermarkPosition);
            // The panorama watermark position is set only for 360 panoramas; other blobs carry
            // only the plain position.
            if (blob.is360Pano()) {
                wi.setPanoWatermarkPosition(settings.WatermarkSettings.PanoWatermarkPosition);
            }
            wi.setWatermarkImagePath(settings.WatermarkSettings.WatermarkPath);
            final OperationExportSettings oes = new OperationExportSettings();
            oes.setResolution(settings.Resolution);
            oes.setWatermarkInfo(wi);
            // The purchase state is captured at creation time and stored with the operation.
            oes.setProStatus(_context.purchasesManager().hasActivePurchases());
            applyStyleSettings(blob, settings, oes);
            edo.setOperationExportSettings(oes);
        }
        if (Functions.anyFlag(action, 128) && blob.isHyperLapse()) {
            edo.setHyperlapseSettings(GsonUtil.deepCopy((BlobDataHyperLapse) blob.getHyperlapseParams(), HyperlapseDataEditor.TYPE));
        }
        // Trim is considered only when neither bit 2 nor bit 4 is set. It may replace bit 1 with
        // 64, and the changed flags are the ones persisted and passed to getBlobForOperation.
        if (!Functions.anyFlag(action, 6)) {
            action = applyTrimSettings(blob, action, edo);
        }
        final EntityOperation entity = createOperationEntity(blob, action, edo, groupId);
        // The entity is inserted before BlobOperation wraps it, so the operation exists in the
        // repository from the moment it is created.
        getRepository().insertOperation(entity);
        final DjiBlob query = getBlobForOperation(action, (DjiBlob) blob, entity);
        return new BlobOperation(this, entity, query);
    }

    /**
     * Returns the flags unchanged unless the blob is a video with trim parameters; in that case it
     * records the start and end in edo.Trim. Because & binds tighter than |, the result is (action
     * & ~1) | 0x40. Example: 1 becomes 64, 33 becomes 96, and 32 also becomes 96, so bit 64 is
     * added even when bit 1 was absent.
     */
    private int applyTrimSettings(
            final IMediaBlob blob,
            final int action,
            final EntityOperationData edo)
    {
        if (!withTrimMode(blob)) {
            return action;
        }
        final VideoInfo videoInfo = blob.getVideoInfo();
        final OperationTrimSettings settings = new OperationTrimSettings();
        settings.Start = videoInfo.getTrimParams().getStartTime();
        settings.End = videoInfo.getTrimParams().getEndTime();
        edo.Trim = settings;
        // the trim action takes the place of the plain download
        return action & ~1 | 0x40;
    }

    private static boolean withTrimMode(
            final IMediaBlob blob)
    {
        return blob.isVideo() && blob.getVideoInfo().hasTrimParams();
    }

    private void applyStyleSettings(
            final IMediaBlob blob,
            final ProcessExportSettingsModel exportSettings,
            final OperationExportSettings oes)
    {
        IBlobDataStyle style = exportSettings.BlobStyle;
        if(blob.isHyperLapseEntry()) {
            final IMediaBlob parent = blob.getParent();
            if(parent != null) {
                style = parent.getStyle();
            }
        }
        if(style == null) {
            style = blob.getStyle();
        }
        if(style != null) {
            oes.Style = GsonUtil.deepCopy((BlobDataStyle) style, BlobDataStyle.class);
        }
    }

    /**
     * Gives every entity a fresh UUID, no completed action and priority 1. The parent id set here
     * is the storage key that the operation is later filed and looked up under.
     */
    private static EntityOperation createOperationEntity(
            final IMediaBlob blob,
            final int action,
            @Nullable final EntityOperationData data,
            @Nullable final String groupId)
    {
        final EntityOperation e = new EntityOperation();
        e.Identifier = nextUUID();
        e.Action = action;
        e.GroupId = groupId;
        e.CompletedAction = 0;
        e.setDataObject(data);
        e.Priority = 1;
        e.ParentId = getBlobParentId(blob, action);
        e.BlobId = blob.getId();
        return e;
    }

    /**
     * @param blob          current dji media file
     * @param actionType   processing type
     * @return              established parent id for a specified blob id
     */
    private static String getBlobParentId(
            final IMediaBlob blob,
            final int actionType)
    {
        // Bit 4 sends the operation to the device storage even for a local blob; otherwise local
        // blobs go to "LocalOperationQueue". onOperationStatusChanged and onOperationRateChanged
        // look up operation.getParentId() as a storage key.
        return Functions.hasFlag(actionType, 4)
               ? blob.getDeviceId()
               : (blob.isLocal()
                  ? "LocalOperationQueue"
                  : blob.getDeviceId());
    }

    public void refreshTasksList()
    {
        // Posted so that the list is built from storage state after all earlier executor work.
        getExecutor().execute(this::updateList);
    }

    /**
     * Flattens the task lists of non-empty storages, newest storage first. Example: storages last
     * modified at 200 and 100 publish the tasks of the one at 200 first.
     */
    private void updateList()
    {
        final List<IModelTaskItem> result = new ArrayList<>();
        // find not empty storages
        List<BlobStorage> storages = Functions.findAll(_blobStorage.values(),
                                                 item -> !item.isEmpty());
        // sort by last modified desc
        Collections.sort(storages, (a, b) -> Long.compare(b.getLastModifiedDate(), a.getLastModifiedDate()));
        for (final BlobStorage storage : storages) {
            result.addAll(storage.asTasksList());
        }
        _liveTasks.postValue(result);
    }

    @Override
    public LiveData<OperationsStatus> getLiveStatus()
    {
        return _liveStatus;
    }

    /**
     * Adds up the ETA, total and current counts of the active device's storage and the local
     * storage, skipping any that are missing or WAITING. Example: a device with total 3, current 1
     * and ETA 40, plus a waiting local storage, gives total 3, current 1 and ETA 40.
     */
    private void invalidateStatus()
    {
        // find all not null active statuses
        final List<BlobStorage.Status> statuses = new ArrayList<>(2);
        // A null active device id makes getStorage return null; the loop skips that null, and the
        // device feed receives ActiveOperations.EMPTY.
        final BlobStorage.Status deviceStatus = getStorageStatus(getActiveDeviceId());
        statuses.add(deviceStatus);
        statuses.add(getStorageStatus("LocalOperationQueue"));
        final Iterator<BlobStorage.Status> i = statuses.iterator();

        long eta = 0;
        int totalCount = 0;
        int current = 0;
        int statusCode = 0;

        BlobStorage.Status status;
        while (i.hasNext()) {
            status = i.next();
            if (status == null || status.getState() == OperationsStatus.EOperationState.WAITING) {
                continue;
            }
            // accumulate data
            eta += status.getEta();
            totalCount += status.getTotal();
            current += status.getCurrent();
            // Status codes are merged pairwise through BlobStorage.updateStatus, starting from 0.
            statusCode = BlobStorage.updateStatus(statusCode, status.getStatusCode());
        }
        final OperationsStatus s = new OperationsStatus(totalCount, current, statusCode, eta);
        this._liveStatus.postValue(s);
        // The device status is taken before the WAITING filter, so a waiting device still
        // publishes its active operations.
        notifyDeviceOperations(deviceStatus);
        notifyFinishTasks(s);
    }

    private void notifyDeviceOperations(
            final BlobStorage.Status status)
    {
        if (status == null) {
            _liveDeviceOperations.postValue(ActiveOperations.EMPTY);
        }
        else {
            _liveDeviceOperations.postValue(status.getActiveOperations());
        }
    }

    /**
     * Sent on every recomputation that yields COMPLETED, so repeated invalidations can send it
     * more than once.
     */
    private void notifyFinishTasks(final OperationsStatus status) {
        if (status.getState() == OperationsStatus.EOperationState.COMPLETED) {
            Intent intent = new Intent(BROADCAST_COMPLETE_ACTIONS);
            intent.putExtra("State", status.getState().name());
            LocalBroadcastManager.getInstance(ContextHelper.getApplication()).sendBroadcast(intent);
        }
    }

    private void notifyCompleteAction() {
        Intent intent = new Intent(BROADCAST_COMPLETE_ACTION);
        intent.putExtra("State", OperationsStatus.EOperationState.COMPLETED.name());
        LocalBroadcastManager.getInstance(ContextHelper.getApplication()).sendBroadcast(intent);
    }

    private BlobStorage.Status getStorageStatus(
            String deviceId)
    {
        BlobStorage storage = getStorage(deviceId);
        return storage == null ? null : storage.getStatus();
    }

    @Override
    public void fetchThumbnail(
            final IMediaBlob blob,
            final Functions.IAction1<ThumbFile> resultBlock)
    {
        this._blobService.fetchThumbnail(blob, resultBlock);
    }

    @Override
    public void onOperationStatusChanged(
            final IOperation operation,
            final OperationStatus status)
    {
        // Runs on the executor, so the storage sees status changes in the order they were
        // reported.
        getExecutor().execute(() -> {
            final BlobStorage storage = getStorage(operation.getParentId());
            if (storage == null) {
                return;
            }
            storage.onOperationStatusChanged(operation, status);
            invalidateStatus();
            // After a success involving any of bits 1, 2, 16, 64 or 128 (mask 211), local blobs
            // are synced again.
            if (status.getCode() == OperationStatus.SUCCESS && Functions.anyFlag(status.getActionType(), 211)) {
                _blobService.syncLocalBlobs();
            }
            if (status.getCode() == OperationStatus.SUCCESS && operation.getGroup().isCompleted()) {
                notifyCompleteAction();
            }
        });
    }

    @Override
    public void onOperationProgressChanged(
            final IOperation operation,
            int phase,
            ActionProgressStamp stamp)
    {
    }

    @Override
    public void onOperationRateChanged(
            final IOperation operation,
            final IBlobAction action,
            final long rate)
    {
        // Rate statistics are updated on the caller thread right away; only the storage update is
        // posted.
        statsManager().onUpdateRate(operation, action, rate);
        final BlobStorage storage = getStorage(operation.getParentId());
        if (storage == null) {
            return;
        }
        getExecutor().execute(() ->
        {
            // Status is recomputed only when the storage reports a change, which keeps rate ticks
            // from posting a new status every time.
            if (storage.onOperationRateChanged(operation, action)) {
                invalidateStatus();
            }
        });
    }

    private void onOperationStart(
            final BlobStorage storage,
            final IOperation operation)
    {
        // Must be read before push, since push adds the entry that would make the resolver
        // non-empty.
        final boolean wasEmpty = this._notifierStateResolver.isEmpty();
        // register notification event
        final String id = _notifierStateResolver.push(storage, operation);
        if (id != null) {
            if (wasEmpty) {
                // A first entry clears the TASKS notification, which checkTasksState uses for its
                // finished message, so a new run does not leave the old message showing.
                getNotificationService().cancel(ENotificationChannel.TASKS);
            }
            // A null id from push starts no service.
            startService(id, storage, operation);
        }
    }

    private void onOperationCompleted(
            BlobStorage storage,
            IOperation operation)
    {
        onDetachNotifier(storage, operation);
        checkTasksState(storage, operation);
    }

    /**
     * Posts a finished notification and analytics only for the final step: no notifier entries
     * left, an empty storage queue, and a completed group that is neither a removal nor canceled.
     */
    private void checkTasksState(
            final BlobStorage storage,
            final IOperation operation)
    {
        // check if tasks queue if empty
        // then show completed notification
        if (!_notifierStateResolver.isEmpty()
                || !storage.getQueue().isEmpty()
                || !operation.getGroup().isCompleted()
                || operation.getGroup().isRemove()
                || operation.isCanceled()) {
            return;
        }
        ENotificationChannel channel;
        String title;
        String content;
        final BlobStorage.Status status = storage.getStatus();
        // Either the operation's own failure or a FAILED storage state selects the error channel.
        if (operation.isFailed() || (status != null && status.getState() == OperationsStatus.EOperationState.FAILED)) {
            channel = ENotificationChannel.TASKS_ERRORS;
            title = getNotificationTitle(storage, R.string.some_tasks_finished_with_errors);
            content = ContextHelper.getString(R.string.some_tasks_finished_with_errors);
            getNotificationService().notify(channel, title, content, R.drawable.ic_notif_errors);
            // The title variable is reused to carry the analytics result string.
            title = "failed";
        }
        else {
            channel = ENotificationChannel.TASKS;
            title = storage.getTitle();
            content = ContextHelper.getString(R.string.tasks_all_finished);
            getNotificationService().notify(channel, title, content, R.drawable.ic_notif_finished);
            title = "success";
        }

        getContext().analyticsHelper().triggerTasksCompleted()
                    .result(title)
                    .add();
    }

    private @NonNull String getNotificationTitle(BlobStorage storage, @StringRes int messageId)
    {
        // A storage titled "Queue" gives "Queue:  " (with two spaces) followed by the message.
        return storage.getTitle() + ":  " + ContextHelper.getString(messageId);
    }

    private void onDetachNotifier(
            BlobStorage storage,
            IOperation operation)
    {
        final NotifierStateOperator resolver = _notifierStateResolver;
        // pop returns the next waiting entry, if any, and the service is restarted for it;
        // otherwise the service is stopped only when this storage's queue is also empty.
        final NotifierStateOperator.Entry entry = resolver.pop(storage, operation);
        if (entry != null) {
            this.startService(
                    entry.getId(),
                    entry.getStorage(),
                    entry.getOperation()
            );
        }
        else if (resolver.isEmpty() && storage.getQueue().isEmpty()) {
            stopService();
        }
    }

    @Override
    public void findProcessingItems(
            final String deviceId,
            final List<String> blobIds,
            final Functions.IAction1<List<ModelProcessingBlob>> callback)
    {
        // Runs the search on the executor, so it sees queues after all earlier enqueues and
        // cancellations.
        getExecutor().execute(()->{
            final List<ModelProcessingBlob> result = findProcessingItems(deviceId, blobIds);
            if(callback != null) {
                callback.run(result);
            }
        });
    }

    /**
     * Searches the local queue for each id first, then looks up the ids not found there in the
     * device queue. Results list the local matches in request order, then the device matches.
     * Example: ids [a, b] with a queued locally and b on the device give [a, b]; with an empty
     * device id they give [a].
     */
    private List<ModelProcessingBlob> findProcessingItems(
            final String deviceId,
            final List<String> blobIds)
    {
        final List<ModelProcessingBlob> base = new ArrayList<>(blobIds.size());
        final List<String> notProcessing = new ArrayList<>();
        final Functions.IF2<Boolean, OperationsQueue, String> finder = (q, id) -> {
            IOperation operation = q.get(id);
            if(operation != null) {
                base.add(new ModelProcessingBlob(operation));
                return true;
            }
            return false;
        };

        final OperationsQueue queue = getQueue("LocalOperationQueue");
        for(final String id : blobIds) {
            if(finder.call(queue, id)) {
                continue;
            }
            notProcessing.add(id);
        }
        // An empty device id limits the search to the local queue.
        if(StringHelper.isEmpty(deviceId)) {
            // search in app default storage only
            return base;
        }
        // find in device storage only
        final OperationsQueue deviceQueue = getQueue(deviceId);
        if(deviceQueue != null) {
            Functions.apply(notProcessing, id -> {
                finder.call(deviceQueue, id);
            });
        }

        return base;
    }

    @Override
    public void findProcessingGroup(
            String deviceId,
            String groupId,
            Functions.IAction1<ModelProcessingBlobs> callback)
    {
        getExecutor().execute(() -> {
            final ModelProcessingBlobs result = findProcessingGroup(deviceId, groupId);
            if(callback != null) {
                callback.run(result);
            }
        });
    }

    /**
     * Looks in the device storage first, then in the local storage; when neither has the group,
     * the result wraps an empty list.
     */
    private ModelProcessingBlobs findProcessingGroup(
            String deviceId,
            String groupId)
    {
        OperationGroup current = null;
        if(!StringHelper.isEmpty(deviceId)) {
            final BlobStorage storage = getStorage(deviceId);
            if(storage != null) {
                current = storage.getGroup(groupId);
            }
        }
        if(current == null) {
            current = getAppStorage().getGroup(groupId);
        }
        return new ModelProcessingBlobs(current == null
                                        ? new ArrayList<>()
                                        : current.asList());
    }

    @Override
    public MediaFile getMediaFile(
            final IMediaBlob blob)
    {
        return this._blobService.getMediaFile(blob);
    }

    @Override
    public MediaManager getMediaManager()
    {
        return this._blobService.getMediaManager();
    }

    void init()
    {
        // Everything runs as one executor task, so work posted after init sees the local storage
        // and every saved device storage.
        getExecutor().execute(() ->
        {
            _liveStatus.postValue(OperationsStatus.NO_TASKS);
            // add local operation queue storage
            final BlobStorage storage = new BlobStorage(this, "LocalOperationQueue");
            // The local storage is registered before the device storages are restored.
            _blobStorage.put("LocalOperationQueue", restoreQueue(storage));
            // connect saved storages
            for (EntityDevice device : getRepository().getAllDevices()) {
                addStorage(device);
            }
            invalidateStatus();
            updateList();
        });
    }

    /**
     * put replaces any storage already held under the same device id.
     */
    private void addStorage(
            EntityDevice device)
    {
        final BlobStorageDevice storage = new BlobStorageDevice(this, device);
        _blobStorage.put(device.DeviceId, restoreQueue(storage));
    }

    /**
     * Rebuilds the storage's queue from its persisted operations. Operations that cannot be
     * restored are collected and then deleted.
     */
    private BlobStorage restoreQueue(
            final BlobStorage storage)
    {
        final ArrayList<EntityOperation> resetQueue = new ArrayList<>();
        final List<EntityOperation> operations = getRepository().getOperations(storage.getId());
        // restore operations
        addOperations(storage, resetQueue, operations);
        // reset operations not linked to blob
        resetOperations(resetQueue);
        return storage;
    }

    /**
     * Operations are replayed oldest first, so the joiner rebuilds groups in the order they were
     * created. addTasks can also add entries to resetQueue.
     */
    private void addOperations(
            BlobStorage storage,
            List<EntityOperation> resetQueue,
            List<EntityOperation> entityOperations)
    {
        // sort by creation date
        Collections.sort(entityOperations, (a, b) -> Long.compare(a.CreationDate, b.CreationDate));

        // restore operations
        final OperationsJoiner joiner = new OperationsJoiner();
        final BlobsSnapshot snapshot = getBlobContext().getBlobsSnapshot();
        for (final EntityOperation entityOperation : entityOperations) {
            final DjiBlob blob = snapshot.getById(entityOperation.BlobId);
            if (blob == null) {
                // An operation whose blob is no longer in the snapshot is marked for deletion
                // instead of being queued.
                resetQueue.add(entityOperation);
                continue;
            }
            // Trim operations resolve their trimmed blob the same way createOperation does.
            final DjiBlob query = getBlobForOperation(entityOperation.Action, blob, entityOperation);
            final BlobOperation operation = new BlobOperation(this, entityOperation, query);
            storage.addTasks(joiner.add(operation), resetQueue);
        }
        // add the last group to queue
        storage.addTasks(joiner.tail(), resetQueue);
    }

    private void resetOperations(final List<EntityOperation> operations)
    {
        // delete operations that not connected to blob entity
        if (!Functions.isEmpty(operations)) {
            // Deletion is posted as a separate executor task, so it runs after the current task,
            // for example after init finishes. Each delete has its own catch, so one failure does
            // not stop the rest.
            getExecutor().execute(() -> Functions.apply(operations, entityOperation -> {
                try {
                    getRepository().deleteOperation(entityOperation);
                }
                catch (Exception exception) {
                    LogWriter.e(exception);
                }
            }));
        }
    }

    @Override
    public void cancelOperations(
            OperationGroup group)
    {
        if (group == null) {
            return;
        }
        getExecutor().execute(() -> {
            try {
                BlobStorage storage = this.getStorage(group.getStorageId());
                // Entities are deleted from the repository only when the storage confirms that it
                // canceled the group.
                boolean canceled = storage != null && storage.cancelTask(group);
                if (canceled) {
                    final List<EntityOperation> list = new ArrayList<>(group.size());
                    for (final BlobOperation operation : group) {
                        list.add(operation.getEntity());
                    }
                    getRepository().deleteOperations(list);
                }
            }
            catch (Exception exception) {
                LogWriter.e(exception);
            } finally {
                // Runs even after a failure or when nothing was canceled, so the feeds always
                // reflect the storage.
                updateList();
                invalidateStatus();
            }
        });
    }

    @Override
    public void cancelOperations(
            final String storageId)
    {
        if (StringHelper.isEmpty(storageId)) {
            return;
        }
        // The early returns inside the try still pass through the finally block, so the list and
        // status are always refreshed.
        getExecutor().execute(() -> {
            try {
                final BlobStorage storage = getStorage(storageId);
                if (storage == null) {
                    return;
                }
                final List<IOperation> operations = storage.cancelTasks();
                if (operations == null) {
                    return;
                }
                final List<EntityOperation> entities = new ArrayList<>();
                for (final IOperation operation : operations) {
                    // Every operation in the group of each returned operation is deleted, not only
                    // the operation returned.
                    for (final BlobOperation o : operation.getGroup()) {
                        entities.add(o.getEntity());
                    }
                }
                getRepository().deleteOperations(entities);
            }
            catch (Exception exception) {
                LogWriter.e(exception);
            }
            finally {
                updateList();
                invalidateStatus();
            }
        });
    }

    /**
     * Runs on the executor from enqueueBlobs and uses the synchronous findProcessingItems. A group
     * is returned only if its blob ids equal the requested set exactly and each of its operations
     * has bit 0x10 and settings equal to the request. Example: a request for {a, b} matches a
     * group holding share operations for a and b with the same settings; a group holding only a is
     * skipped.
     */
    private String findShareGroupForBlobs(
            final Collection<IMediaBlob> blobs,
            final ProcessExportSettingsModel settings)
    {
        // find task with corresponding settings
        final ArrayList<String> blobIds = Functions.map(blobs, IMediaBlob::getId);
        final List<ModelProcessingBlob> items = findProcessingItems(getActiveDeviceId(), blobIds);
        // Fewer matches than requested blobs means at least one blob has no queued operation, so
        // no group can cover the request.
        if(items == null || items.size() < blobs.size()) {
            return null;
        }

        final HashSet<String> requestedIds = new HashSet<>(blobIds);
        final Map<String, List<ModelProcessingBlob>> groups = new HashMap<>();
        final Map<String, HashSet<String>> blobIdsMap = new HashMap<>();
        // find groups with all blobs
        for (final ModelProcessingBlob item : items) {
            final IOperation operation = item.getOperation();
            final String groupId = operation.groupId();
            if(groupId == null) {
                continue;
            }
            List<ModelProcessingBlob> groupItems = groups.get(groupId);
            HashSet<String> idSet = blobIdsMap.get(groupId);
            if (groupItems == null) {
                groupItems = new ArrayList<>();
                groups.put(groupId, groupItems);
                idSet = new HashSet<>();
                blobIdsMap.put(groupId, idSet);
            }
            groupItems.add(item);
            if(idSet != null) {
                idSet.add(item.getId());
            }
        }

        final Set<String> keys = groups.keySet();

        for (final String groupId : keys) {
            final HashSet<String> idSet = blobIdsMap.get(groupId);
            // Requiring equal sets rejects groups with extra blobs as well as groups with missing
            // ones.
            if (idSet == null || idSet.equals(requestedIds)) {
                // validate group operations
                if (Functions.find(groups.get(groupId),
                                   blob ->
                                   {
                                       // An operation without bit 0x10, or one whose settings
                                       // differ, disqualifies the group; find returning null means
                                       // no operation did.
                                       if ((blob.getOperation().getActionType() & 0x10) == 0) {
                                           return true;
                                       }
                                       return !settings.equalsToOperation(blob.getOperation());
                                   }) == null) {
                    return groupId;
                }
            }
        }

        return null;
    }

    @Override
    public IOperationQueueProvider getQueueProvider(final String id)
    {
        // The id is ignored, and a new provider is created on every call.
        return new RemoteDeletingQueueProvider(this);
    }

    @Override
    public void cancelTaskNotification()
    {
        getNotificationService().cancel(ENotificationChannel.TASKS);
    }

    @Override
    public long getEta(
            final IOperation operation,
            final IBlobAction action,
            final long progress)
    {
        return statsManager().getEta(operation, action, progress);
    }

    private boolean isContentAvailable(
            final BlobStorage storage)
    {
        return !storage.isRemoteStorage() || getBlobContext().isRemoteContentAvailable(storage.getId());
    }

    @Override
    public boolean resetCache()
    {
        // Reads the local queue on the caller thread; the cache is reset only when no local
        // operation is queued, and the return value says whether the reset was scheduled.
        final BlobStorage storage = getAppStorage();
        if(storage == null) {
            return false;
        }
        final OperationsQueue queue = storage.getQueue();
        boolean result = queue.isEmpty();
        if(result) {
            // start io operation at another thread
            ExecutorHolder.EXECUTOR.execute(() -> {
                // Uses the shared ExecutorHolder executor, so the reset does not hold up this
                // manager's queue work.
                StorageUtil.resetCache(getContext());
            });
        }
        return result;
    }

    @Override
    public IMediaBlob getBlob(final String identifier)
    {
        return getBlobContext().getBlobsSnapshot().getById(identifier);
    }

    @Override
    public void addBlob(final EntityBlob entity)
    {
        getBlobContext().getBlobsSnapshot().addBlob(entity);
    }

    /**
     * With bit 64 the operation works on the trimmed file: an existing snapshot blob with the trim
     * identifier is reused, or else a virtual blob is registered and built on demand through
     * VideoTrimBuilder. Without bit 64 the source blob is used as is. op.Data.Trim must be set
     * when bit 64 is present.
     */
    private DjiBlob getBlobForOperation(int action, final DjiBlob blob, final EntityOperation op)
    {
        final DjiBlob query;
        if (Functions.anyFlag(action, 64)) {
            OperationTrimSettings settings = op.Data.Trim;
            String id = VideoTrimBuilder.getFileIdentifier(blob, settings);
            BlobsSnapshot blobsSnapshot = getBlobContext().getBlobsSnapshot();
            final DjiBlob existing = blobsSnapshot.getById(id);
            query = existing != null
                    ? existing
                    : blobsSnapshot.getVirtualById(id, () -> VideoTrimBuilder.build(blob, settings));
        }
        else {
            query = blob;
        }
        return query;
    }

    @Override
    public void updateBlob(final DjiBlob entity)
    {
        getBlobContext().getBlobsSnapshot().updateBlob(entity);
    }

    @Override
    public void deleteBlob(final DjiBlob entity)
    {
        getBlobContext().getBlobsSnapshot().deleteBlob(entity);
    }

    @Override
    public void deleteBlobs(final List<DjiBlob> entities)
    {
        getBlobContext().getBlobsSnapshot().deleteBlobs(entities);
    }

    @Override
    public void updateOperation(EntityOperation entity)
    {
        getRepository().updateOperation(entity);
    }

    @Override
    public void updateOperations(List<EntityOperation> entities)
    {
        getRepository().updateOperations(entities);
    }

    @Override
    public long nextCreationDate(DjiBlob entity)
    {
        return BlobActionUtil.nextCreationDate(getRepository(), entity);
    }
}
