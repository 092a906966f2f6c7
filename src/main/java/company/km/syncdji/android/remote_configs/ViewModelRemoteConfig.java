/*
 * Exposes the remote config manager's state to screens as LiveData. The manager is taken from the
 * app component when the view model is built, and most getters and actions forward to it
 * unchanged. Two values belong to the view model itself: an onboarding flag mapped from the
 * manager's config, and a promo tier status that getPromoTierStatus posts when the manager calls
 * back.
 */
package company.km.syncdji.android.remote_configs;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.help_classes.TierStatus;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.model.remote_config.MenuAdItem;
import company.km.syncdji.android.model.remote_config.Preferences;

import java.util.List;

/**
 * Remote config and offers for the screens, from the app's remote config manager.
 */
public class ViewModelRemoteConfig extends ViewModel {
    /**
     * Fetched once in the constructor; every forwarded call goes to this same instance.
     */
    private final IRemoteConfigManager _manager;
    private final LiveData<Boolean> _liveOnboardConfig;
    private final MutableLiveData<TierStatus> _livePromoTierStatus = new MutableLiveData<>();

    public ViewModelRemoteConfig() {
        _manager = ProgramController.getFullInitComponent().remoteConfigManager();
        // A null config maps to null, not false, so observers can tell "not known yet" from
        // "disabled". The mapping only runs while the result has an active observer.
        _liveOnboardConfig = Transformations.map(_manager.getLiveRemoteConfig(), config -> config == null ? null : config.isOnboardEnabled());
    }

    public LiveData<IModelTier> getLiveCurrentOffer() {
        return _manager.getLiveCurrentOffer();
    }

    public LiveData<Preferences> getLivePreferences() {
        return _manager.getLivePreferences();
    }

    public LiveData<Boolean> getLiveOnboardConfig() {
        return _liveOnboardConfig;
    }

    public LiveData<TierStatus> getLivePromoTierStatus() {
        return _livePromoTierStatus;
    }

    public LiveData<List<MenuAdItem>> getLiveMenuAdsItems() {
        return _manager.getLiveMenuAdsItems();
    }

    public LiveData<EManagerState> getLiveManagerState() {
        return _manager.getLiveCurrentState();
    }

    @Nullable
    public IRemoteConfig getConfig() {
        // Reads the current value without observing, so it is null until the manager has published
        // a config.
        return _manager.getLiveRemoteConfig().getValue();
    }

    public void markAdAsViewed() {
        _manager.markAdsAsViewed();
    }

    /**
     * True once a config (fresh or the stored copy) is known.
     */
    public boolean isInitialized() {
        return getConfig() != null;
    }

    /**
     * Asks the server for the code's tier; the answer arrives through getLivePromoTierStatus, with
     * the arguments plus "TierId" when the code is valid.
     */
    public void getPromoTierStatus(String promoCode, Bundle args) {
        _manager.findPromoTier(promoCode, (status, tier) -> {
            // A copy, so the caller's bundle is not changed; a null args gives an empty bundle.
            Bundle arguments = args == null ? new Bundle() : new Bundle(args);
            boolean valid = status == EPromoCodeStatus.OK;
            if (valid) {
                // tier is only read for OK; for any other status the bundle carries just the
                // caller's arguments.
                arguments.putString("TierId", tier.getName());
            }
            // postValue, unlike setValue, may be called off the main thread. Observers get the
            // value on the main thread, and of several quick posts only the last may arrive.
            _livePromoTierStatus.postValue(new TierStatus(promoCode, status, arguments));
        });
    }

    public boolean canShowTutorial() {
        IRemoteConfig config = getConfig();
        return config != null && config.canShowTutorial();
    }

    /**
     * Bit set of the review prompt sources that may ask for a review; 0 without a config.
     */
    public int getReviewPromptTypes() {
        IRemoteConfig config = getConfig();
        return config == null ? 0 : config.getReviewPromptTypes();
    }

    public void resetCurrentOffer() {
        _manager.resetCurrentOffer();
    }

    public void resetConfig() {
        _manager.resetConfig();
    }
}
