/*
 * Tracks, per storage id, the latest operation registered for a notification, kept in a
 * LinkedHashMap whose insertion order puts the newest entry last. push replaces a storage's entry
 * and moves it to the end. pop removes the entry only while the given operation still owns it,
 * then returns the last remaining entry for display. getNotifier binds a notifier to an entry's id
 * and its storage title. Every method is synchronized on the instance, so the map is read and
 * changed under one lock.
 */
package company.km.syncdji.android.dji_service.blobs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One notification slot per storage, keyed by the storage id; the newest registered entry is the
 * one shown next. Called from OperationsManager's executor and from operation threads.
 */
public class NotifierStateResolver_v2 implements NotifierStateOperator {
    private final Map<String, EntryImpl> _entries = new LinkedHashMap<>();

    public NotifierStateResolver_v2() {
    }

    @Override
    public synchronized boolean isEmpty() {
        return _entries.isEmpty();
    }

    @Override
    public synchronized String push(BlobStorage storage, IOperation operation) {
        final String id = storage.getId();
        // Removing before putting moves the id to the end of the insertion order. A plain put on
        // an existing key keeps its old position, so the newest entry would not come last.
        final EntryImpl current = _entries.remove(id);
        _entries.put(id, new EntryImpl(id, storage, operation));
        // The same operation registered again already owns its slot.
        return current != null && current._operation == operation ? null : id;
    }

    @Override
    public synchronized Entry pop(BlobStorage storage, IOperation operation) {
        final EntryImpl current = _entries.get(storage.getId());
        // An operation that was already replaced in its slot leaves the newer owner in place, but
        // still gets the current last entry back.
        if (current != null && current._operation == operation) {
            _entries.remove(storage.getId());
        }
        EntryImpl last = null;
        // Walks the whole map to reach the entry inserted last; stays null when the map is empty.
        for (final EntryImpl entry : _entries.values()) {
            last = entry;
        }
        return last;
    }

    @Override
    public synchronized ITasksNotifier getNotifier(ITasksNotifierContext context, String id) {
        final EntryImpl entry = id == null ? null : _entries.get(id);
        if (entry == null) {
            return null;
        }
        // The title is read once here, so every later notification from this notifier uses the
        // title as it was at this call.
        final String title = entry._storage.getTitle();
        return (text, progress) -> context.notify(id, title, text, progress);
    }

    private static final class EntryImpl implements Entry {
        private final String _id;
        private final BlobStorage _storage;
        private final IOperation _operation;

        EntryImpl(String id, BlobStorage storage, IOperation operation) {
            _id = id;
            _storage = storage;
            _operation = operation;
        }

        @Override
        public String getId() {
            return _id;
        }

        @Override
        public BlobStorage getStorage() {
            return _storage;
        }

        @Override
        public IOperation getOperation() {
            return _operation;
        }
    }
}
