package company.km.syncdji.android.dji_service.extensions;

/**
 * A status change of one operation: the code (100 running, 200 success, 500 failed) and the
 * action flags it concerns.
 */
public class OperationStatus {
    public static final int RUNNING = 100;
    public static final int SUCCESS = 200;
    public static final int FAILED = 500;

    private final int _code;
    private final int _actionType;

    public OperationStatus(int code, int actionType) {
        _code = code;
        _actionType = actionType;
    }

    public int getCode() {
        return _code;
    }

    public int getActionType() {
        return _actionType;
    }
}
