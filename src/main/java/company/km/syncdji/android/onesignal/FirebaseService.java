/*
 * Adapts Firebase Analytics to IAnalyticsInterface. Tags set user properties one key at a time,
 * and events are logged with their values copied into a Bundle of strings. beginEvent records
 * nothing, so endEvent logs an ordinary event that carries only the values given at the end.
 * Instances come only from init, which takes the FirebaseAnalytics instance for the given context.
 */
package company.km.syncdji.android.onesignal;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import company.km.syncdji.android.ProgramController;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Firebase Analytics: tags become user properties, events are logged. Firebase has no timed
 * events, so a timed event is logged when it ends.
 */
public class FirebaseService implements IAnalyticsInterface {
    private final FirebaseAnalytics _analytics;

    private FirebaseService(FirebaseAnalytics analytics) {
        _analytics = analytics;
    }

    public static FirebaseService init(ProgramController context) {
        return new FirebaseService(FirebaseAnalytics.getInstance(context));
    }

    @Override
    public void sendTag(String key, String value) {
        _analytics.setUserProperty(key, value);
    }

    @Override
    public void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value into text, so numbers reach Firebase as strings; for
            // example, 3 becomes "3".
            sendTag(key, keyValues.optString(key));
        }
    }

    @Override
    public void sendEvent(String event) {
        _analytics.logEvent(event, null);
    }

    @Override
    public void sendEvent(String event, JSONObject keyValues) {
        _analytics.logEvent(event, toBundle(keyValues));
    }

    @Override
    public void beginEvent(String event) {
    }

    @Override
    public void endEvent(String event, JSONObject keyValues) {
        sendEvent(event, keyValues);
    }

    @Override
    public void setUserIdentity(String userIdentity) {
        _analytics.setUserId(userIdentity);
    }

    private static Bundle toBundle(JSONObject keyValues) {
        Bundle bundle = new Bundle();
        // A null map gives an empty Bundle rather than null, so the event is still logged, without
        // parameters.
        if (keyValues != null) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, keyValues.optString(key));
            }
        }
        return bundle;
    }
}
