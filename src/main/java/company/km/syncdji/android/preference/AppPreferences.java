/*
 * Stores small local values in one private SharedPreferences file through a single shared
 * instance: counters, one-time flags, a few strings and the hidden developer switches. Each call
 * looks the file up again through ContextHelper, so the context must be set before first use.
 * Writes use apply(), which updates the in-memory values at once and saves to disk later, so a
 * read right after a write sees the new value. dataHash is static and touches no preferences.
 */
package company.km.syncdji.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Set;

/**
 * Local (not backed up) app preferences in the "app.config" file: statistics counters,
 * onboarding flags and the developer switches of the hidden settings.
 */
public class AppPreferences {
    /**
     * This is the only instance, since the private constructor keeps others from being made.
     */
    public static final AppPreferences INSTANCE = new AppPreferences();

    private static final String FILE_NAME = "app.config";

    private static final String DOWNLOAD_COUNT = "download_count";
    private static final String SHARE_COUNT = "share_count";
    private static final String SAVE_TO_GALLERY_COUNT = "save_to_gallery_count";
    private static final String PANO_SHARE_COUNT = "pano_share_count";
    private static final String PANO_3D_SHARE_COUNT = "pano_3d_share_count";
    private static final String COMPLETED_TASKS = "completed_tasks";
    private static final String OSMO_SCREEN_FROM_MENU = "osmo_screen_from_menu";
    private static final String DEVICE_CONNECTED_BEFORE = "device_connected_before";
    private static final String TUTORIAL_SHOWED = "tutorial_showed";
    private static final String MAIN_MENU_BADGE_REASONS = "main_menu_badge_reasons";
    private static final String HYPERLAPSE_PARAMS = "hyperlapse_params";
    private static final String LAST_PROCESSING_ACTION = "last_processing_action";
    private static final String UTMS = "utms";
    private static final String SHOW_HIDDEN_SETTINGS = "show_hidden_settings_state";
    private static final String DEV_MODE = "dev_mode_enabled";
    private static final String TEST_MODE = "test_mode_enabled";
    private static final String REFERRALS_ENABLED = "referrals_enabled_state";
    private static final String DEV_REMOTE_CONFIGS = "use_dev_remote_configs";
    private static final String IGNORE_CDN = "ignore_cdn_state";
    private static final String PLAN_OFFSET_DATE = "plan_offset_date";
    private static final String BRANCH_DEVICE_PREFIX = "branch_device_prefix_value";
    private static final String FORCE_AMAZON_MARKET = "force_amazon_market";
    private static final String RATE_DNT_SHOW_AGAIN = "rate_dnt_show_again";
    private static final String TOOLTIP_SHOWED_PREFIX = "tooltip_showed_";
    private static final String PRO_STATUS_DISABLED = "pro_status_disabled";
    private static final String TRIAL_IN_MINUTES = "trial_in_minutes_state";

