/*
 * Keeps purchase, trial, device, first-run and invite-count values in one private
 * SharedPreferences file, opened afresh through ContextHelper on every call, so ContextHelper must
 * hold a context before any method runs. Each setter writes with apply(), which updates the
 * in-memory copy at once and the file later. The trial range is also mirrored to external storage
 * through StorageUtil, and getTrialRange reads that copy when the local key is missing. Counters
 * go through one synchronized increment helper, and the first-run version is written at most once.
 */
package company.km.syncdji.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.data_access_layer.EntityDevice;
import company.km.syncdji.android.data_access_layer.GsonUtil;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.log.LogWriter;

/**
 * Preferences kept in "cloud.config", the file that Android Backup restores on reinstall. The
 * hidden-settings screen persists its own keys into the same file, so the keys here differ from
 * those (e.g. "generation", not "current_generation").
 */
public class CloudAppPreferences {
    /**
     * Eager singleton; the private constructor leaves INSTANCE as the only object, so all callers
     * share one view of the file.
     */
    public static final CloudAppPreferences INSTANCE = new CloudAppPreferences();

    private static final String FILE_NAME = "cloud.config";

    private static final String PURCHASE_STATE = "purchase_state";
    private static final String ATTEMPTS_TO_BUY = "attempts_to_buy";
    private static final String OSMO_PURCHASE = "osmo_purchase";
    private static final String TRIAL_START = "trial_start";
    private static final String TRIAL_DURATION = "trial_duration";
    private static final String TRIAL_DIALOG_DISABLED = "trial_dialog_disabled";
    private static final String GENERATION = "generation";
    private static final String LAST_DEVICE = "last_device";
    private static final String FIRST_RUN_VERSION = "first_run_version";
    private static final String FIRST_RUN_TIME = "first_run_time";
    private static final String PLAYER_ID = "player_id";
    private static final String SHOW_INVITE_COUNT = "show_invite_count";
    private static final String COPY_INVITE_COUNT = "copy_invite_count";
    private static final String SHARE_INVITE_COUNT = "share_invite_count";
    private static final String MAX_SALE_VALUE = "max_sale_value";

    private CloudAppPreferences() {
    }

    private SharedPreferences prefs() {
        return ContextHelper.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads, adds one and stores under this object's lock; apply() updates the in-memory map at
     * once, so the next call already sees the new value. A key never written counts as 0, so the
     * first call returns 1 and the second returns 2.
     */
    private synchronized int increase(String key) {
        int value = prefs().getInt(key, 0) + 1;
        prefs().edit().putInt(key, value).apply();
        return value;
    }

    //region purchases
    public int getPurchaseState() {
        return prefs().getInt(PURCHASE_STATE, 0);
    }

    public void setPurchaseState(int state) {
        prefs().edit().putInt(PURCHASE_STATE, state).apply();
    }

    /**
     * The meaning of the stored state integer is decided by IPurchasesManager, not here; with
     * nothing stored, 0 is checked.
     */
    public boolean hasActivePurchases() {
        return IPurchasesManager.hasActivePurchases(getPurchaseState());
    }

    public int increaseAttemptsToBuy() {
        return increase(ATTEMPTS_TO_BUY);
    }

    public String getOsmoPurchase() {
        return prefs().getString(OSMO_PURCHASE, "");
    }

    public void setOsmoPurchase(String json) {
        prefs().edit().putString(OSMO_PURCHASE, json).apply();
    }
    //endregion

    //region trial
    /**
     * The trial range, or null when no trial was ever started. Falls back to the copy kept in the
     * external app settings file, which survives a reinstall.
     */
    @Nullable
    public TrialRange getTrialRange() {
        SharedPreferences prefs = prefs();
        // The local start key decides the source: if it is present, the local pair is used even
        // when the duration key is missing, which then reads as 0.
        if (prefs.contains(TRIAL_START)) {
            return new TrialRange(prefs.getLong(TRIAL_START, 0), prefs.getLong(TRIAL_DURATION, 0));
        }
        try {
            TrialRange range = StorageUtil.getPropertyTrialRange(ContextHelper.getContext());
            // A negative start or duration in the external copy counts as no trial; a read failure
            // is logged and also yields null.
            return range == null || range.getStart() < 0 || range.getDuration() < 0 ? null : range;
        } catch (Exception e) {
            LogWriter.e(e);
            return null;
        }
    }

    public void setTrialPeriod(long startMillis, int duration) {
        // Both copies are written so that getTrialRange can still find the trial after the local
        // file is gone; the int duration is stored widened to long.
        prefs().edit().putLong(TRIAL_START, startMillis).putLong(TRIAL_DURATION, duration).apply();
        StorageUtil.setTrialPeriod(ContextHelper.getContext(), startMillis, duration);
    }

    public boolean withTrialDialog() {
        // Inverted flag: true until softDisableTrialDialog stores the disabled flag, and nothing
        // in this class clears it again.
        return !prefs().getBoolean(TRIAL_DIALOG_DISABLED, false);
    }

    public void softDisableTrialDialog() {
        prefs().edit().putBoolean(TRIAL_DIALOG_DISABLED, true).apply();
    }
    //endregion

    public int getCurrentGeneration() {
        return prefs().getInt(GENERATION, 0);
    }

    public void saveCurrentGeneration(int generation) {
        prefs().edit().putInt(GENERATION, generation).apply();
    }

    /**
     * The last connected device stored as JSON; null when none or unreadable.
     */
    @Nullable
    public EntityDevice getLastDevice() {
        // A missing or empty value and JSON that fails to parse both give null; the parse failure
        // is also logged.
        String json = prefs().getString(LAST_DEVICE, null);
        if (StringHelper.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtil.fromJson(json, EntityDevice.class);
        } catch (Exception e) {
            LogWriter.e(e);
            return null;
        }
    }

    //region analytics bookkeeping
    /**
     * Stores versionCode as the first-run version unless one is stored; returns the stored one.
     */
    public synchronized String updateAppFirstRunVersion(String versionCode, long utcNowMillis) {
        // Synchronized so two first calls cannot both see no value and overwrite each other.
        // Example: a first call with "120" stores "120" and the time and returns "120"; a later
        // call with "130" returns "120" and leaves the time unchanged.
        SharedPreferences prefs = prefs();
        String stored = prefs.getString(FIRST_RUN_VERSION, null);
        if (StringHelper.isEmpty(stored)) {
            stored = versionCode;
            prefs.edit().putString(FIRST_RUN_VERSION, versionCode).putLong(FIRST_RUN_TIME, utcNowMillis).apply();
        }
        return stored;
    }

    public void saveAppPlayerId(String playerId) {
        prefs().edit().putString(PLAYER_ID, playerId).apply();
    }

    @Nullable
    public String getAppPlayerId() {
        return prefs().getString(PLAYER_ID, null);
    }

    public int increaseShowInviteActivityCount() {
        return increase(SHOW_INVITE_COUNT);
    }

    public int increaseCopyInviteCount() {
        return increase(COPY_INVITE_COUNT);
    }

    public int increaseShareInviteActivityCount() {
        return increase(SHARE_INVITE_COUNT);
    }

    public int getMaxSaleValue() {
        return prefs().getInt(MAX_SALE_VALUE, 0);
    }

    public void setMaxSaleValue(int value) {
        prefs().edit().putInt(MAX_SALE_VALUE, value).apply();
    }
    //endregion
}
