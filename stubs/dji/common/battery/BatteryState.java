// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.common.battery;

public class BatteryState {
    public interface Callback {
        void onUpdate(BatteryState state);
    }

    private final int _chargeRemainingInPercent;

    public BatteryState(int chargeRemainingInPercent) {
        _chargeRemainingInPercent = chargeRemainingInPercent;
    }

    public int getChargeRemainingInPercent() {
        return _chargeRemainingInPercent;
    }
}
