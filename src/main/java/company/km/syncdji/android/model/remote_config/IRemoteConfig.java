package company.km.syncdji.android.model.remote_config;

import company.km.syncdji.android.help_classes.ETrialMode;

import java.util.Date;
import java.util.List;

/**
 * The remote configuration (the server's config document).
 */
public interface IRemoteConfig {
    /**
     * Trial length in days, or null for no trial.
     */
    Integer getTrialPeriod();

    ETrialMode getTrialMode();

    /**
     * OneSignal user ids that get forced pro; may be null.
     */
    List<String> getOneSignalDevices();

    /**
     * SKU masks that carry the Osmo licence; may be null.
     */
    List<String> getOsmoLicMasks();

    /**
     * Version marker of the document.
     */
    String getMarker();

    /**
     * Whether onboarding opens by itself.
     */
    boolean isOnboardEnabled();

    boolean canShowTutorial();

    /**
     * Bit set of the review prompt sources that may ask for a review.
     */
    int getReviewPromptTypes();

    /**
     * Ads of the navigation menu; may be null.
     */
    List<MenuAdItem> getMenuAds();

    /**
     * The "be a pro" carousel; may be null.
     */
    BeAProAssetsConfig getBeAProAssets();

    /**
     * The date from which the given app version is blocked, or null for none.
     */
    Date getDeadline(String versionCode);
}
