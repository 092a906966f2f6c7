/*
 * Reads two boolean user settings from the app's default SharedPreferences, the file that androidx
 * preference screens write to, so the keys here must match the keys those screens use.
 */
package company.km.syncdji.android.preference.settings;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import company.km.syncdji.android.help_classes.ContextHelper;

/**
 * User settings, in the default shared preferences that a settings screen writes.
 */
public class SettingsPreferences {
    public static final SettingsPreferences INSTANCE = new SettingsPreferences();

    private static final String APPROVE_ACTIONS = "approve_actions";
    private static final String RECEIVE_OFFERS_NOTIFICATIONS = "receive_offers_notifications";

    private SettingsPreferences() {
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ContextHelper.getContext());
    }

    /**
     * False means delete without a confirmation tab.
     */
    public boolean getApproveActions() {
        // Defaults to true, so confirmation is asked until the user turns the setting off.
        return prefs().getBoolean(APPROVE_ACTIONS, true);
    }

    public boolean isReceiveOffersNotifications() {
        // Also true while the key has never been written.
        return prefs().getBoolean(RECEIVE_OFFERS_NOTIFICATIONS, true);
    }
}
