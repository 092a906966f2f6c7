/*
 * Collects a run of operations that share a group id and a storage id, and derives one task-list
 * row from them: title, state and progress. Each of these reads works on a snapshot taken with new
 * ArrayList rather than on the list itself. The removed flag is volatile, set only by markRemoved
 * and never cleared.
 */
package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.dji_service.extensions.OperationsStatus;
import company.km.syncdji.android.ui.list_components.task_items.IModelTaskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations that belong together under one group id, all in one storage. It is also one row of
 * the task list.
 */
public class OperationGroup extends ArrayList<BlobOperation> implements IModelTaskItem {
    private final String _groupId;
    private final String _storageId;
    private volatile boolean _removed;

    OperationGroup(String groupId, String storageId) {
        _groupId = groupId;
        _storageId = storageId;
    }

    public String getGroupId() {
        return _groupId;
    }

    public String getStorageId() {
        return _storageId;
    }

    /**
     * Every operation finished or was canceled.
     */
    public boolean isCompleted() {
        // An empty group has nothing pending, so it counts as completed.
        for (final BlobOperation operation : new ArrayList<>(this)) {
            if (!operation.isCompleted() && !operation.isCanceled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The group was canceled.
     */
    public boolean isRemove() {
        return _removed;
    }

    void markRemoved() {
        _removed = true;
    }

    public List<IBlobOperation> asList() {
        return new ArrayList<>(this);
    }

    /**
     * The first item's name and how many more.
     */
    @Override
    public String getTitle() {
        final List<BlobOperation> operations = new ArrayList<>(this);
        final int more = operations.size() - 1;
        // Three operations with the first titled "a.jpg" give "a.jpg +2". One operation gives its
        // title alone, and an empty group gives "".
        return operations.isEmpty() ? "" : operations.get(0).getTitle() + (more > 0 ? " +" + more : "");
    }

    @Override
    public OperationsStatus.EOperationState getState() {
        int done = 0;
        boolean failed = false;
        boolean active = false;
        for (final BlobOperation operation : new ArrayList<>(this)) {
            // An operation counts as done when it is completed or canceled. Failure and activity
            // are tracked separately across all operations.
            done += operation.isCompleted() || operation.isCanceled() ? 1 : 0;
            failed |= operation.isFailed();
            active |= operation.isActive();
        }
        // An empty group gives done 0 == size 0 and so reports COMPLETED. Example: 3 operations, 2
        // completed and 1 waiting with none active, give done 2 > 0, so PROCESSING.
        if (done == size()) {
            return failed ? OperationsStatus.EOperationState.FAILED : OperationsStatus.EOperationState.COMPLETED;
        }
        return active || done > 0 ? OperationsStatus.EOperationState.PROCESSING : OperationsStatus.EOperationState.WAITING;
    }

    /**
     * Finished operations count whole, the running one by its own progress.
     */
    @Override
    public int getProgress() {
        final List<BlobOperation> operations = new ArrayList<>(this);
        int sum = 0;
        for (final BlobOperation operation : operations) {
            final Integer progress = operation.getLiveProgress().getValue();
            // Canceled and waiting operations add 0, as does an active one whose live value is
            // still null. Example: 2 completed, 1 active at 50 and 1 waiting give (100 + 100 + 50
            // + 0) / 4 = 62 after integer division.
            sum += operation.isCompleted() ? 100 : operation.isActive() && progress != null ? progress : 0;
        }
        return operations.isEmpty() ? 0 : sum / operations.size();
    }
}
