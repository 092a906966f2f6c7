// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.sdk.battery;

import dji.common.battery.BatteryState;

/** The stand-in battery reports a full charge once, when the callback is set. */
public class Battery {
    public void setStateCallback(BatteryState.Callback callback) {
        if (callback != null)
            callback.onUpdate(new BatteryState(100));
    }
}
