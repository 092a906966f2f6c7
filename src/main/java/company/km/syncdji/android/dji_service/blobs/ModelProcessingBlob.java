package company.km.syncdji.android.dji_service.blobs;

/**
 * A queued operation found for a blob.
 */
public class ModelProcessingBlob {
    private final IOperation _operation;

    public ModelProcessingBlob(IOperation operation) {
        _operation = operation;
    }

    public IOperation getOperation() {
        return _operation;
    }

    /**
     * The id of the blob the operation was queued for.
     */
    public String getId() {
        return OperationsQueue.blobIdOf(_operation);
    }
}
