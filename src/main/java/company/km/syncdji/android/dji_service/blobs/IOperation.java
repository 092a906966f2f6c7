package company.km.syncdji.android.dji_service.blobs;

/**
 * A queued task on one storage.
 */
public interface IOperation {
    /**
     * Text for the ongoing notification.
     */
    String getTitle();

    /**
     * Started and still running.
     */
    boolean isActive();

    /**
     * Finished, with success or failure.
     */
    boolean isCompleted();

    boolean isCanceled();

    boolean isFailed();

    /**
     * True while work that needs the drone remains.
     */
    boolean hasRemoteActions();

    /**
     * False if the operation is already running, finished or canceled.
     */
    boolean tryStart();

    /**
     * Stops a running operation so its storage can be released; true when nothing runs any more.
     */
    boolean tryStop();

    /**
     * The storage id.
     */
    String getParentId();

    OperationGroup getGroup();

    /**
     * Nullable.
     */
    String groupId();

    /**
     * The action flags.
     */
    int getActionType();
}
