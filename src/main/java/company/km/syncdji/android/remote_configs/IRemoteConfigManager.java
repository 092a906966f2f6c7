package company.km.syncdji.android.remote_configs;

import androidx.lifecycle.LiveData;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.model.remote_config.MenuAdItem;
import company.km.syncdji.android.model.remote_config.Preferences;

import java.util.List;

/**
 * Loads the remote config, preferences and offers and keeps the last copy.
 */
public interface IRemoteConfigManager {
    LiveData<EManagerState> getLiveCurrentState();

    LiveData<IRemoteConfig> getLiveRemoteConfig();

    LiveData<Preferences> getLivePreferences();

    LiveData<IModelTier> getLiveCurrentOffer();

    LiveData<List<MenuAdItem>> getLiveMenuAdsItems();

    /**
     * Marks the published menu ads as viewed.
     */
    void markAdsAsViewed();

    /**
     * Forgets the stored copy and loads everything again.
     */
    void resetConfig();

    /**
     * Loads the offers again and picks the current one anew.
     */
    void resetCurrentOffer();

    /**
     * Looks a promo code up on the server; the callback gets the status and, for OK, the tier.
     */
    void findPromoTier(String promoCode, Functions.IAction2<EPromoCodeStatus, IModelTier> callback);
}
