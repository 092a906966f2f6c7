// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.common.error;

public class DJICameraError extends DJIError {
    public static final DJICameraError COMMON_EXECUTION_FAILED = new DJICameraError("Execution failed");
    public static final DJICameraError MEDIA_NO_SUCH_FILE = new DJICameraError("No such file");
    public static final DJICameraError FETCH_CANCELED = new DJICameraError("Fetch canceled");

    protected DJICameraError(String description) {
        super(description);
    }
}
