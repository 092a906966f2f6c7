/*
 * Exposes the services the hidden settings screen needs (analytics, purchases, remote config,
 * referrals, media) as thin pass-through calls. The services are filled by field injection in the
 * constructor, so behaviour lives in those services and this model only forwards to them.
 */
package company.km.syncdji.android.help_classes;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.billing.IPurchaseStatus;
import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.dji_service.Sync4Dji;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.remote_configs.IRemoteConfigManager;

import java.util.List;

import javax.inject.Inject;

/**
 * Backing model of the hidden (developer) settings; its services come from the Dagger
 * component.
 */
public class ViewModelSettingsHidden extends ViewModel {
    /**
     * Package-private because Dagger field injection cannot set private fields.
     */
    @Inject
    IAnalyticsHelper AnalyticsHelper;
    @Inject
    IPurchasesManager PurchasesManager;
    @Inject
    IRemoteConfigManager RemoteConfigManager;
    @Inject
    Sync4Dji SyncDji;

    public ViewModelSettingsHidden() {
        // The injected fields stay null until this call, so it must precede any method.
        ProgramController.getFullInitComponent().inject(this);
    }

    /**
     * Reports the test-mode flag (AppPreferences.isTestMode) to analytics.
     */
    public void sendTestMode() {
        AnalyticsHelper.sendTestMode();
    }

    public LiveData<IRemoteConfig> getLiveRemoteConfig() {
        return RemoteConfigManager.getLiveRemoteConfig();
    }

    public LiveData<IPurchaseStatus> getLivePurchaseStatus() {
        return PurchasesManager.getLivePurchasesState();
    }

    public IAnalyticsHelper getAnalyticsHelper() {
        return AnalyticsHelper;
    }

    /**
     * Clears the locally kept purchase state, so the next restore rebuilds it.
     */
    public void resetPurchasesData() {
        PurchasesManager.reset();
    }

    public void clearReferralsData() {
        // The referral service is fetched from the component on each call instead of being
        // injected.
        ProgramController.getFullInitComponent().referralService().clearData();
    }

    public void addCustomMedia(List<MediaObject> mediaObjects) {
        // The blob context is taken from Sync4Dji at call time, so the media goes to whichever
        // context is current.
        SyncDji.getBlobContext().addCustomMedia(mediaObjects);
    }
}
