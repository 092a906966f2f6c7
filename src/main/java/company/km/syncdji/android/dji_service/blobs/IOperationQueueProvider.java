package company.km.syncdji.android.dji_service.blobs;

/**
 * Capture and release of a storage's queue head, by storage id.
 */
public interface IOperationQueueProvider {
    boolean isActive(String deviceId);

    boolean hasOperation(String deviceId);

    IOperation peekOperation(String deviceId);

    /**
     * Starts or finishes the queue head. False when the storage is not available or when the
     * head is being finalized; then the caller captures again.
     */
    boolean tryCapture(String deviceId);

    boolean tryRelease(String deviceId);
}
