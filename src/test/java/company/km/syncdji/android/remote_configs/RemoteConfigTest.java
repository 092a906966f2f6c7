/*
 * Starts MainActivity against the config files served by the base class and checks that
 * ViewModelRemoteConfig exposes each part of the loaded config: marker, trial period, license
 * masks, onboarding flag, tutorial permission, assets, preferences and current offer. The test
 * then marks a menu ad as viewed by opening the navigation menu and looks up one valid and one
 * unknown promo code. Last, it rewrites config.json and offers.json and checks that resetConfig
 * and resetCurrentOffer load the new contents. Each asynchronous result is awaited through waitFor
 * rather than read at once.
 */
package company.km.syncdji.android.remote_configs;

import android.content.Intent;
import android.os.Bundle;

import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.help_classes.TierStatus;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.model.remote_config.MenuAdItem;
import company.km.syncdji.android.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends ConfigServerTestBase {

    @Test
    public void mainActivityGetsEveryPartOfTheConfigAndLoadsItAgainOnReset() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ViewModelRemoteConfig model = activity.getViewModelRemoteConfig();
        // Nothing is read from the config until the manager state reaches ACTUAL, the state the
        // test treats as fully loaded.
        waitFor(() -> model.getLiveManagerState().getValue() == EManagerState.ACTUAL);

        IRemoteConfig config = model.getConfig();
        assertEquals("plain-1", config.getMarker());
        assertEquals(Integer.valueOf(7), config.getTrialPeriod());
        assertEquals(Collections.singletonList("osmo"), config.getOsmoLicMasks());
        assertEquals(Boolean.TRUE, model.getLiveOnboardConfig().getValue());
        assertTrue(model.canShowTutorial());
        assertEquals(272, model.getReviewPromptTypes());
        assertEquals("beapro_1.png", config.getBeAProAssets().getItems().get(0).getMainAssetUrl());
        assertEquals("4.0.3", model.getLivePreferences().getValue().getMarketVersion());
        assertEquals("default", model.getLiveCurrentOffer().getValue().getName());

        List<MenuAdItem> ads = model.getLiveMenuAdsItems().getValue();
        // The first menu ad starts unviewed, and opening the navigation menu is the step expected
        // to flip it.
        assertFalse(ads.get(0).isViewed());
        activity.openNavigationMenu();
        waitFor(() -> model.getLiveMenuAdsItems().getValue().get(0).isViewed());

        Bundle args = new Bundle();
        args.putString("PromoCode", "spring");
        // A known code with its own arguments yields a valid status whose arguments carry the tier
        // id "promo_spring".
        model.getPromoTierStatus("spring", args);
        waitFor(() -> model.getLivePromoTierStatus().getValue() != null);
        TierStatus status = model.getLivePromoTierStatus().getValue();
        assertTrue(status.isValid());
        assertEquals("promo_spring", status.getArguments().getString("TierId"));
        // An unknown code with null arguments must replace the earlier valid status with an
        // invalid one, so the wait watches for that change.
        model.getPromoTierStatus("autumn", null);
        waitFor(() -> !model.getLivePromoTierStatus().getValue().isValid());

        write("config.json", "{\"Marker\": \"plain-2\"}");
        write("offers.json", "[{\"Name\": \"winter\"}]");
        model.resetConfig();
        // The null check is needed because the config may be absent while the reload runs, and the
        // state check makes sure the reload has finished.
        waitFor(() -> model.getConfig() != null && "plain-2".equals(model.getConfig().getMarker())
                && model.getLiveManagerState().getValue() == EManagerState.ACTUAL);
        // The new config carries only a Marker, so the earlier tutorial permission is not kept.
        assertFalse(model.canShowTutorial());
        write("offers.json", "[{\"Name\": \"spring_sale\"}]");
        // Only offers.json changed here, so reloading just the current offer must be enough to
        // pick up "spring_sale".
        model.resetCurrentOffer();
        waitFor(() -> "spring_sale".equals(model.getLiveCurrentOffer().getValue().getName()));
    }
}
