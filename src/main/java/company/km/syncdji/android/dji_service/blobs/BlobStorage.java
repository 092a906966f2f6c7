package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.EntityOperation;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.IOperationsContext;
import company.km.syncdji.android.dji_service.extensions.OperationStatus;
import company.km.syncdji.android.dji_service.extensions.OperationsStatus;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.ui.list_components.task_items.IModelTaskItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The operations of one storage (the library or one drone): its groups, its queue and the
 * separate queue of drone deletions, and their status.
 * <p>
 * Each queue has a worker thread that runs the queue head through the queue provider
 * (tryCapture), one operation at a time, and finishes it when it is done. The workers start when
 * work is added or the storage is refreshed, and end when the queue is empty or the storage stays
 * unavailable.
 */
public class BlobStorage {
    /**
     * The status of the current run: the tasks added since the storage last had nothing to do.
     */
    public static class Status {
        private final OperationsStatus.EOperationState _state;
        private final long _eta;
        private final int _total;
        private final int _current;
        private final int _statusCode;
        private final ActiveOperations _activeOperations;

        Status(OperationsStatus.EOperationState state, long eta, int total, int current, int statusCode, ActiveOperations activeOperations) {
            _state = state;
            _eta = eta;
            _total = total;
            _current = current;
            _statusCode = statusCode;
            _activeOperations = activeOperations;
        }

        public OperationsStatus.EOperationState getState() {
            return _state;
        }

        public long getEta() {
            return _eta;
        }

        public int getTotal() {
            return _total;
        }

        public int getCurrent() {
            return _current;
        }

        public int getStatusCode() {
            return _statusCode;
        }

        public ActiveOperations getActiveOperations() {
            return _activeOperations;
        }

        boolean sameAs(Status other) {
            return other != null && _state == other._state && _eta == other._eta
                   && _total == other._total && _current == other._current;
        }
    }

    private final IOperationsContext _context;
    private final String _id;
    private final OperationsQueue _queue;
    private final OperationsQueue _deleteQueue;
    private final QueueWorker _worker;
    private final QueueWorker _deleteWorker;
    /**
     * Groups by group id, oldest first. Completed groups stay listed until they are canceled.
     */
    private final Map<String, OperationGroup> _groups = new LinkedHashMap<>();
    private final List<BlobOperation> _session = new ArrayList<>();
    private final Map<IOperation, Long> _etas = new HashMap<>();
    private volatile Status _status;
    private volatile long _lastModified;

    public <T extends IOperationsContext & IOperationQueueProvider> BlobStorage(T context, String id) {
        _context = context;
        _id = id;
        _queue = new OperationsQueue(this::kickQueue);
        _deleteQueue = new OperationsQueue(this::kickDeleteQueue);
        _worker = new QueueWorker(_queue, context);
        _deleteWorker = new QueueWorker(_deleteQueue, context.getQueueProvider(id));
        computeStatus();
    }

    private void kickQueue() {
        _worker.kick();
    }

    private void kickDeleteQueue() {
        _deleteWorker.kick();
    }

    public String getId() {
        return _id;
    }

    /**
     * Display name for notifications.
     */
    public String getTitle() {
        return ContextHelper.getString(R.string.task_storage_library);
    }

    public boolean isRemoteStorage() {
        return false;
    }

    public OperationsQueue getQueue() {
        return _queue;
    }

    public OperationsQueue getQueueForDelete() {
        return _deleteQueue;
    }

    /**
     * The queued operation for the blob having the action flag, or null.
     */
    public IBlobOperation getOperation(String blobId, int actionFlag) {
        final List<IOperation> operations = _queue.toList();
        operations.addAll(_deleteQueue.toList());
        for (final IOperation operation : operations) {
            if (Objects.equals(blobId, OperationsQueue.blobIdOf(operation))
                    && Functions.anyFlag(operation.getActionType(), actionFlag)) {
                return (IBlobOperation) operation;
            }
        }
        return null;
    }

