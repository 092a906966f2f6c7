/*
 * Running operations report status, per-phase progress and transfer rate back to their manager
 * through these methods. They also ask it for an ETA, for a notifier by context and id, and for a
 * queue provider by id.
 */
package company.km.syncdji.android.dji_service;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.dji_service.blobs.IBlobAction;
import company.km.syncdji.android.dji_service.blobs.IOperation;
import company.km.syncdji.android.dji_service.blobs.IOperationQueueProvider;
import company.km.syncdji.android.dji_service.blobs.ITasksNotifier;
import company.km.syncdji.android.dji_service.blobs.ITasksNotifierContext;
import company.km.syncdji.android.dji_service.extensions.ActionProgressStamp;
import company.km.syncdji.android.dji_service.extensions.OperationStatus;

/**
 * Callbacks from running operations and storages to their manager.
 */
public interface IOperationsContext {
    ISync4DjiContext getContext();

    void onOperationStatusChanged(IOperation operation, OperationStatus status);

    void onOperationProgressChanged(IOperation operation, int phase, ActionProgressStamp stamp);

    void onOperationRateChanged(IOperation operation, IBlobAction action, long rate);

    /**
     * The ETA is asked for one action of one operation at a given progress value.
     */
    long getEta(IOperation operation, IBlobAction action, long progress);

    ITasksNotifier getNotifier(ITasksNotifierContext context, String id);

    IOperationQueueProvider getQueueProvider(String id);
}
