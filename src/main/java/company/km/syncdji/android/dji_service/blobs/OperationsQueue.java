package company.km.syncdji.android.dji_service.blobs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Thread-safe queue of a storage's operations; the head is the one to run. Additions wake the
 * storage's worker.
 */
public class OperationsQueue {
    private final LinkedList<IOperation> _items = new LinkedList<>();
    private final Runnable _onAdded;

    OperationsQueue(Runnable onAdded) {
        _onAdded = onAdded;
    }

    /**
     * Null when empty.
     */
    public synchronized IOperation peek() {
        return _items.peekFirst();
    }

    public synchronized IOperation poll() {
        return _items.pollFirst();
    }

    public synchronized boolean isEmpty() {
        return _items.isEmpty();
    }

    public void addFirst(IOperation operation) {
        synchronized (this) {
            _items.addFirst(operation);
        }
        _onAdded.run();
    }

    void add(IOperation operation) {
        synchronized (this) {
            _items.addLast(operation);
        }
        _onAdded.run();
    }

    /**
     * Removes a queued operation unless it is the head, which only the finalizing capture may
     * remove.
     */
    synchronized void removeQueued(IOperation operation) {
        if (_items.peekFirst() != operation) {
            _items.remove(operation);
        }
    }

    /**
     * The queued operation for the blob id the UI knows (the original EntityOperation.BlobId).
     */
    public synchronized IOperation get(String blobId) {
        for (final IOperation operation : _items) {
            if (blobId != null && blobId.equals(blobIdOf(operation))) {
                return operation;
            }
        }
        return null;
    }

    synchronized List<IOperation> toList() {
        return new ArrayList<>(_items);
    }

    static String blobIdOf(IOperation operation) {
        return operation instanceof BlobOperation ? ((BlobOperation) operation).getEntity().BlobId : null;
    }
}
