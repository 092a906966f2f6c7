/*
 * Adapts the static Flurry agent to IAnalyticsInterface; the instance holds no state. init
 * configures the agent before returning an instance. Tag calls do nothing, and plain events are
 * logged by name or with string values. beginEvent opens a timed event that endEvent closes under
 * the same name with the end values.
 */
package company.km.syncdji.android.onesignal;

import com.flurry.android.FlurryAgent;

import company.km.syncdji.android.ProgramController;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Flurry: events and timed events. Flurry keeps no per-user tags, so tags are not sent.
 */
public class FlurryService implements IAnalyticsInterface {
    /**
     * The app's Flurry key is not in the first commit.
     */
    private static final String FLURRY_API_KEY = "";

    private FlurryService() {
    }

    public static FlurryService init(ProgramController context) {
        // withLogEnabled(false) keeps the agent's own log output off.
        new FlurryAgent.Builder().withLogEnabled(false).build(context, FLURRY_API_KEY);
        return new FlurryService();
    }

    @Override
    public void sendTag(String key, String value) {
    }

    @Override
    public void sendTags(JSONObject keyValues) {
    }

    @Override
    public void sendEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    @Override
    public void sendEvent(String event, JSONObject keyValues) {
        FlurryAgent.logEvent(event, toMap(keyValues));
    }

    @Override
    public void beginEvent(String event) {
        // The true flag makes this a timed event; it starts with an empty parameter map and gets
        // its values only at endEvent.
        FlurryAgent.logEvent(event, new HashMap<>(), true);
    }

    @Override
    public void endEvent(String event, JSONObject keyValues) {
        FlurryAgent.endTimedEvent(event, toMap(keyValues));
    }

    @Override
    public void setUserIdentity(String userIdentity) {
        FlurryAgent.setUserId(userIdentity);
    }

    private static Map<String, String> toMap(JSONObject keyValues) {
        Map<String, String> map = new HashMap<>();
        if (keyValues != null) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, keyValues.optString(key));
            }
        }
        return map;
    }
}