    private AppPreferences() {
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable by this app only.
        return ContextHelper.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized makes the read and the write one step, so two concurrent increase calls cannot
     * both read 4 and both store 5. For example, with 4 stored, increase(key, 1) stores and
     * returns 5. An absent key counts as 0, and int overflow wraps past the maximum.
     */
    private synchronized int increase(String key, int by) {
        int value = prefs().getInt(key, 0) + by;
        prefs().edit().putInt(key, value).apply();
        return value;
    }

    private void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * MD5 of data as lower-case hex; a stable file name for generated data.
     */
    public static String dataHash(String data) {
        try {
            // String.valueOf turns null into the text "null", so a null input is hashed as that
            // text rather than failing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // A byte is signed, but %x formats a Byte as unsigned in 8 bits, so -1 gives ff;
                // the 16 digest bytes give 32 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Used when MD5 is unavailable: the string's hash code in hex, up to 8 characters, so
            // names made this way differ in length and form from MD5 ones.
            return Integer.toHexString(String.valueOf(data).hashCode());
        }
    }

    //region statistics
    public int increaseDownloadCount() {
        // Each statistics counter goes through increase, which returns the new total; for example,
        // the first download returns 1.
        return increase(DOWNLOAD_COUNT, 1);
    }

    public int increaseShareCount() {
        return increase(SHARE_COUNT, 1);
    }

    public int increaseSaveToGalleryCount() {
        return increase(SAVE_TO_GALLERY_COUNT, 1);
    }

    public int increasePanoShareCount(int by) {
        return increase(PANO_SHARE_COUNT, by);
    }

    public int increasePano3DShareCount(int by) {
        return increase(PANO_3D_SHARE_COUNT, by);
    }

    public void increaseCompletedTasks() {
        // The new total is discarded here; getCompletedTasks reads it.
        increase(COMPLETED_TASKS, 1);
    }

    public int getCompletedTasks() {
        return prefs().getInt(COMPLETED_TASKS, 0);
    }

    public void increaseOsmoScreenFromMenu() {
        increase(OSMO_SCREEN_FROM_MENU, 1);
    }
    //endregion

    public boolean isDeviceConnectedBefore() {
        return prefs().getBoolean(DEVICE_CONNECTED_BEFORE, false);
    }

    /**
     * Stores the given value, so false clears the flag just as true sets it.
     */
    public void saveDeviceConnected(boolean value) {
        putBoolean(DEVICE_CONNECTED_BEFORE, value);
    }

    public boolean isTutorialShowed() {
        return prefs().getBoolean(TUTORIAL_SHOWED, false);
    }

    public void setTutorialShowed(boolean value) {
        putBoolean(TUTORIAL_SHOWED, value);
    }

    public boolean isTooltipShowed(String name) {
        // Each tooltip has its own key made from the prefix and its name; for example, the name
        // "grid" reads tooltip_showed_grid.
        return prefs().getBoolean(TOOLTIP_SHOWED_PREFIX + name, false);
    }

    public void setTooltipShowed(String name) {
        // The setter only ever stores true; this class offers no call that clears a tooltip flag.
        putBoolean(TOOLTIP_SHOWED_PREFIX + name, true);
    }

    /**
     * Pending badge reasons are a bitmask; the menu shows a badge while any is set.
     */
    public boolean isMainMenuNeedShowBadge() {
        // Any non-zero value counts, so 4 and 5 both show the badge; reset stores 0.
        return prefs().getInt(MAIN_MENU_BADGE_REASONS, 0) != 0;
    }

    public void resetMainMenuBadgeReasons() {
        prefs().edit().putInt(MAIN_MENU_BADGE_REASONS, 0).apply();
    }

    public void setHyperlapseParams(String params) {
        prefs().edit().putString(HYPERLAPSE_PARAMS, params).apply();
    }

    /**
     * The last export action used in the preview; SHARE when none was stored.
     */
    public ViewControllerBottomActions.EAction getLastProcessingAction() {
        String name = prefs().getString(LAST_PROCESSING_ACTION, null);
        try {
            // A stored name that matches no EAction constant makes valueOf throw, and the catch
            // falls back to SHARE, as for a missing value.
            return name == null ? ViewControllerBottomActions.EAction.SHARE : ViewControllerBottomActions.EAction.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ViewControllerBottomActions.EAction.SHARE;
        }
    }

    public Set<String> utms() {
        // The set returned by SharedPreferences must not be modified; a changed set has to be
        // stored as a new set.
        return prefs().getStringSet(UTMS, Collections.emptySet());
    }

    //region developer / hidden settings
    /**
     * Negative while never set, 0 hidden, positive shown.
     */
    public int getShowHiddenSettings() {
        // The default of -1 separates "never set" from 0, which hides the settings.
        return prefs().getInt(SHOW_HIDDEN_SETTINGS, -1);
    }

    public void setShowHiddenSettings(int value) {
        prefs().edit().putInt(SHOW_HIDDEN_SETTINGS, value).apply();
    }

    public boolean isShowHiddenSettings() {
        // Both "never set" (-1) and hidden (0) give false.
        return getShowHiddenSettings() > 0;
    }

    public boolean isDevModeEnabled() {
        return prefs().getBoolean(DEV_MODE, false);
    }

    public void setDevModeEnabled(boolean value) {
        putBoolean(DEV_MODE, value);
    }

    public boolean isTestMode() {
        return prefs().getBoolean(TEST_MODE, false);
    }

    public void setTestMode(boolean value) {
        putBoolean(TEST_MODE, value);
    }

    public boolean isReferralsEnabled() {
        return prefs().getBoolean(REFERRALS_ENABLED, false);
    }

    public void setReferralsEnable(boolean value) {
        putBoolean(REFERRALS_ENABLED, value);
    }

    public boolean useDevRemoteConfigs() {
        return prefs().getBoolean(DEV_REMOTE_CONFIGS, false);
    }

    public void setUseDevRemoteConfigs(boolean value) {
        putBoolean(DEV_REMOTE_CONFIGS, value);
    }

    public boolean ignoreCDN() {
        return prefs().getBoolean(IGNORE_CDN, false);
    }

    public void setIgnoreCDN(boolean value) {
        putBoolean(IGNORE_CDN, value);
    }

    /**
     * "days:hours:mins", or "" when no offset is set.
     */
    public String getPlanOffsetDate() {
        return prefs().getString(PLAN_OFFSET_DATE, "");
    }

    public void savePlanOffsetDate(String value) {
        // null is stored as the empty string, so the getter never returns null.
        prefs().edit().putString(PLAN_OFFSET_DATE, value == null ? "" : value).apply();
    }

    public String getBranchDevicePrefix() {
        return prefs().getString(BRANCH_DEVICE_PREFIX, "");
    }

    public void setBranchDevicePrefix(String value) {
        // Unlike savePlanOffsetDate, this passes null through; SharedPreferences treats a null
        // string as removal, and the getter then returns its default.
        prefs().edit().putString(BRANCH_DEVICE_PREFIX, value).apply();
    }

    public boolean getForceAmazonMarket() {
        return prefs().getBoolean(FORCE_AMAZON_MARKET, false);
    }

    public void setForceAmazonMarket(boolean value) {
        putBoolean(FORCE_AMAZON_MARKET, value);
    }

    public boolean isRateDntShowAgain() {
        return prefs().getBoolean(RATE_DNT_SHOW_AGAIN, false);
    }

    public void setRateDntShowAgain(boolean value) {
        putBoolean(RATE_DNT_SHOW_AGAIN, value);
    }

    public boolean isProStatusDisabled() {
        return prefs().getBoolean(PRO_STATUS_DISABLED, false);
    }

    public void setProStatusDisabled(boolean value) {
        putBoolean(PRO_STATUS_DISABLED, value);
    }

    public boolean isTrialInMinutes() {
        return prefs().getBoolean(TRIAL_IN_MINUTES, false);
    }

    public void setTrialInMinutes(boolean value) {
        putBoolean(TRIAL_IN_MINUTES, value);
    }
    //endregion
}
