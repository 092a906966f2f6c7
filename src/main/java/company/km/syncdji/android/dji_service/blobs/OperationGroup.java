package company.km.syncdji.android.dji_service.blobs;

import androidx.annotation.NonNull;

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
     * The task list row: the first item's name, how many more, done of total and a failure mark.
     */
    @NonNull
    @Override
    public String toString() {
        final List<BlobOperation> operations = new ArrayList<>(this);
        if (operations.isEmpty()) {
            return "";
        }
        int done = 0;
        boolean failed = false;
        for (final BlobOperation operation : operations) {
            if (operation.isCompleted() || operation.isCanceled()) {
                done++;
            }
            failed |= operation.isFailed();
        }
        final int more = operations.size() - 1;
        return operations.get(0).getTitle() + (more > 0 ? " +" + more : "")
               + "  " + done + "/" + operations.size() + (failed ? "  !" : "");
    }
}
