/*
 * Collects named values in a map through chained setters and, on add(), hands them to its service
 * in one call. Each setter returns this, so a call chain ends with add(). Nothing is sent before
 * add(), and calling add() again sends the current values again.
 */
package company.km.syncdji.android.onesignal;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A named in-app trigger with its values, bound to one service; add() sends it.
 */
public class AnalyticsTrigger {
    private final String _name;
    private final IAnalyticsInterface _service;
    /**
     * Keys are the fixed names the setters use, so repeating a setter overwrites its earlier
     * value.
     */
    private final Map<String, Object> _values = new HashMap<>();

    public AnalyticsTrigger(String name, IAnalyticsInterface service) {
        _name = name;
        _service = service;
    }

    public AnalyticsTrigger productId(String productId) {
        return put("product_id", productId);
    }

    public AnalyticsTrigger proStatusAllTime(int proStatusAllTime) {
        return put("pro_statuses", proStatusAllTime);
    }

    public AnalyticsTrigger proStatusCurrent(int proStatusCurrent) {
        return put("pro_cur", proStatusCurrent);
    }

    /**
     * Null (no trial) leaves the value out.
     */
    public AnalyticsTrigger trialDays(Integer trialDays) {
        return put("trial_rem_days", trialDays);
    }

    public AnalyticsTrigger region(String region) {
        return put("region", region);
    }

    public AnalyticsTrigger generation(int generation) {
        return put("generation", generation);
    }

    public AnalyticsTrigger result(String result) {
        return put("result", result);
    }

    /**
     * OneSignal gets in-app triggers; another service gets an event with the values.
     */
    public void add() {
        // The OneSignal check comes first because OneSignalService ignores events and takes
        // triggers instead; a null service sends nothing.
        if (_service instanceof OneSignalService) {
            ((OneSignalService) _service).addTrigger(_name, _values);
        } else if (_service != null) {
            _service.sendEvent(_name, new JSONObject(_values));
        }
    }

    private AnalyticsTrigger put(String key, Object value) {
        // Skipping null keeps an absent value out of the map rather than sending it as null.
        if (value != null) {
            _values.put(key, value);
        }
        return this;
    }
}
