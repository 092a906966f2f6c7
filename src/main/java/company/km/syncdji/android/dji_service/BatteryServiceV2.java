/*
 * Publishes the attached battery's charge to LiveData observers, turning SDK state callbacks into
 * StatusUnit values and posting null on detach.
 */
package company.km.syncdji.android.dji_service;

import androidx.lifecycle.LiveData;

import dji.common.battery.BatteryState;
import dji.sdk.battery.Battery;

/**
 * The battery of the connected product; holds null while none is connected.
 */
public class BatteryServiceV2 extends LiveData<BatteryServiceV2.StatusUnit> {
    public static class StatusUnit {
        private final int _chargePercent;

        public StatusUnit(int chargePercent) {
            _chargePercent = chargePercent;
        }

        public int getChargePercent() {
            return _chargePercent;
        }
    }

    private Battery _battery;

    /**
     * The SDK calls back on its own thread, which is why onUpdate uses postValue; a null battery
     * only clears the reference.
     */
    void attach(Battery battery) {
        _battery = battery;
        if (battery != null)
            battery.setStateCallback(this::onUpdate);
    }

    void detach() {
        // Unregisters the callback before the reference is dropped, so the old battery stops
        // posting.
        if (_battery != null)
            _battery.setStateCallback(null);
        _battery = null;
        postValue(null);
    }

    private void onUpdate(BatteryState state) {
        // postValue hands the value over to the main thread, and when updates arrive faster than
        // it runs only the latest one is delivered.
        postValue(new StatusUnit(state.getChargeRemainingInPercent()));
    }
}
