// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.common.error;

public class DJIError {
    private final String _description;

    protected DJIError(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    @Override
    public String toString() {
        return _description;
    }
}
