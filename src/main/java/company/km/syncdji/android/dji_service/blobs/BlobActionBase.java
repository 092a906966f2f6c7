/*
 * Holds what every blob action shares: the type flag given by the subclass, the latest progress,
 * and a stop flag. Subclasses call progress as data moves and must poll isStopped themselves,
 * because stop only sets the flag.
 */
package company.km.syncdji.android.dji_service.blobs;

/**
 * Common state of the blob actions: the operation, the progress and the stop request.
 */
abstract class BlobActionBase implements IBlobAction {
    private final IBlobOperationContext _context;
    private final BlobOperation _operation;
    private final int _type;
    private volatile long _total;
    private volatile long _current;
    /**
     * Volatile because stop and progress may be called on threads other than the ones that read
     * them.
     */
    private volatile boolean _stopped;

    BlobActionBase(IBlobOperationContext context, BlobOperation operation, int type) {
        _context = context;
        _operation = operation;
        _type = type;
    }

    IBlobOperationContext getContext() {
        return _context;
    }

    BlobOperation getOperation() {
        return _operation;
    }

    boolean isStopped() {
        return _stopped;
    }

    /**
     * Records the progress and reports it through the operation.
     */
    void progress(long total, long current, long rate) {
        _total = total;
        _current = current;
        // The fields are stored before reporting, so the operation can read getTotal and
        // getCurrent while handling the report.
        _operation.onProgress(this, total, current, rate);
    }

    @Override
    public int getType() {
        return _type;
    }

    @Override
    public long getTotal() {
        return _total;
    }

    @Override
    public long getCurrent() {
        return _current;
    }

    @Override
    public void stop() {
        _stopped = true;
    }
}
