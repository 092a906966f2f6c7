/*
 * Supplies the app id from the saved analytics player id, turning an empty stored value into null.
 */
package company.km.syncdji.android.help_classes;

import androidx.annotation.Nullable;

import company.km.syncdji.android.preference.CloudAppPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * ISyncDjiClient backed by the player id that AnalyticsHelper saves in CloudAppPreferences.
 */
@Singleton
public class SyncDjiClient implements ISyncDjiClient {

    /**
     * Dagger creates it and, being a singleton, shares one instance per component.
     */
    @Inject
    public SyncDjiClient() {
    }

    @Nullable
    @Override
    public String getAppId() {
        String id = CloudAppPreferences.INSTANCE.getAppPlayerId();
        // An empty string is mapped to null, so callers need to test only for null.
        return StringHelper.isEmpty(id) ? null : id;
    }
}
