/*
 * Observers get the task list, device operations and overall status as LiveData. Requests go in
 * through methods: enqueueing blobs with an action and export settings, looking up processing
 * items by device and blob ids or by group, cancelling by group or storage, and cancelling the
 * task notification. The results of enqueue and of both lookups come back through callbacks, not
 * return values.
 */
package company.km.syncdji.android.dji_service;

import androidx.lifecycle.LiveData;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.ActiveOperations;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.ModelProcessingBlob;
import company.km.syncdji.android.dji_service.blobs.ModelProcessingBlobs;
import company.km.syncdji.android.dji_service.blobs.OperationGroup;
import company.km.syncdji.android.dji_service.extensions.OperationsStatus;
import company.km.syncdji.android.model.ProcessExportSettingsModel;
import company.km.syncdji.android.ui.list_components.task_items.IModelTaskItem;

import java.util.Collection;
import java.util.List;

/**
 * The task queue as the view models and the blob service see it.
 */
public interface IOperationsManager {
    LiveData<List<IModelTaskItem>> getTasks();

    LiveData<ActiveOperations> getLiveDeviceOperations();

    LiveData<OperationsStatus> getLiveStatus();

    void enqueue(Collection<IMediaBlob> blobs, int action, ProcessExportSettingsModel settings, Functions.IAction1<ProcessResult> callback);

    void findProcessingItems(String deviceId, List<String> blobIds, Functions.IAction1<List<ModelProcessingBlob>> callback);

    void findProcessingGroup(String deviceId, String groupId, Functions.IAction1<ModelProcessingBlobs> callback);

    void cancelOperations(OperationGroup group);

    /**
     * The storage id has the form of EntityOperation.ParentId: "LocalOperationQueue" or a device
     * id.
     */
    void cancelOperations(String storageId);

    void cancelTaskNotification();

    /**
     * The boolean result is the only report of whether the reset happened.
     */
    boolean resetCache();
}
