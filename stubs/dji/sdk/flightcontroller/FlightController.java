// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.sdk.flightcontroller;

import dji.common.util.CommonCallbacks;

public class FlightController {
    private final String _serialNumber;

    public FlightController(String serialNumber) {
        _serialNumber = serialNumber;
    }

    public void getSerialNumber(CommonCallbacks.CompletionCallbackWith<String> callback) {
        callback.onSuccess(_serialNumber);
    }
}
