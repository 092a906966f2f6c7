/*
 * Declares the app-level analytics calls: user identity, counters and feature flags sent as tags
 * or events, paired begin and end calls, and trigger factories. Trigger methods return an
 * AnalyticsTrigger. Its setters add values, and its add() sends them to the service it is bound
 * to, so a caller chains setters and ends with add(). getService returns one backend chosen by an
 * AnalyticsHelper.Def flag, for calls this interface does not declare.
 */
package company.km.syncdji.android.onesignal;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.billing.ERestorePurchasesSource;
import company.km.syncdji.android.billing.PromoTierArgs;
import company.km.syncdji.android.billing.PurchaseDetails;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.help_classes.DeviceUtils;
import company.km.syncdji.android.remote_configs.EPromoCodeStatus;
import company.km.syncdji.android.remote_configs.IPromoTierRequest;
import company.km.syncdji.android.ui.activity.main.EUpdateBlockState;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;
import company.km.syncdji.android.ui.fragment.purchases.TierContent;
import company.km.syncdji.android.ui.fragment.tutorial.FragmentTutorial;

import java.util.Collection;
import java.util.List;

/**
 * Tags, events and in-app triggers sent to every analytics service.
 */
public interface IAnalyticsHelper {
    <T extends IAnalyticsInterface> T getService(@AnalyticsHelper.Def int services);

    /**
     * The argument is marked NonNull, so callers resolve an identity before calling.
     */
    void setUserIdentity(@NonNull String userIdentity);

    void sendRate(int rate);

    void sendPurchasedProductId(String productId, String productVersion);

    void sendCurrentProduct(String productId, String productMask, boolean subscription);

    void sendInitialAnalytics();

    void sendAllowPromoNotificationSettings();

    void sendLastUsedDeviceId(String deviceId);

    void sendTestMode();

    void sendAskSendGiftFeature(boolean allowSendGift);

    void sendAskTrimFeature(boolean allowSendTrim);

    void sendAskRawPresetsFeature(boolean allowRawPresets);

    void sendLinkVarGeneration(long linkGeneration);

    void sendTrialMode(int trialMode);

    void sendEnabledFeatures(int features);

    void sendPermissionsGranted(int permissions);

    void sendAskQuickShotFeature(boolean allowQuickShot);

    void sendNotifySales(boolean allowNotifySales);

    void sendProScreenCount(int count);

    void sendProScreenTime(int time);

    void sendUserTrimCount(int count);

    void sendTierNameFromPush(String tierName, long dateTimeUnix);

    void sendUserDownloadCount(int count);

    void sendUserShareCount(int count);

    void sendUserSaveToGalleryCount(int count);

    void sendUserTimelapseCount(int count);

    void sendUserSharePanoCount(int count);

    void sendUserShare3DPanoCount(int count);

    void sendProStatuses(int proStatuses);

    void sendProStatusCurrent(int proStatusCurrent);

    void sendPanoAnalytics(List<IMediaBlob> mediaItems);

    /**
     * Open and apply take the same arguments: whether the presets were shown in a dialog, and how
     * many presets there were.
     */
    void sendColorPresetOpen(boolean isDialog, int presetCount);

    void sendColorPresetApply(boolean isDialog, int presetCount);

    void sendBlockState(EUpdateBlockState updateBlockState);

    void enableAnalytics(boolean enableAnalytics);

    void sendAsBetaTester();

    void sendInAppMessage();

    void sendSelectedDevice(String name, String model);

    void sendReferred();

    void sendAcceptReferrals();

    void sendCoinsInfo(int installedApps, int beginCoins, int activatedCoins);

    void sendInviteSendScreenCount();

    void sendInviteCopyCount(int inviteType);

    void sendInviteShareCount(int inviteType);

    void sendReferralInviteType(int inviteType);

