package company.km.syncdji.android.dji_service.extensions;

/**
 * The overall task status: how many tasks the current run counts, how many are done, the folded
 * status code (above 200 means some failed) and the remaining time in ms.
 */
public class OperationsStatus {
    /**
     * The constant names are sent in broadcasts and parsed back with valueOf.
     */
    public enum EOperationState {
        WAITING,
        PROCESSING,
        COMPLETED,
        FAILED
    }

    public static final OperationsStatus NO_TASKS = new OperationsStatus(0, 0, 0, 0);

    private final int _totalCount;
    private final int _current;
    private final int _statusCode;
    private final long _eta;

    public OperationsStatus(int totalCount, int current, int statusCode, long eta) {
        _totalCount = totalCount;
        _current = current;
        _statusCode = statusCode;
        _eta = eta;
    }

    public int getTotalCount() {
        return _totalCount;
    }

    public int getCurrent() {
        return _current;
    }

    public long getEta() {
        return _eta;
    }

    public EOperationState getState() {
        if (_totalCount == 0) {
            return EOperationState.WAITING;
        }
        if (_current < _totalCount) {
            return EOperationState.PROCESSING;
        }
        return _statusCode > OperationStatus.SUCCESS ? EOperationState.FAILED : EOperationState.COMPLETED;
    }
}
