/*
 * Answers queue questions for a device by looking up its storage in the manager and using that
 * storage's delete queue. An unknown device has no queue, so it reads as inactive and empty.
 * Capturing is left to the manager, while releasing asks the head operation to stop.
 */
package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.dji_service.OperationsManager;

/**
 * Runs a storage's queue of drone deletions (BlobStorage.getQueueForDelete()) through the
 * manager.
 */
public class RemoteDeletingQueueProvider implements IOperationQueueProvider {
    private final OperationsManager _manager;

    public RemoteDeletingQueueProvider(OperationsManager manager) {
        _manager = manager;
    }

    private OperationsQueue getQueue(String deviceId) {
        final BlobStorage storage = _manager.getStorage(deviceId);
        // A missing storage gives a null queue, which every caller treats as nothing queued.
        return storage == null ? null : storage.getQueueForDelete();
    }

    @Override
    public boolean isActive(String deviceId) {
        final IOperation operation = peekOperation(deviceId);
        return operation != null && operation.isActive();
    }

    @Override
    public boolean hasOperation(String deviceId) {
        final OperationsQueue queue = getQueue(deviceId);
        return queue != null && !queue.isEmpty();
    }

    @Override
    public IOperation peekOperation(String deviceId) {
        final OperationsQueue queue = getQueue(deviceId);
        return queue == null ? null : queue.peek();
    }

    @Override
    public boolean tryCapture(String deviceId) {
        final BlobStorage storage = _manager.getStorage(deviceId);
        return storage != null && _manager.tryCapture(storage, storage.getQueueForDelete());
    }

    @Override
    public boolean tryRelease(String deviceId) {
        final IOperation operation = peekOperation(deviceId);
        // With nothing queued, release succeeds at once. Otherwise the result is whatever the head
        // operation's tryStop reports.
        return operation == null || operation.tryStop();
    }
}
