// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.common.error;

public class DJISDKError extends DJIError {
    public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Registration success");

    protected DJISDKError(String description) {
        super(description);
    }
}
