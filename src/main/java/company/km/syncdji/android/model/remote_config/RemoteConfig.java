/*
 * Gson fills the private fields from the server's config document by their names, and the getters
 * hand them out through IRemoteConfig. Defaults are added only for the trial mode and the deadline
 * lookup. The lists and the carousel stay null when the document omits them, so callers check for
 * null.
 */
package company.km.syncdji.android.model.remote_config;

import company.km.syncdji.android.help_classes.ETrialMode;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The config document as Gson reads it. Missing booleans are false, a missing trial mode is
 * BY_INVOKE.
 */
public class RemoteConfig implements IRemoteConfig {
    private String Marker;
    private Integer TrialPeriod;
    private ETrialMode TrialMode;
    private List<String> OneSignalDevices;
    private List<String> OsmoLicMasks;
    private boolean Onboard;
    private boolean ShowTutorial;
    private int ReviewPromptTypes;
    private List<MenuAdItem> MenuAds;
    private BeAProAssetsConfig BeAProAssets;
    /**
     * Keyed by app version code; each value is the date from which that version is blocked.
     */
    private Map<String, Date> Deadlines;

    @Override
    public Integer getTrialPeriod() {
        return TrialPeriod;
    }

    @Override
    public ETrialMode getTrialMode() {
        return TrialMode == null ? ETrialMode.BY_INVOKE : TrialMode;
    }

    @Override
    public List<String> getOneSignalDevices() {
        return OneSignalDevices;
    }

    @Override
    public List<String> getOsmoLicMasks() {
        return OsmoLicMasks;
    }

    @Override
    public String getMarker() {
        return Marker;
    }

    @Override
    public boolean isOnboardEnabled() {
        return Onboard;
    }

    @Override
    public boolean canShowTutorial() {
        return ShowTutorial;
    }

    @Override
    public int getReviewPromptTypes() {
        return ReviewPromptTypes;
    }

    @Override
    public List<MenuAdItem> getMenuAds() {
        return MenuAds;
    }

    @Override
    public BeAProAssetsConfig getBeAProAssets() {
        return BeAProAssets;
    }

    @Override
    public Date getDeadline(String versionCode) {
        // A document without deadlines gives null for every version, the same as a version with no
        // entry; a map holding only one code answers null for any other code.
        return Deadlines == null ? null : Deadlines.get(versionCode);
    }
}
