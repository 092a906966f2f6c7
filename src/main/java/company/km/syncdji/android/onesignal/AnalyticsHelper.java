/*
 * Collects app and usage facts into analytics tags and events and fans each one out to the
 * registered analytics services, which are keyed by the integer constants below. The constructor
 * builds the service map once and subscribes to the controller's foreground LiveData, so every
 * return to the foreground reports app_maximize. Most public methods format one value, or build a
 * JSONObject, and funnel it through sendTag, sendTags, sendEvent or the begin/end pair; those go
 * through services(), so the shared _enableAnalytics flag can silence them. sendInitialAnalytics
 * runs once per instance on a background executor, guarded by _initLock. Purchase, media and
 * device payloads share the private builders setupDefaultParameterForPurchaseScreen and
 * getParametersDeviceInfoMediaItems.
 */
package company.km.syncdji.android.onesignal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OSSubscriptionState;
import com.onesignal.OneSignal;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.billing.ERestorePurchasesSource;
import company.km.syncdji.android.billing.PromoTierArgs;
import company.km.syncdji.android.billing.PurchaseDetails;
import company.km.syncdji.android.data_access_layer.EntityDevice;
import company.km.syncdji.android.dji_module.ExecutorHolder;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.VideoInfo;
import company.km.syncdji.android.help_classes.DateTimeHelper;
import company.km.syncdji.android.help_classes.DeviceUtils;
import company.km.syncdji.android.help_classes.ISyncDjiClient;
import company.km.syncdji.android.help_classes.My;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.remote_config.Offer;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.preference.CloudAppPreferences;
import company.km.syncdji.android.preference.settings.SettingsPreferences;
import company.km.syncdji.android.receiver.ReceiverNetworkConnect;
import company.km.syncdji.android.referrals.type.ReferralInviteType;
import company.km.syncdji.android.remote_configs.EPromoCodeStatus;
import company.km.syncdji.android.remote_configs.IModelTier;
import company.km.syncdji.android.remote_configs.IPromoTierRequest;
import company.km.syncdji.android.ui.activity.main.EUpdateBlockState;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;
import company.km.syncdji.android.ui.fragment.purchases.TierContent;
import company.km.syncdji.android.ui.fragment.tutorial.FragmentTutorial;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.json.JSONObject;

public class AnalyticsHelper implements IAnalyticsHelper
{
    /**
     * Keys into _analyticsInterfaces; getService, sendEmail and the trigger factories look
     * services up by these values, and the constructor registers one service per key.
     */
    public static final int ONE_SIGNAL = 2;
    public static final int FIREBASE   = 1;
    public static final int FLURRY     = 4;

