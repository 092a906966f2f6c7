package company.km.syncdji.android.onesignal;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.onesignal.OneSignal;

import company.km.syncdji.android.ProgramController;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OneSignal (3.x): tags, in-app triggers and the cached copy of this user's tags. OneSignal has
 * no events, so event calls do nothing here.
 */
public class OneSignalService implements IAnalyticsInterface {
    /**
     * Live state bits: OneSignal initialised, and the tags loaded.
     */
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_TAGS_LOADED = 2;

    private final MutableLiveData<Integer> _liveState = new MutableLiveData<>(STATE_INITIALIZED);
    private final Map<String, String> _tags = new ConcurrentHashMap<>();

    private OneSignalService() {
    }

    /**
     * Initialises OneSignal, then fetches the tags in the background.
     */
    public static OneSignalService init(ProgramController context) {
        OneSignal.startInit(context).unsubscribeWhenNotificationsAreDisabled(true).init();
        OneSignalService service = new OneSignalService();
        OneSignal.getTags(service::onTagsAvailable);
        return service;
    }

    /**
     * Adds a test in-app trigger with a random value from 1 to 100 and returns that value.
     */
    public static int testTrigger() {
        int probability = new Random().nextInt(100) + 1;
        OneSignal.addTrigger("test_trigger", probability);
        return probability;
    }

    public LiveData<Integer> getLiveState() {
        return _liveState;
    }

    /**
     * The cached tag value, or null when the tag is absent or the tags are not loaded yet.
     */
    public String getTagValue(String key) {
        return _tags.get(key);
    }

    /**
     * Sets the in-app triggers: the trigger name with "1", and each of its values.
     */
    public void addTrigger(String name, Map<String, Object> values) {
        Map<String, Object> triggers = new HashMap<>(values);
        triggers.put(name, "1");
        OneSignal.addTriggers(triggers);
    }

    private void onTagsAvailable(JSONObject tags) {
        if (tags != null) {
            Iterator<String> keys = tags.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                _tags.putIfAbsent(key, tags.optString(key));
            }
        }
        _liveState.postValue(STATE_INITIALIZED | STATE_TAGS_LOADED);
    }

    /**
     * An empty value deletes the tag, as in OneSignal.
     */
    @Override
    public void sendTag(String key, String value) {
        if (key == null) {
            return;
        }
        OneSignal.sendTag(key, value == null ? "" : value);
        cacheTag(key, value);
    }

    @Override
    public void sendTags(JSONObject keyValues) {
        OneSignal.sendTags(keyValues);
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            cacheTag(key, keyValues.optString(key));
        }
    }

    private void cacheTag(String key, String value) {
        if (value == null || value.isEmpty()) {
            _tags.remove(key);
        } else {
            _tags.put(key, value);
        }
    }

    @Override
    public void sendEvent(String event) {
    }

    @Override
    public void sendEvent(String event, JSONObject keyValues) {
    }

    @Override
    public void beginEvent(String event) {
    }

    @Override
    public void endEvent(String event, JSONObject keyValues) {
    }

    @Override
    public void setUserIdentity(String userIdentity) {
        OneSignal.setExternalUserId(userIdentity);
    }
}
