/*
 * Holds a list of operations and lets callers either read the list or iterate it directly. The
 * list is kept as it was passed in, so later changes to it show through both accessors.
 */
package company.km.syncdji.android.dji_service.blobs;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

/**
 * The operations of one group, as found for the UI.
 */
public class ModelProcessingBlobs implements Iterable<IBlobOperation> {
    private final List<IBlobOperation> _operations;

    public ModelProcessingBlobs(List<IBlobOperation> operations) {
        _operations = operations;
    }

    public List<IBlobOperation> getOperations() {
        return _operations;
    }

    @NonNull
    @Override
    public Iterator<IBlobOperation> iterator() {
        // Iterates the held list itself, so that list's own rules on concurrent changes apply
        // here.
        return _operations.iterator();
    }
}
