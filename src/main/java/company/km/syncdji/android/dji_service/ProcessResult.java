package company.km.syncdji.android.dji_service;

/**
 * The answer to an enqueue request: the group id of the queued operations, or null.
 */
public class ProcessResult {
    private final String _groupId;

    public ProcessResult(String groupId) {
        _groupId = groupId;
    }

    public String getGroupId() {
        return _groupId;
    }
}
