package company.km.syncdji.android.dji_service.blobs;

/**
 * One step (action flag) of a blob operation.
 */
public interface IBlobAction {
    /**
     * The action flag this step performs.
     */
    int getType();

    /**
     * Bytes (or steps) to do; 0 while unknown.
     */
    long getTotal();

    long getCurrent();

    /**
     * Performs the step on the calling thread; throws when it fails.
     */
    void run() throws Exception;

    /**
     * Asks a running step to stop as soon as it can.
     */
    void stop();
}
