package company.km.syncdji.android.onesignal;

import org.json.JSONObject;

/**
 * One analytics backend.
 */
public interface IAnalyticsInterface {
    void sendTag(String key, String value);

    void sendTags(JSONObject keyValues);

    void sendEvent(String event);

    void sendEvent(String event, JSONObject keyValues);

    /**
     * Starts a timed event that endEvent closes under the same name.
     */
    void beginEvent(String event);

    void endEvent(String event, JSONObject keyValues);

    void setUserIdentity(String userIdentity);
}
