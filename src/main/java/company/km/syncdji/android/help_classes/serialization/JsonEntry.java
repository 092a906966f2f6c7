package company.km.syncdji.android.help_classes.serialization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject wrapper for small settings files. A null or empty text gives an empty object, so
 * a settings file that does not exist yet is created on the first write.
 */
public class JsonEntry {
    private final JSONObject _json;

    public JsonEntry() {
        _json = new JSONObject();
    }

    public JsonEntry(String json) throws JSONException {
        _json = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
    }

    public JsonEntry(JSONObject json) {
        _json = json == null ? new JSONObject() : json;
    }

    public long optLong(String key, long fallback) {
        return _json.optLong(key, fallback);
    }

    public void put(String key, long value) {
        try {
            _json.put(key, value);
        } catch (JSONException e) {
            // put(String, long) throws only for a null key
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return _json.toString();
    }
}