    /**
     * Queues the group's unfinished operations, drone deletions on the delete queue. Operations
     * with no known action cannot run; their entities go to resetQueue.
     */
    public synchronized void addTasks(OperationGroup group, List<EntityOperation> resetQueue) {
        if (group == null) {
            return;
        }
        final List<BlobOperation> operations = new ArrayList<>(group);
        OperationGroup target = _groups.get(group.getGroupId());
        if (target == null) {
            target = group;
            _groups.put(group.getGroupId(), group);
        }
        else {
            for (final BlobOperation operation : operations) {
                target.add(operation);
                operation.setGroup(target);
            }
        }
        if (isSessionDone()) {
            _session.clear();
        }
        for (final BlobOperation operation : operations) {
            final EntityOperation entity = operation.getEntity();
            if ((entity.Action & 0xFF) == 0) {
                target.remove(operation);
                resetQueue.add(entity);
                continue;
            }
            _lastModified = Math.max(_lastModified, entity.CreationDate);
            if (operation.isCompleted()) {
                continue;
            }
            _session.add(operation);
            (Functions.anyFlag(entity.Action, 4) ? _deleteQueue : _queue).add(operation);
        }
        if (target.isEmpty()) {
            _groups.remove(target.getGroupId());
        }
        computeStatus();
    }

    /**
     * Recomputes the status and wakes the workers, e.g. after the device attached or detached.
     */
    public synchronized void refreshStatus() {
        computeStatus();
        _worker.kick();
        _deleteWorker.kick();
    }

    /**
     * Nothing to show in the task list.
     */
    public synchronized boolean isEmpty() {
        return _groups.isEmpty();
    }

    public long getLastModifiedDate() {
        return _lastModified;
    }

    /**
     * The groups, newest first.
     */
    public synchronized List<IModelTaskItem> asTasksList() {
        final List<IModelTaskItem> result = new ArrayList<>(_groups.values());
        Collections.reverse(result);
        return result;
    }

    public Status getStatus() {
        return _status;
    }

    /**
     * Folds storage status codes into one: the more severe wins (above 200 is a failure).
     */
    public static int updateStatus(int accumulated, int next) {
        return Math.max(accumulated, next);
    }

    public synchronized void onOperationStatusChanged(IOperation operation, OperationStatus status) {
        _lastModified = Math.max(_lastModified, System.currentTimeMillis());
        if (!operation.isActive()) {
            _etas.remove(operation);
        }
        computeStatus();
        _worker.signal();
        _deleteWorker.signal();
    }

    /**
     * Takes the running action's new ETA; true when the status changed.
     */
    public synchronized boolean onOperationRateChanged(IOperation operation, IBlobAction action) {
        // The ETA is asked for the bytes the action still has to do.
        _etas.put(operation, Math.max(0, _context.getEta(operation, action, action.getTotal() - action.getCurrent())));
        final Status previous = _status;
        computeStatus();
        return !_status.sameAs(previous);
    }

    /**
     * The group with that id or, failing that, the latest group holding an operation for that
     * blob id; null if none.
     */
    public synchronized OperationGroup getGroup(String groupId) {
        final OperationGroup group = _groups.get(groupId);
        if (group != null) {
            return group;
        }
        OperationGroup found = null;
        for (final OperationGroup item : _groups.values()) {
            for (final BlobOperation operation : item) {
                if (Objects.equals(groupId, operation.getEntity().BlobId)) {
                    found = item;
                }
            }
        }
        return found;
    }

    /**
     * Cancels the group's operations and forgets the group. A running head is stopped and then
     * finished by its worker.
     */
    public synchronized boolean cancelTask(OperationGroup group) {
        final OperationGroup target = _groups.remove(group.getGroupId());
        cancelGroup(target != null ? target : group);
        computeStatus();
        _worker.kick();
        _deleteWorker.kick();
        return true;
    }

    /**
     * Cancels every group; returns one operation of each.
     */
    public synchronized List<IOperation> cancelTasks() {
        final List<IOperation> result = new ArrayList<>();
        for (final OperationGroup group : _groups.values()) {
            cancelGroup(group);
            if (!group.isEmpty()) {
                result.add(group.get(0));
            }
        }
        _groups.clear();
        computeStatus();
        _worker.kick();
        _deleteWorker.kick();
        return result;
    }

    private void cancelGroup(OperationGroup group) {
        group.markRemoved();
        for (final BlobOperation operation : group) {
            operation.cancel();
            _queue.removeQueued(operation);
            _deleteQueue.removeQueued(operation);
            _session.remove(operation);
            _etas.remove(operation);
        }
    }

