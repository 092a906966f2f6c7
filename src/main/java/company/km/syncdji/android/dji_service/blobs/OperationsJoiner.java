package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.dji_module.helpers.Functions;

import java.util.Objects;

/**
 * Joins consecutive operations into groups. A group ends when the group id or the storage
 * (ParentId) changes, so every group lives in one storage.
 */
public class OperationsJoiner {
    private OperationGroup _current;

    public OperationsJoiner() {
    }

    /**
     * Export, share and save-to-gallery results belong together under one group id.
     */
    public static boolean isGroupSupported(int action) {
        return Functions.anyFlag(action, 8 | 16 | 32);
    }

    /**
     * Appends the operation; returns the previous, now complete, group when the operation starts
     * a new one, otherwise null.
     */
    public OperationGroup add(BlobOperation operation) {
        final OperationGroup current = _current;
        if (current != null
                && Objects.equals(current.getGroupId(), operation.groupId())
                && Objects.equals(current.getStorageId(), operation.getParentId())) {
            current.add(operation);
            operation.setGroup(current);
            return null;
        }
        _current = new OperationGroup(operation.groupId(), operation.getParentId());
        _current.add(operation);
        operation.setGroup(_current);
        return current;
    }

    /**
     * The last open group, or null.
     */
    public OperationGroup tail() {
        return _current;
    }
}