    /**
     * Lint checks getService arguments against this list, which holds ONE_SIGNAL and FIREBASE
     * only.
     */
    @IntDef({ONE_SIGNAL, FIREBASE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Def {}

    /**
     * Application controller, used for the package manager, the tablet check and the foreground
     * LiveData.
     */
    private final ProgramController _context;
    private final ISyncDjiClient    _syncDjiClient;

    /**
     * Read by services() on every fan-out call, so a change applies to the next call. sendEmail,
     * sendEmailAir2 and the trigger factories read the map directly and are not affected by it.
     */
    private boolean _enableAnalytics = true;
    /**
     * Filled once in the constructor. HashMap iteration order, not insertion order, decides which
     * service receives each fan-out call first.
     */
    private Map<Integer, IAnalyticsInterface> _analyticsInterfaces = new HashMap<>();

    /**
     * Flips from false to true on the first executor task of sendInitialAnalytics and is never
     * reset, so later calls return at once.
     */
    private final AtomicBoolean _initLock = new AtomicBoolean(false);

    @Inject
    public AnalyticsHelper(ProgramController context, ISyncDjiClient syncDjiClient)
    {
        _context = context;
        _syncDjiClient = syncDjiClient;

        // The services are created before the observer is registered below, so an immediate
        // foreground callback already has services to reach.
        _analyticsInterfaces.put(ONE_SIGNAL, OneSignalService.init(context));
        _analyticsInterfaces.put(FIREBASE, FirebaseService.init(context));
        _analyticsInterfaces.put(FLURRY, FlurryService.init(context));

        // observeForever has no lifecycle owner, so the callback stays attached for as long as the
        // LiveData holds it. Each true value sends app_maximize.
        _context.getLiveForegroundMode()
                .observeForever(this::onAppForegroundMode);
    }

    /**
     * No service while analytics is turned off through enableAnalytics.
     */
    private Collection<IAnalyticsInterface> services()
    {
        // When enabled this returns the map's live values view, not a copy; when disabled it
        // returns an immutable empty list, so the lambdas in the send methods never run.
        return _enableAnalytics ? _analyticsInterfaces.values() : Collections.<IAnalyticsInterface>emptyList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IAnalyticsInterface> T getService(@Def int services)
    {
        // The cast to T is erased, so it cannot fail here; a type mismatch surfaces where the
        // caller assigns the result. A key with no entry gives null from the map.
        try
        {
            return (T)_analyticsInterfaces.get(services);
        }
        catch (Exception e)
        {
        }
        // Reached only if the lookup above throws.
        return null;
    }

    public void sendTag(String key, String value)
    {
        // Every fan-out helper hands the gated collection to Functions.apply with a lambda that
        // forwards the same arguments to each service.
        Functions.apply(services(), anInterface -> anInterface.sendTag(key, value));
    }

    public void sendTags(JSONObject keyValues)
    {
        Functions.apply(services(), anInterface -> anInterface.sendTags(keyValues));
    }

    public void sendEvent(String event)
    {
        Functions.apply(services(), anInterface -> anInterface.sendEvent(event));
    }

    public void sendEvent(String event, JSONObject keyValues)
    {
        Functions.apply(services(), anInterface -> anInterface.sendEvent(event, keyValues));
    }

    private void beginEvent(String event)
    {
        Functions.apply(services(), anInterface -> anInterface.beginEvent(event));
    }

    private void endEvent(String event, JSONObject keyValues)
    {
        Functions.apply(services(), anInterface -> anInterface.endEvent(event, keyValues));
    }

    @Override
    public void setUserIdentity(@NonNull String userIdentity)
    {
        Functions.apply(services(), anInterface -> anInterface.setUserIdentity(userIdentity));
    }

    @Override
    public void sendRate(int rate)
    {
        // The rating goes out as a decimal string, so a rating of 4 becomes "4" under the tag
        // "rated".
        sendTag("rated", String.valueOf(rate));
    }

    @Override
    public void sendPurchasedProductId(String productId, String productVersion)
    {
        // With an empty id the tags record no product ("none", "None", count "0"). Otherwise the
        // mask is found by substring. For "x.pro.3mpro.sale" no "onetpro" is present, "1mpro" does
        // not match, "3mpro" does, so p_mask is "3mpro" and p_offer is "sale". If no pattern
        // matches, p_mask and p_type are left out.
        JSONObject outer = new JSONObject();
        try
        {
            if (StringHelper.isEmpty(productId))
            {
                outer.put("p_mask", "none");
                outer.put("p_type", "None");
                outer.put("p_count", "0");
            }
            else
            {
                outer.put("p_id", productId);
                if (productVersion != null) outer.put("p_ver", productVersion);
                ArrayList<String> period = new ArrayList<>();
                period.add("1mpro");
                period.add("3mpro");
                period.add("6mpro");
                period.add("12mpro");
                // "onetpro" is checked before the period list, so an id that contains it is
                // reported as one-time even if it also contains a period pattern.
                if (productId.contains("onetpro"))
                {
                    outer.put("p_mask", "onetpro");
                    outer.put("p_type", "OneTtime");
                }
                else
                {
                    // The first pattern in list order wins; the loop stops at the first match.
                    for (String s : period)
                    {
                        if (productId.contains(s))
                        {
                            outer.put("p_mask", s);
                            outer.put("p_type", "Subcription");
                            break;
                        }
                    }
                }
                // The offer is the segment after the last dot; an id without dots is used whole,
                // and String.split drops trailing empty segments, so "a.b." gives "b".
                String[] arr = productId.split("\\.");
                outer.put("p_offer", arr[arr.length - 1]);
                outer.put("p_count", "1");
            }
            // All keys go out in one sendTags call; an exception while building skips the send.
            sendTags(outer);
        }
        catch (Exception ignore)
        {
        }
    }

    @Override
    public void sendCurrentProduct(String productId, String productMask, boolean subscription)
    {
        // Same tag layout as sendPurchasedProductId, except the caller supplies mask and type
        // instead of having them derived from the id; p_ver is never set here.
        JSONObject outer = new JSONObject();
        try
        {
            if (StringHelper.isEmpty(productId))
            {
                outer.put("p_mask", "none");
                outer.put("p_type", "None");
                outer.put("p_count", "0");
            }
            else
            {
                outer.put("p_id", productId);
                outer.put("p_mask", productMask);
                outer.put("p_type", subscription ? "Subcription" : "OneTtime");
                String[] arr = productId.split("\\.");
                outer.put("p_offer", arr[arr.length - 1]);
                outer.put("p_count", "1");
            }
            sendTags(outer);
        }
        catch (Exception ignore)
        {
        }
    }

    @Override
    public void sendInitialAnalytics()
    {
        // The work runs on the shared executor, so the caller is not blocked. The once-only check
        // sits inside the task, so repeated calls each queue a task but only the first one
        // proceeds past it.
        ExecutorHolder.EXECUTOR.execute(() -> {

            if (!_initLock.compareAndSet(false, true))
                return;

            String appVersionCode = String.valueOf(My.Application.getVersionCode());

            CloudAppPreferences cloudAppPreferences = CloudAppPreferences.INSTANCE;
            // The returned value is reported as init_ver by sendPlatformInfo below.
            String initVersion = cloudAppPreferences.updateAppFirstRunVersion(appVersionCode, DateTimeHelper.utcNowInMillis());

            try
            {
                // Any exception in this block skips the remaining steps in it, including the
                // platform and UTM tags, and is only logged.
                OSSubscriptionState state = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus();
                String playerId = state.getUserId();
                // The player id is persisted before the platform tags, and the same value is later
                // set as the crash-report user id.
                cloudAppPreferences.saveAppPlayerId(playerId);
                sendAllowPromoNotificationSettings();
                sendUsedDevices();
                sendPlatformInfo(playerId, initVersion);
                sendUtms();
            }
            catch (Exception e)
            {
                LogWriter.e(e);
            }

            // Sent outside the try block, so this tag still goes out when the OneSignal steps
            // above failed.
            String appId = _syncDjiClient.getAppId();
            if (appId != null) sendTag("S4Osmo_playerId", appId);
        });
    }

    @Override
    public void sendAllowPromoNotificationSettings()
    {
        boolean allow = SettingsPreferences.INSTANCE.isReceiveOffersNotifications();

        // Sent as "1" or "0" under promo_on.
        sendTag("promo_on", allow ? "1" : "0");
    }

    @Override
    public void sendLastUsedDeviceId(String deviceId)
    {
        sendTag("last_dev_id", deviceId);
    }

    @Override
    public void sendTestMode()
    {
        // Nothing is sent when test mode is off; the tag is only ever written as "1".
        if (AppPreferences.INSTANCE.isTestMode())
            sendTag("test_mode", "1");
    }

    /**
     * Builds one JSONObject so that all platform facts go out in a single sendTags call; any
     * exception drops the whole batch.
     */
    private void sendPlatformInfo(String playerId, String initVersion)
    {
        try
        {
            JSONObject outer = new JSONObject();

            if (My.Device.isTablet(_context))
                outer.put("plfm_idiom", "Tablet");
            else
                outer.put("plfm_idiom", "Phone");

            outer.put("plfm_details", My.Device.getDeviceName());
            outer.put("plfm_os", My.Device.getOSVersion());
            outer.put("region", My.Device.getLocation());
            outer.put("init_ver", initVersion);
            outer.put("playerId", playerId);
            // Ties crash reports to the same player id that the analytics tags carry.
            Crashlytics.setUserIdentifier(playerId);

            if (AppPreferences.INSTANCE.isTestMode())
                outer.put("test_mode", "1");

            // A non-null launch intent means the package is installed and has a launchable
            // activity; the keys are simply left out otherwise.
            if (isDjiGoAppInstalled())
                outer.put("djigo", "1");

            if (isDjiGo4AppInstalled())
                outer.put("djigo4", "1");

            sendTags(outer);
        }
        catch (Exception ignore)
        {
        }
    }

    @Override
    public void sendAskSendGiftFeature(boolean allowSendGift)
    {
        sendTag("ask_f_gift", allowSendGift ? "1" : "0");
    }

    @Override
    public void sendAskTrimFeature(boolean allowSendTrim)
    {
        sendTag("ask_f_trim", allowSendTrim ? "1" : "0");
    }

    @Override
    public void sendAskRawPresetsFeature(boolean allowRawPresets)
    {
        sendTag("ask_f_raw_presets", allowRawPresets ? "1" : "0");
    }

    @Override
    public void sendLinkVarGeneration(long linkGeneration)
    {
        // Locale.US keeps the digits ASCII with no locale-specific characters whatever the device
        // language. 1234 becomes "1234".
        sendTag("link_var_generation", String.format(Locale.US, "%d", linkGeneration));
    }

    @Override
    public void sendTrialMode(int trialMode)
    {
        sendTag("trial_mode", String.format(Locale.US, "%d", trialMode));
    }

    @Override
    public void sendEnabledFeatures(int features)
    {
        sendTag("enabled_features", String.format(Locale.US, "%d", features));
    }

    @Override
    public void sendPermissionsGranted(int permissions)
    {
        sendTag("permissions", String.format(Locale.US, "%d", permissions));
    }

    @Override
    public void sendAskQuickShotFeature(boolean allowQuickShot)
    {
        sendTag("ask_f_shot", allowQuickShot ? "1" : "0");
    }

    @Override
    public void sendNotifySales(boolean allowNotifySales)
    {
        sendTag("notifySales", allowNotifySales ? "1" : "0");
    }

    @Override
    public void sendProScreenCount(int count)
    {
        sendTag("pro_scr_count", String.format(Locale.US, "%d", count));
    }

    @Override
    public void sendProScreenTime(int time)
    {
        sendTag("pro_scr_time", String.format(Locale.US, "%d", time));
    }

    @Override
    public void sendUserTrimCount(int count)
    {
        sendTag("cnt_trim", String.format(Locale.US, "%d", count));
    }

    @Override
    public void sendTierNameFromPush(String tierName, long dateTimeUnix)
    {
        // The key is built from the tier name, so tier "gold" with time 1700 becomes tag
        // "push_gold" with value "1700". The time is passed through unchanged.
        sendTag(String.format(Locale.US, "push_%s", tierName), String.valueOf(dateTimeUnix));
    }

    @Override
    public void sendUserDownloadCount(int count)
    {
        sendTag("cnt_download", String.valueOf(count));
    }

    @Override
    public void sendUserShareCount(int count)
    {
        sendTag("cnt_share", String.valueOf(count));
    }

    @Override
    public void sendUserSaveToGalleryCount(int count)
    {
        sendTag("cnt_save", String.valueOf(count));
    }

    @Override
    public void sendUserTimelapseCount(int count)
    {
        sendTag("cnt_hyperlapse", String.format(Locale.US, "%d", count));
    }

    @Override
    public void sendUserSharePanoCount(int count)
    {
        sendTag("cnt_pano", String.format(Locale.US, "%d", count));
    }

    @Override
    public void sendUserShare3DPanoCount(int count)
    {
        sendTag("cnt_pano_3d", String.format(Locale.US, "%d", count));
    }

    @Override
    public void sendProStatuses(int proStatuses)
    {
        sendTag("pro_statuses", String.format(Locale.US, "%d", proStatuses));
    }

    @Override
    public void sendProStatusCurrent(int proStatusCurrent)
    {
        sendTag("pro_cur", String.format(Locale.US, "%d", proStatusCurrent));
    }

    @Override
    public void sendPanoAnalytics(List<IMediaBlob> mediaItems)
    {
        // is360Pano is tested first, so an item that is both kinds counts only as 360.
        int panoItemsCount = 0, pano360ItemsCount = 0;

        for (IMediaBlob mediaItem : mediaItems)
            if (mediaItem.is360Pano())
                pano360ItemsCount++;
            else if (mediaItem.isPano())
                panoItemsCount++;

        // A count is sent only when the batch had items of that kind. The persisted counter grows
        // by the batch size and the new total is sent; with a stored 5 and 2 pano items the tag
        // cnt_pano becomes "7".
        if (panoItemsCount != 0)
        {
            int panoShareCount = AppPreferences.INSTANCE.increasePanoShareCount(panoItemsCount);
            sendUserSharePanoCount(panoShareCount);
        }
        if (pano360ItemsCount != 0)
        {
            int pano3DShareCount = AppPreferences.INSTANCE.increasePano3DShareCount(pano360ItemsCount);
            sendUserShare3DPanoCount(pano3DShareCount);
        }
    }

    @Override
    public void sendColorPresetOpen(boolean isDialog, int presetCount)
    {
        // Grid dialogs and the inline preset list report under separate tag names; the count is
        // sent as given.
        String tagName = isDialog ? "cnt_preset_grid_open" : "cnt_preset_open";
        sendTag(tagName, String.valueOf(presetCount));
    }

    @Override
    public void sendColorPresetApply(boolean isDialog, int presetCount)
    {
        String tagName = isDialog ? "cnt_preset_grid_apply" : "cnt_preset_apply";
        sendTag(tagName, String.valueOf(presetCount));
    }

    @Override
    public void sendBlockState(EUpdateBlockState updateBlockState)
    {
        // Uses the enum's own numeric value, not its ordinal.
        sendTag("blocked", String.valueOf(updateBlockState.getValue()));
    }

    @Override
    public void enableAnalytics(boolean enableAnalytics)
    {
        // Only flips the gate; nothing is flushed or re-sent.
        _enableAnalytics = enableAnalytics;
    }

    @Override
    public void sendAsBetaTester()
    {
        sendTag("iosuserbeta", "1");
    }

    private void onAppForegroundMode(Boolean isForeground)
    {
        // The LiveData may deliver null; only an explicit true sends the event, so going to the
        // background sends nothing.
        if (isForeground != null && isForeground)
            sendEvent("app_maximize");
    }

    @Override
    public void sendInAppMessage()
    {
        sendEvent("in_app_message");
    }

    @Override
    public void sendSelectedDevice(String name, String model)
    {
        // The name is prefixed, so "Mavic" becomes "D:Mavic"; the model goes out unprefixed in a
        // second tag.
        sendTag("branch_id", "D:" + name);
        sendTag("branch_id_model", model);
    }

    @Override
    public void sendReferred()
    {
        sendTag("is_referred", "1");
    }

    @Override
    public void sendAcceptReferrals()
    {
        sendTag("accepted_ref_rules", "1");
    }

    @Override
    public void sendCoinsInfo(int installedApps, int beginCoins, int activatedCoins)
    {
        sendTag("installed_apps", String.format(Locale.US, "%d", installedApps));
        sendTag("coins", String.format(Locale.US, "%d", beginCoins));
        sendTag("total_coins", String.format(Locale.US, "%d", activatedCoins));
        // Derived as activated minus begin coins; with begin 20 and activated 50 the tag is "30".
        // The value is negative if activated is below begin.
        sendTag("points_installed", String.format(Locale.US, "%d", (activatedCoins - beginCoins)));
    }

    @Override
    public void sendInviteSendScreenCount()
    {
        // The persisted counter is increased before sending, so the first screen display reports 1
        // rather than 0.
        int count = CloudAppPreferences.INSTANCE.increaseShowInviteActivityCount();
        sendTag("scr_invite_count", String.format(Locale.US, "%d", count));
    }

    @Override
    public void sendInviteCopyCount(int inviteType)
    {
        int count = CloudAppPreferences.INSTANCE.increaseCopyInviteCount();
        sendTag("invite_copy_count", String.format(Locale.US, "%d", count));
        // Each copy or share also records the invite type as the last used one.
        sendReferralInviteType(inviteType);
    }

    @Override
    public void sendInviteShareCount(int inviteType)
    {
        int count = CloudAppPreferences.INSTANCE.increaseShareInviteActivityCount();
        sendTag("invite_share_count", String.format(Locale.US, "%d", count));
        sendReferralInviteType(inviteType);
    }

    @Override
    public void sendReferralInviteType(int inviteType)
    {
        // The integer type is turned into its name by ReferralInviteType before it is sent.
        String adName = ReferralInviteType.inviteType(inviteType);
        sendTag("invite_last_used_ad", adName);
    }

    /**
     * Adds the purchase-screen keys shared by the close and purchase events to the caller's
     * JSONObject in place. An exception stops at the failing key, but the keys already added stay
     * and the caller still sends them.
     */
    private void setupDefaultParameterForPurchaseScreen(JSONObject outer, IModelTier tier, IPromoTierRequest promoRequest, EntityDevice entity)
    {
        try
        {
            Offer.EOfferType offerType = tier.getOfferType();
            // scrn_mode is added only for non-default offers, and the promo keys only for PROMO
            // offers, which include code and campaign when a request exists.
            if (offerType != Offer.EOfferType.DEFAULT)
                outer.put("scrn_mode", offerType.toString());

            if (tier.getOfferType() == Offer.EOfferType.PROMO)
            {
                outer.put("promo_sale_value", tier.getSaleValue());
                outer.put("promo_tier", tier.getName());

                if (promoRequest != null)
                {
                    outer.put("promo_name", promoRequest.getCode());

                    String campaign = promoRequest.getCampaign();
                    if (campaign != null)
                        outer.put("campaign", campaign);
                }
            }

            outer.put("sale_value", tier.getSaleValueString());
            outer.put("sale_tier", tier.getName());

            Date currentTime = new Date();
            Date expirationTime = tier.getExpirationDate();
            // timer_left is whole hours until expiry, truncated, or -1 when there is no expiry or
            // it has already passed. With 90 minutes left, 5,400,000 ms / 1000 / 3600 gives 1.
            long difference = -1;
            if (expirationTime != null && currentTime.before(expirationTime))
                difference = (expirationTime.getTime() - currentTime.getTime()) / 1000 / 3600;

            outer.put("timer_left", String.valueOf(difference));

            // Both callers in this class pass null, so the device keys are never added from here.
            if (entity != null)
            {
                outer.put("dev_id_last", entity.DeviceId);
                outer.put("dev_connected", entity.Model);
            }

            // Mobile data is reported as 0 and every other connection type as 1.
            outer.put("netwrk", String.valueOf(ReceiverNetworkConnect.Instance.getConnectionType() == ReceiverNetworkConnect.EConnectionType.MOBILE
                    ? 0
                    : 1));
        }
        catch (Exception ignore)
        {
        }
    }

    @Override
    public void sendCloseBeAPro(boolean result, DialogsUtilsPurchases.ESource source, DialogsUtilsPurchases.ELeaveReason leaveReason,
                                TierContent tierContent, IPromoTierRequest promoRequest, boolean noProcessTime)
    {
        try
        {
            JSONObject outer = new JSONObject();
            // The result goes out as the string "1" or "0".
            outer.put("reslt", String.valueOf(result ? 1 : 0));

            IModelTier tier = tierContent.getTier();

            // Keeps a persisted maximum sale value. max_sale is sent only when this tier beats it,
            // and the stored maximum is raised first so the same value is not reported twice.
            if (tier.getSaleValue() > CloudAppPreferences.INSTANCE.getMaxSaleValue())
            {
                CloudAppPreferences.INSTANCE.setMaxSaleValue(tier.getSaleValue());
                sendTag("max_sale", tier.getSaleValueString());
            }

            // Enum ordinals are sent, so reordering the enum constants changes the reported
            // numbers. leaveReason must be non-null here, while source may be null and is then
            // left out.
            outer.put("leave_reason", String.valueOf(leaveReason.ordinal()));
            outer.put("open_osmo_link", String.valueOf(noProcessTime ? 1 : 0));

            if (source != null)
                outer.put("src", String.valueOf(source.ordinal()));

            // Called after the close-specific keys; a failure inside it does not stop the event.
            setupDefaultParameterForPurchaseScreen(outer, tier, promoRequest, null);
            sendEvent("close_beapro", outer);
        }
        catch (Exception ignore)
        {
        }
    }

    @Override
    public void sendPurchaseResult(PurchaseDetails details, Long purchaseTimeMillis)
    {
        try
        {
            // Elapsed whole seconds since the details' start time.
            long differenceTime = (System.currentTimeMillis() - details.getStartTime()) / 1000;

            JSONObject outer = new JSONObject();
            outer.put("product_type", details.getProductTypeString());
            outer.put("product_id_crossed", details.getProductIdDiscount());
            outer.put("product_id", details.getProductId());
            outer.put("process_time", String.valueOf(differenceTime));
            IPromoTierRequest promoRequest = details.getPromo();
            setupDefaultParameterForPurchaseScreen(outer, details.getTier(), promoRequest, null);
            // These tags go out immediately, separate from the event payload sent at the end.
            sendTag("p_region", details.isCustomRegion() ? "1" : "0");

            if (promoRequest != null)
                sendTag("PromocodeWord", promoRequest.getCode());

            String markerInfo = details.getRemoteConfigMarker();
            if (!StringHelper.isEmpty(markerInfo))
                sendTag("lv_marker", markerInfo);

            // A null purchase time marks failure. A non-null one switches the event to success and
            // adds the purchase date both formatted and as unix seconds.
            String eventName = "purchase_failed";

            if (purchaseTimeMillis != null)
            {
                Date date = new Date(purchaseTimeMillis);
                sendTag("p_date", StringHelper.toAnalyticsDate(date));
                // Milliseconds are turned into whole seconds; 1,700,000,123,456 becomes
                // 1700000123.
                sendTag("p_date_unix", String.valueOf(purchaseTimeMillis / 1000L));
                eventName = "purchase_success";
                sendTag("tierName", details.getTierName());
            }

            sendEvent(eventName, outer);
        }
        catch (Exception ignore)
        {
        }
    }

    @Override
    public void sendRestorePurchases(ERestorePurchasesSource src, int currentLicenseState)
    {
        try
        {
            JSONObject outer = new JSONObject();
            // A source value and the license state go out as one purchase_restore event.
            outer.put("src", src.getValue());
            outer.put("result", String.valueOf(currentLicenseState));
            sendEvent("purchase_restore", outer);
        }
        catch (Exception ignore)
        {
        }
    }

    @Override
    public void sendActivatePromo(EPromoCodeStatus status, PromoTierArgs args)
    {
        try
        {
            JSONObject outer = new JSONObject();

            // Both a null status and OK report "0"; other statuses send their own numeric value.
            if (status == null || status == EPromoCodeStatus.OK)
                outer.put("result", "0");
            else
                outer.put("result", String.valueOf(status.getValue()));

            // Sent as a JSON number, unlike most keys here, which are strings.
            outer.put("source", args.isManual() ? 1 : 0);

            String code = args.getCode();
            // Null code and campaign become empty strings, so both keys are always present.
            outer.put("code", code == null ? "" : code);

            String campaign = args.getCampaign();
            outer.put("campaign", campaign == null ? "" : campaign);

            sendEvent("activate_promo", outer);
        }
        catch (Exception ignore)
        {
        }
    }

    @Override
    public void sendOpenDevScreen()
    {
        sendEvent("open_dev_screen");
    }

    @Override
    public void sendCloseHyperlapseScreen()
    {
        sendEvent("close_hyperlapse");
    }

    @Override
    public void sendCloseFilters(int filterOpenCount, boolean isManual)
    {
        try
        {
            JSONObject outer = new JSONObject();
            // The filter count is sent under filter_applied and the manual flag as "1" or "0".
            outer.put("filter_applied", String.valueOf(filterOpenCount));
            outer.put("source", String.valueOf(isManual ? 1 : 0));
            sendEvent("close_filters", outer);
        }
        catch (Exception ignore)
        {
        }
    }

    @Override
    public void sendOpenURI(Uri uri)
    {
        // Only the query parameter named event is used: a URI ending "?event=promo_open" sends
        // event promo_open, and a URI without it sends nothing.
        String event = uri.getQueryParameter("event");
        if (event != null)
            sendEvent(event);
    }

    @Override
    public void sendUtms()
    {
        // Each stored UTM key becomes its own tag with value "1"; an empty set sends nothing.
        Set<String> items = AppPreferences.INSTANCE.utms();
        if (items.size() > 0)
            for (String param : items)
                sendTag(param, "1");
    }

    /**
     * Counts media by kind for the event payloads. Kinds are tested in order pano, RAW, video,
     * picture, so each item counts in at most one kind, while new items are counted separately. An
     * exception stops filling, but keys already added stay.
     */
    private <T extends IMediaBlob> void fillJSONObjectFromMediaItems(Collection<T> mediaItems, JSONObject outer)
    {
        int photoCount = 0, rawCount = 0, panoCount = 0, videoCount = 0, newItems = 0;
        double totalDuration = 0;
        long totalVideoSize = 0;
        try
        {
            for (IMediaBlob item : mediaItems)
            {
                if (item.isPano())
                    panoCount++;
                else if (item.isRAW())
                    rawCount++;
                else if (item.isVideo())
                {
                    videoCount++;
                    // Video size is summed for the average below; a video without info adds to the
                    // count but not to the total duration, which lowers the average.
                    totalVideoSize += item.size();

                    VideoInfo info = item.getVideoInfo();
                    if (info != null)
                        totalDuration += info.getDuration();
                }
                else if (item.isPicture())
                {
                    photoCount++;
                    item.size();
                }

                if (item.isNew())
                    newItems++;
            }

            // Each kind gets a bucket from itemsGroupIndexByCount and its exact count; 45 photos
            // give group "2" and count "45".
            outer.put("cnt_photo_grp", String.valueOf(itemsGroupIndexByCount(photoCount)));
            outer.put("cnt_photo", String.valueOf(photoCount));

            outer.put("cnt_video_group", String.valueOf(itemsGroupIndexByCount(videoCount)));
            outer.put("cnt_video", String.valueOf(videoCount));

            outer.put("cnt_pano_group", String.valueOf(itemsGroupIndexByCount(panoCount)));
            outer.put("cnt_pano", String.valueOf(panoCount));

            outer.put("cnt_raw_group", String.valueOf(itemsGroupIndexByCount(rawCount)));
            outer.put("cnt_raw", String.valueOf(rawCount));

            // The averages are computed only when videos exist, which avoids dividing by zero;
            // with no videos the size and duration keys are left out.
            if (videoCount > 0)
            {
                // Bytes are truncated to whole megabytes before averaging. Three videos totalling
                // 1,200 MB give an average of 400, which is bucket 1.
                long totalVideoSizeMb = totalVideoSize / (1024 * 1024);
                long averageVideoSize = (totalVideoSizeMb / videoCount);
                outer.put("avrg_video_size", String.valueOf(averageVideoSize < 100 ? 0 : averageVideoSize < 500 ? 1 : averageVideoSize < 1000 ? 2 : 3)); //0<100mb, 1=100-499mb, 2=500-999mb, 3>=1000mb
                outer.put("total_video_size", String.valueOf(totalVideoSizeMb));

                // Durations 20, 40 and 90 average to 50, which is bucket 1.
                double avgVideoDuration = (totalDuration / videoCount);
                outer.put("avrg_video_duration", String.valueOf(avgVideoDuration < 31 ? 0 : avgVideoDuration < 60 ? 1 : avgVideoDuration < 300 ? 2 : avgVideoDuration < 600 ? 3 : 4)); //0<31s, 1<60s, 2<300s, 3<600s, 4>=600s
            }

            outer.put("new_items", String.valueOf(newItems));
        }
        catch (Exception ignore)
        {
        }
    }

    /**
     * Builds the media payload and adds the storage code derived from the mask bits: both 4 and 2
     * give 2, only 2 gives 1, and anything else, including 4 alone, gives 0. So mask 6 yields "2"
     * and mask 4 yields "0".
     */
    private <T extends IMediaBlob> JSONObject getParametersDeviceInfoMediaItems(Collection<T> mediaItems, int deviceInfoMask, @Nullable String deviceName)
    {
        JSONObject outer = new JSONObject();
        fillJSONObjectFromMediaItems(mediaItems, outer);

        int memory = 0;
        if ((deviceInfoMask & 4) != 0 && (deviceInfoMask & 2) != 0)
            memory = 2;
        else if ((deviceInfoMask & 2) != 0)
            memory = 1;

        try
        {
            outer.put("drone_memory", String.valueOf(memory));
            if (deviceName != null)
                outer.put("drone_model", deviceName);
        }
        catch (Exception ignore)
        {
        }
        return outer;
    }

    @Override
    public <T extends IMediaBlob> void sendDroneConnected(Collection<T> mediaItems, int deviceInfoMask, @Nullable String deviceName)
    {
        JSONObject parameters = getParametersDeviceInfoMediaItems(mediaItems, deviceInfoMask, deviceName);
        // last_dev is sent as a separate tag only when a name is known; the event goes out either
        // way.
        if (deviceName != null)
            sendTag("last_dev", deviceName);
        sendEvent("drone_connect", parameters);
    }

    @Override
    public void sendDroneFirstTimeConnected()
    {
        // One Date gives both the formatted tag and the unix-seconds tag, so the two always
        // describe the same instant.
        Date date = new Date();
        sendTag("connect_date", StringHelper.toAnalyticsDate(date));
        sendTag("connect_date_unix", String.valueOf(date.getTime() / 1000L));
    }

    @Override
    public <T extends IMediaBlob> void sendDownloadMedias(Collection<T> mediaItems, int deviceInfoMask, @Nullable String deviceName)
    {
        sendEvent("files_download", getParametersDeviceInfoMediaItems(mediaItems, deviceInfoMask, deviceName));
    }

    @Override
    public <T extends IMediaBlob> void sendShareMedias(Collection<T> mediaItems, int deviceInfoMask, @Nullable String deviceName)
    {
        JSONObject parameters = getParametersDeviceInfoMediaItems(mediaItems, deviceInfoMask, deviceName);
        try
        {
            // source is "1" when a device name was given and "0" otherwise.
            parameters.put("source", String.valueOf(deviceName != null ? 1 : 0));
        }
        catch (Exception ignore)
        {
        }
        sendEvent("files_share", parameters);
    }

    @Override
    public void sendCloseTutorialEvent(FragmentTutorial.ETutorialSource tutorialSource, int pageCount, boolean autoSwitched)
    {
        try
        {
            JSONObject outer = new JSONObject();
            // source, page and at_end go out as JSON numbers.
            outer.put("source", tutorialSource.getValue());
            outer.put("page", pageCount);
            outer.put("at_end", autoSwitched ? 1 : 0);
            sendEvent("tutorial_close", outer);
        }
        catch (Exception ignore)
        {

        }
    }

    @Override
    public void sendOldGenerationAfterRoute(int generation)
    {
        sendTag("old_gen", String.valueOf(generation));
    }

    @Override
    public void beginColorPreset(boolean isGridMode)
    {
        // The begin and end calls derive the same event name from isGridMode, so endColorPreset
        // must get the same mode to close the event that was begun.
        beginEvent(isGridMode ? "close_presets_grid" : "close_presets_preview");
    }

    @Override
    public void endColorPreset(boolean isGridMode, String categoryName, String presetName, String oldPresetName, int visibleItemCount)
    {
        try
        {
            JSONObject outer = new JSONObject();
            outer.put("preset_category", categoryName);
            outer.put("preset_name", presetName);

            // Grid mode adds the visible item count; preview mode adds the previous preset name
            // instead.
            if (isGridMode)
                outer.put("cnt_items", String.valueOf(visibleItemCount));
            else
                outer.put("old_preset", oldPresetName);

            endEvent(isGridMode ? "close_presets_grid" : "close_presets_preview", outer);
        }
        catch (Exception e)
        {
            LogWriter.e(e);
        }
    }

    @Override
    public void sendOwnDevices(DeviceUtils.EDeviceModelType deviceModelType)
    {
        // A null type sends nothing; otherwise the enum ordinal is sent, so reordering the enum
        // constants changes the reported value.
        if (deviceModelType == null)
            return;
        sendTag("ob_sctd_device", String.valueOf(deviceModelType.ordinal()));
    }

    @Override
    public void sendOwnDevices(String deviceName)
    {
        // Shares the tag name with the enum overload; an empty name sends nothing.
        if (StringHelper.isEmpty(deviceName))
            return;
        sendTag("ob_sctd_device", deviceName);
    }

    @Override
    public void sendEmail(String email)
    {
        try
        {
            // The email goes only to the OneSignal entry, and only if it is a OneSignalService. It
            // reads the map directly, so the enable flag does not block it.
            IAnalyticsInterface anInterface = _analyticsInterfaces.get(ONE_SIGNAL);
            if (anInterface instanceof OneSignalService)
                anInterface.sendTag("email", email);
        }
        catch (Exception e)
        {
            LogWriter.e(e);
        }
    }

    @Override
    public void sendEmailAir2(String email)
    {
        try
        {
            IAnalyticsInterface anInterface = _analyticsInterfaces.get(ONE_SIGNAL);
            if (anInterface instanceof OneSignalService)
                anInterface.sendTag("emailAir2", email);
        }
        catch (Exception e)
        {
            LogWriter.e(e);
        }
    }

    @Override
    public void sendStore(int index)
    {
        sendTag("store", String.valueOf(index));
    }

    @Override
    public void sendAttemptsToBuy(int attemptsCount)
    {
        sendTag("p_attempts", String.valueOf(attemptsCount));
    }

    @Override
    public void sendTrialRemaining(int trialNDays)
    {
        sendTag("trial_rem_days", String.valueOf(trialNDays));
    }

    @Override
    public void sendSubscriptionInfo(long purchaseTimeMillis, long expirationTimeMillis, boolean autoRenewed, int cycles)
    {
        // Times are reported in whole unix seconds; the expiry also gets a formatted date.
        sendTag("p_subs_cycles", String.valueOf(cycles));
        sendTag("p_subs_date_unix", String.valueOf(purchaseTimeMillis / 1000L));
        sendTag("p_auto_renew", String.valueOf(autoRenewed ? 1 : 0));
        Date exp = new Date(expirationTimeMillis);
        sendTag("p_exp_date", StringHelper.toAnalyticsDate(exp));
        sendTag("p_exp_date_unix", String.valueOf(expirationTimeMillis / 1000L));
    }

    @Override
    public void sendOsmoMask(String osmoMask)
    {
        sendTag("p_osmo_lic", osmoMask);
    }

    private boolean isDjiGo4AppInstalled()
    {
        try
        {
            PackageManager packageManager = _context.getPackageManager();
            // A launch intent for the package name serves as the install check; any exception
            // counts as not installed.
            Intent intent = packageManager.getLaunchIntentForPackage("dji.go.v4");
            return intent != null;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private boolean isDjiGoAppInstalled()
    {
        try
        {
            PackageManager packageManager = _context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("dji.pilot");
            return intent != null;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public void sendOsmoScreenOpened()
    {
        // ask_f_osmo is always sent as "1".
        sendTag("ask_f_osmo", String.valueOf(1));
    }

    @Override
    public void beginTrialWelcome()
    {
        // Opens the trial_scrn event; endTrialWelcome closes it with the same name.
        beginEvent("trial_scrn");
    }

    @Override
    public void endTrialWelcome(int buttonClick, int alreadyMember, int backEvents, boolean learnMore)
    {
        try
        {
            JSONObject outer = new JSONObject();
            // The three counts go out as given, and the learn-more flag as "1" or "0".
            outer.put("button", String.valueOf(buttonClick));
            outer.put("already_member", String.valueOf(alreadyMember));
            outer.put("hard_back", String.valueOf(backEvents));
            outer.put("read_more", String.valueOf(learnMore ? 1 : 0));
            endEvent("trial_scrn", outer);
        }
        catch (Exception e)
        {
            LogWriter.e(e);
        }
    }

    @Override
    public void sendTrialStart(long trialStartTime, int trialPeriodDays)
    {
        Date beginTrial = new Date(trialStartTime);
        sendTag("trial_start", StringHelper.toAnalyticsDate(beginTrial));
        sendTag("trial_start_unix", String.valueOf(trialStartTime / 1000));

        sendTag("trial_days", String.valueOf(trialPeriodDays));

        // The end time is the start plus the period in milliseconds: 7 days adds 604,800,000 ms.
        // It is reported both formatted and in unix seconds.
        long endTrialTimeMillis = trialStartTime + TimeUnit.MILLISECONDS.convert(trialPeriodDays, TimeUnit.DAYS);
        Date endTrial = new Date(endTrialTimeMillis);
        sendTag("trial_end", StringHelper.toAnalyticsDate(endTrial));
        sendTag("trial_end_unix", String.valueOf(endTrialTimeMillis / 1000));
    }

    @Override
    public void sendPurchaseUpgraded(boolean upgraded)
    {
        sendTag("p_upgraded", String.valueOf(upgraded ? 1 : 0));
    }

    @Override
    public AnalyticsTrigger triggerAppOpen()
    {
        // Every trigger factory binds its name to the OneSignal entry obtained through getService,
        // outside the enable gate.
        return new AnalyticsTrigger("app_open", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerDeviceConnected()
    {
        return new AnalyticsTrigger("dev_connected", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerDeviceDisconnected()
    {
        return new AnalyticsTrigger("dev_disconnected", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerAdsPreview()
    {
        return new AnalyticsTrigger("ads_clicked", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerDownloadPicked()
    {
        return new AnalyticsTrigger("download_picked", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerDeleteRejected()
    {
        return new AnalyticsTrigger("delete_rejected", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerOnboardCompleted()
    {
        return new AnalyticsTrigger("onboard_done", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerDeepLink()
    {
        return new AnalyticsTrigger("deeplink_processed", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerPurchase()
    {
        return new AnalyticsTrigger("purchased", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerBeAProClosed()
    {
        return new AnalyticsTrigger("beapro_closed", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerTaskOpen()
    {
        return new AnalyticsTrigger("tasks_open", getService(ONE_SIGNAL));
    }

    @Override
    public AnalyticsTrigger triggerTasksCompleted()
    {
        return new AnalyticsTrigger("tasks_completed", getService(ONE_SIGNAL));
    }

    private int itemsGroupIndexByCount(final int count)
    {
        //0: 0..9, 1: 10..29, 2: 30..59, 3: 60..99, 4: >= 100
        if (count < 10) return 0;
        // Thresholds are exclusive upper bounds, so 10 maps to 1 and 100 maps to 4.
        if (count < 30) return 1;
        if (count < 60) return 2;
        if (count < 100) return 3;
        return 4;
    }

    /**
     * Pairs a state value with an analytics value for each purchase state. NONE, TRIAL and
     * TRIAL_EXPIRED share state 0, and ONE_TIME and MANUAL share analytics value 4.
     */
    public enum EAnalyticsPurchase
    {
        NONE(0, 0),
        TRIAL(0, 1),
        TRIAL_EXPIRED(0, 2),
        ONE_TIME(1, 4),
        MANUAL(0x200, 4),
        SUBSCRIPTION_1M(0x2, 8),
        SUBSCRIPTION_3M(0x20, 0x10),
        SUBSCRIPTION_6M(0x40, 0x20),
        SUBSCRIPTION_12M(0x4, 0x40),
        WAS_PRO_1M(0x8, 0x80),
        WAS_PRO_3M(0x80, 0x100),
        WAS_PRO_6M(0x100, 0x200),
        WAS_PRO_12M(0x10, 0x400);

        /**
         * State value given to the constructor and returned by getState.
         */
        private final int _state;
        /**
         * Analytics value returned by getAnalyticsState; apart from NONE's 0 and the shared 4,
         * each constant has its own power of two.
         */
        private final int _analyticsState;

        EAnalyticsPurchase(int state, int analyticsState)
        {

            _state = state;
            _analyticsState = analyticsState;
        }

        public int getState()
        {
            return _state;
        }

        public int getAnalyticsState()
        {
            return _analyticsState;
        }
    }

    private void sendUsedDevices()
    {
    }

}