    /**
     * Takes the whole close context of the purchase screen in one call, so the source, the leave
     * reason, the tier content and any promo request are gathered before closing.
     */
    void sendCloseBeAPro(boolean result, DialogsUtilsPurchases.ESource source, DialogsUtilsPurchases.ELeaveReason leaveReason,
                         TierContent tierContent, IPromoTierRequest promoRequest, boolean noProcessTime);

    /**
     * purchaseTimeMillis is a boxed Long, so it can be null when no purchase time is at hand.
     */
    void sendPurchaseResult(PurchaseDetails details, Long purchaseTimeMillis);

    void sendRestorePurchases(ERestorePurchasesSource src, int currentLicenseState);

    void sendActivatePromo(EPromoCodeStatus status, PromoTierArgs args);

    void sendOpenDevScreen();

    void sendCloseHyperlapseScreen();

    void sendCloseFilters(int filterOpenCount, boolean isManual);

    void sendOpenURI(Uri uri);

    void sendUtms();

    <T extends IMediaBlob> void sendDroneConnected(Collection<T> mediaItems, int deviceInfoMask, @Nullable String deviceName);

    void sendDroneFirstTimeConnected();

    <T extends IMediaBlob> void sendDownloadMedias(Collection<T> mediaItems, int deviceInfoMask, @Nullable String deviceName);

    <T extends IMediaBlob> void sendShareMedias(Collection<T> mediaItems, int deviceInfoMask, @Nullable String deviceName);

    void sendCloseTutorialEvent(FragmentTutorial.ETutorialSource tutorialSource, int pageCount, boolean autoSwitched);

    void sendOldGenerationAfterRoute(int generation);

    /**
     * Has a matching endColorPreset that repeats the isGridMode flag and adds the chosen category
     * and preset names.
     */
    void beginColorPreset(boolean isGridMode);

    void endColorPreset(boolean isGridMode, String categoryName, String presetName, String oldPresetName, int visibleItemCount);

    /**
     * Two overloads report owned devices, one by model type and one by device name.
     */
    void sendOwnDevices(DeviceUtils.EDeviceModelType deviceModelType);

    void sendOwnDevices(String deviceName);

    void sendEmail(String email);

    void sendEmailAir2(String email);

    void sendStore(int index);

    void sendAttemptsToBuy(int attemptsCount);

    void sendTrialRemaining(int trialNDays);

    /**
     * Both times are in milliseconds; cycles is an int count passed beside the autoRenewed flag.
     */
    void sendSubscriptionInfo(long purchaseTimeMillis, long expirationTimeMillis, boolean autoRenewed, int cycles);

    void sendOsmoMask(String osmoMask);

    void sendOsmoScreenOpened();

    /**
     * Opens the pair that endTrialWelcome closes with its click, member and back counts and the
     * learnMore flag.
     */
    void beginTrialWelcome();

    void endTrialWelcome(int buttonClick, int alreadyMember, int backEvents, boolean learnMore);

    /**
     * trialStartTime is a long time value, and trialPeriodDays is a count of days.
     */
    void sendTrialStart(long trialStartTime, int trialPeriodDays);

    void sendPurchaseUpgraded(boolean upgraded);

    /**
     * Each trigger method returns an unsent AnalyticsTrigger; nothing reaches a service until
     * add() is called on it.
     */
    AnalyticsTrigger triggerAppOpen();

    AnalyticsTrigger triggerDeviceConnected();

    AnalyticsTrigger triggerDeviceDisconnected();

    AnalyticsTrigger triggerAdsPreview();

    AnalyticsTrigger triggerDownloadPicked();

    AnalyticsTrigger triggerDeleteRejected();

    AnalyticsTrigger triggerOnboardCompleted();

    AnalyticsTrigger triggerDeepLink();

    AnalyticsTrigger triggerPurchase();

    AnalyticsTrigger triggerBeAProClosed();

    AnalyticsTrigger triggerTaskOpen();

    AnalyticsTrigger triggerTasksCompleted();
}
