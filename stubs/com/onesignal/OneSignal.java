// Stand-in for the OneSignal Android SDK 3.x class com.onesignal.OneSignal (the SDK does not
// resolve here and its server cannot be had). Tags are kept on this device, so a later getTags
// gives back what the app sent; triggers are kept in memory. The user id is made once per
// install, as a registration would give one.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OneSignal {
    private static final String TAG = "OneSignal";
    private static final String TAGS = "tags";
    private static final String USER_ID = "user_id";
    private static final Map<String, Object> _triggers = new ConcurrentHashMap<>();
    private static SharedPreferences _preferences;
    private static String _externalUserId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Null until init has run, as in the SDK.
     */
    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        SharedPreferences preferences = _preferences;
        if (preferences == null) {
            return null;
        }
        return new OSPermissionSubscriptionState(new OSSubscriptionState(preferences.getString(USER_ID, null)));
    }

    /**
     * An empty value deletes the tag.
     */
    public static void sendTag(String key, String value) {
        JSONObject tags = new JSONObject();
        try {
            tags.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "sendTag", e);
        }
        sendTags(tags);
    }

    public static synchronized void sendTags(JSONObject keyValues) {
        if (_preferences == null || keyValues == null) {
            return;
        }
        JSONObject tags = readTags();
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = keyValues.optString(key);
            try {
                if (value.isEmpty()) {
                    tags.remove(key);
                } else {
                    tags.put(key, value);
                }
            } catch (JSONException e) {
                Log.e(TAG, "sendTags", e);
            }
        }
        _preferences.edit().putString(TAGS, tags.toString()).apply();
    }

    /**
     * Answers on a background thread, as the SDK does; null before init.
     */
    public static void getTags(GetTagsHandler handler) {
        new Thread(() -> handler.tagsAvailable(_preferences == null ? null : readTags()), "OneSignal.getTags").start();
    }

    public static void addTrigger(String key, Object value) {
        _triggers.put(key, value);
    }

    public static void addTriggers(Map<String, Object> triggers) {
        _triggers.putAll(triggers);
    }

    /**
     * The trigger value, or null (in-app message rules read triggers this way).
     */
    public static Object getTriggerValueForKey(String key) {
        return key == null ? null : _triggers.get(key);
    }

    public static void setExternalUserId(String externalId) {
        _externalUserId = externalId;
    }

    private static synchronized JSONObject readTags() {
        try {
            return new JSONObject(_preferences.getString(TAGS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static class Builder {
        private final Context _context;

        Builder(Context context) {
            _context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            SharedPreferences preferences = _context.getSharedPreferences("onesignal_stand_in", Context.MODE_PRIVATE);
            if (!preferences.contains(USER_ID)) {
                preferences.edit().putString(USER_ID, UUID.randomUUID().toString()).apply();
            }
            _preferences = preferences;
        }
    }
}
