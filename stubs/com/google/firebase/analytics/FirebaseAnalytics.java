// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase is no use without its
// servers). Events go to the log; user properties are kept in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics _instance;

    private final Map<String, String> _userProperties = new ConcurrentHashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (_instance == null) {
            _instance = new FirebaseAnalytics();
        }
        return _instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + (params == null ? "" : " " + params));
    }

    /**
     * A null value removes the property.
     */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            _userProperties.remove(name);
        } else {
            _userProperties.put(name, value);
        }
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id " + id);
    }
}
