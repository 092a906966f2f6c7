package company.km.syncdji.android.dji_service.blobs;

/**
 * Keeps which started operations own an ongoing notification.
 */
public interface NotifierStateOperator {
    /**
     * A registered operation with its notifier id.
     */
    interface Entry {
        String getId();

        BlobStorage getStorage();

        IOperation getOperation();
    }

    boolean isEmpty();

    /**
     * Registers a started operation; returns its notifier id, or null when no slot is given.
     */
    String push(BlobStorage storage, IOperation operation);

    /**
     * Unregisters the operation; returns the entry to show next, or null.
     */
    Entry pop(BlobStorage storage, IOperation operation);

    /**
     * Null for an unknown id.
     */
    ITasksNotifier getNotifier(ITasksNotifierContext context, String id);
}