    private boolean isSessionDone() {
        for (final BlobOperation operation : _session) {
            if (!operation.isCompleted() && !operation.isCanceled()) {
                return false;
            }
        }
        return true;
    }

    private void computeStatus() {
        int current = 0;
        int code = 0;
        for (final BlobOperation operation : _session) {
            if (operation.isCompleted() || operation.isCanceled()) {
                current++;
                code = updateStatus(code, operation.isFailed() ? OperationStatus.FAILED : OperationStatus.SUCCESS);
            }
        }
        long eta = 0;
        for (final Long value : _etas.values()) {
            eta += value;
        }
        final int total = _session.size();
        final OperationsStatus.EOperationState state = new OperationsStatus(total, current, code, eta).getState();
        _status = new Status(state, eta, total, current, code, activeDownloads());
    }

    /**
     * Queued downloads (flags 1 and 64) by blob id.
     */
    private ActiveOperations activeDownloads() {
        final Map<String, ActiveOperations.EProcessingStatus> downloads = new HashMap<>();
        for (final IOperation operation : _queue.toList()) {
            if (Functions.anyFlag(operation.getActionType(), 1 | 64) && !operation.isCompleted() && !operation.isCanceled()) {
                downloads.put(OperationsQueue.blobIdOf(operation), operation.isActive()
                                                                   ? ActiveOperations.EProcessingStatus.PROCESSING
                                                                   : ActiveOperations.EProcessingStatus.WAITING);
            }
        }
        return new ActiveOperations(downloads);
    }

    /**
     * Runs one queue's head through its provider until the queue is empty, the head is paused
     * (tryStop) or the storage stays unavailable.
     */
    private final class QueueWorker implements Runnable {
        /**
         * Wait between checks of a running head (ms); status changes wake the worker earlier.
         */
        private static final long ACTIVE_WAIT = 500;
        private static final long UNAVAILABLE_WAIT = 2000;
        /**
         * About five minutes of retries while the storage is unavailable.
         */
        private static final int MAX_UNAVAILABLE = 150;

        private final OperationsQueue _workQueue;
        private final IOperationQueueProvider _provider;
        private final Object _signal = new Object();
        private boolean _running;
        private boolean _kicked;

        QueueWorker(OperationsQueue queue, IOperationQueueProvider provider) {
            _workQueue = queue;
            _provider = provider;
        }

        void kick() {
            synchronized (_signal) {
                _kicked = true;
                _signal.notifyAll();
                if (_running) {
                    return;
                }
                _running = true;
            }
            final Thread thread = new Thread(this, "BlobStorage-" + _id);
            thread.setDaemon(true);
            thread.start();
        }

        void signal() {
            synchronized (_signal) {
                _signal.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                synchronized (_signal) {
                    _kicked = false;
                }
                try {
                    pump();
                }
                catch (Exception exception) {
                    LogWriter.e(exception);
                }
                synchronized (_signal) {
                    if (!_kicked) {
                        _running = false;
                        return;
                    }
                }
            }
        }

        private void pump() throws InterruptedException {
            boolean fresh = true;
            int unavailable = 0;
            IOperation head;
            while ((head = _workQueue.peek()) != null) {
                final boolean done = head.isCompleted() || head.isCanceled();
                if (done || !head.isActive()) {
                    // A head stopped through tryStop is started again only by a new kick.
                    if (!done && !fresh && head instanceof BlobOperation && ((BlobOperation) head).isPaused()) {
                        return;
                    }
                    if (_provider.tryCapture(_id)) {
                        unavailable = 0;
                    }
                    else if (done && awaitHeadChange(head)) {
                        // The finished head was removed; capture the next one.
                        continue;
                    }
                    else if (++unavailable > MAX_UNAVAILABLE) {
                        return;
                    }
                    else {
                        await(UNAVAILABLE_WAIT);
                        continue;
                    }
                }
                fresh = false;
                await(ACTIVE_WAIT);
            }
        }

        private boolean awaitHeadChange(IOperation head) throws InterruptedException {
            for (int i = 0; i < 40; i++) {
                if (_workQueue.peek() != head) {
                    return true;
                }
                Thread.sleep(50);
            }
            return false;
        }

        private void await(long ms) throws InterruptedException {
            synchronized (_signal) {
                _signal.wait(ms);
            }
        }
    }
}
