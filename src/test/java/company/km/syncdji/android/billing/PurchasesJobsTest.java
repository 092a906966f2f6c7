/*
 * Runs billing flows end to end on MainActivity and the purchase screens: drawer status after a
 * restore, prices and buying, carousel video taps, a restore with nothing owned, promo links, the
 * automatic trial, referral discounts and hidden settings. TestStore.set decides whether a buy
 * goes through and seeds owned products. Screens started from another one are picked up and
 * resumed through started.
 */
package company.km.syncdji.android.billing;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.view.View;
import android.widget.*;

import java.util.Map;

import androidx.preference.*;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.preference.*;
import company.km.syncdji.android.ui.activity.purchases.*;
import company.km.syncdji.android.ui.activity.settings.*;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static android.Manifest.permission.*;
import static java.util.Collections.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchasesJobsTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        // The id has to resolve to a TextView in that activity, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ActivityPurchases openPurchases() throws Exception {
        serve(CONFIG);
        startMain();
        _main.openPurchases(DialogsUtilsPurchases.ESource.MENU);
        // Returns the resumed purchase screen that the main activity started.
        return started(_main, ActivityPurchases.class);
    }

    private void openLink(String link) {
        // newIntent hands the link to the running main activity rather than starting another one.
        _mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void statusReachesTheDrawerFromTheStore() throws Exception {
        serve(CONFIG);
        startMain();
        assertEquals("Free", text(_main, R.id.txtNavProStatus));
        assertEquals(View.VISIBLE, _main.findViewById(R.id.menuBeAPro).getVisibility());

        TestStore.set(false, "base.12mpro");
        // The callback is ignored; the drawer text polled below is the check.
        pm().restorePurchases(state -> { });
        await(() -> "Pro".equals(text(_main, R.id.txtNavProStatus)));
        assertEquals(View.GONE, _main.findViewById(R.id.menuBeAPro).getVisibility());
    }

    @Test
    public void purchasesScreenShowsPricesAndCarouselAndBuysAtTheStore() throws Exception {
        ActivityPurchases screen = openPurchases();
        LinearLayout products = screen.findViewById(R.id.purchaseProducts);
        // Waits until the fifth product row is enabled before any price is read.
        await(() -> products.getChildAt(4).isEnabled());
        assertEquals("Lifetime: $0.99", ((TextView) products.getChildAt(0)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.assetsList)).getAdapter().getItemCount());
        // First has SortKey 1 though listed second, so the carousel shows it first.
        assertEquals("First", text(screen, R.id.asset_promo_title));

        // With paying false, the click neither makes the user pro nor closes the screen.
        products.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(status().isPro() || screen.isFinishing());

        TestStore.set(true);
        // The same row with paying true closes the screen and leaves exactly base.12mpro owned, so
        // row 1 is the 12-month tier.
        products.getChildAt(1).performClick();
        await(screen::isFinishing);
        assertTrue(status().isPro());
        assertEquals(singletonList("base.12mpro"), TestStore.owned());
    }

    @Test
    public void aTappedVideoThumbnailLeavesOnlyItsPlayer() throws Exception {
        // Turns both images into videos and appends c.mp4 with SortKey 3 and no title.
        serve(CONFIG.replace("b.jpg", "b.mp4").replace("a.jpg", "a.mp4").replace("]}}", ",{'SortKey':3,'MainAssetUrl':'c.mp4'}]}}"));
        startMain();
        _main.openPurchases(DialogsUtilsPurchases.ESource.MENU);
        ActivityPurchases screen = started(_main, ActivityPurchases.class);
        RecyclerView thumbs = screen.findViewById(R.id.assetsList);
        // Waits until all three thumbnails are bound, because the third is tapped.
        await(() -> thumbs.getAdapter().getItemCount() == 3 && thumbs.findViewHolderForAdapterPosition(2) != null);
        // a.mp4 plays with b.mp4 prefetched; c.mp4, the last, prefetches none
        thumbs.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Reads the assets view's private _players map by reflection; its keys are the asset URLs
        // that hold a player.
        Map<?, ?> players = ReflectionHelpers.getField(screen.findViewById(R.id.purchaseAssetsRoot), "_players");
        // Only c.mp4 remains, so the earlier player and its prefetched one were released.
        assertEquals(singleton("c.mp4"), players.keySet());
    }

    @Test
    public void restoreFindsNothing() throws Exception {
        // Nothing is seeded into TestStore here, so the restore reports the toast and the status
        // stays free.
        openPurchases().findViewById(R.id.btnRestore).performClick();
        await(() -> "No purchases to restore".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(status().isPro());
    }

    @Test
    public void promoLinkOpensItsTierOrSaysInvalidOrUsed() throws Exception {
        serve(CONFIG);
        startMain();
        // SPRING maps to the spring offer in promo_codes.json, so the screen names that offer.
        openLink("sync4dji://purchases?source=1&promo=SPRING");
        assertEquals("Offer: spring", text(started(_main, ActivityPurchases.class), R.id.txtScreenMessage));
        // OLD maps to old, whose expiration has passed, so a toast appears instead of a screen.
        openLink("sync4dji://purchases?source=1&promo=OLD");
        await(() -> "The promo code OLD was already used or has expired".equals(ShadowToast.getTextOfLatestToast()));
        // NOPE has no entry in promo_codes.json.
        openLink("sync4dji://purchases?source=1&promo=NOPE");
        await(() -> "The promo code NOPE is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trialOfferStartsTheTrialAndKeepsItOutsideTheApp() throws Exception {
        // Storage permissions and a mounted state let the trial be written outside the app, where
        // StorageUtil reads it back below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve(CONFIG.replace("'TrialPeriod':7", "'TrialPeriod':7,'TrialMode':'AUTO'"));
        startMain();
        // With TrialMode AUTO, the main screen starts the trial screen by itself.
        ActivityTrial trial = started(_main, ActivityTrial.class);
        trial.findViewById(R.id.btnScreenAction).performClick();
        await(() -> "Trial".equals(text(_main, R.id.txtNavProStatus)));
        assertEquals(Integer.valueOf(7), ((PurchaseStatus) status()).getAnalyticsTrialDays());
        TrialRange kept = StorageUtil.getPropertyTrialRange(trial);
        assertEquals(7, kept.getDuration());
        // The stored copy must match the preference's start and the 7-day length.
        assertEquals(CloudAppPreferences.INSTANCE.getTrialRange().getStart(), kept.getStart());
    }

    @Test
    public void referralDiscountOpensPurchasesWithItsTier() throws Exception {
        serve(CONFIG);
        startMain();
        _main.getDiscount("spring");
        ActivityPurchases screen = started(_main, ActivityPurchases.class);
        // The source travels as the enum ordinal in the Source extra; -1 here would mean the extra
        // is missing.
        assertEquals(DialogsUtilsPurchases.ESource.REFERRAL.ordinal(), screen.getIntent().getIntExtra("Source", -1));
        View lifetime = ((LinearLayout) screen.findViewById(R.id.purchaseProducts)).getChildAt(0);
        await(lifetime::isEnabled);
        TestStore.set(true);
        lifetime.performClick();
        await(() -> status().isPro());
        // Row 0 bought under the spring offer leaves spring.onetpro owned.
        assertEquals(singletonList("spring.onetpro"), TestStore.owned());
    }

    @Test
    public void hiddenPurchaseItemsActOnTheManager() throws Exception {
        // Seeded before serve and startMain, so pro status is already known at launch.
        TestStore.set(false, "base.12mpro");
        serve(CONFIG);
        startMain();
        await(() -> status().isPro());
        PreferenceFragmentCompat hidden = (PreferenceFragmentCompat) Robolectric.buildActivity(ActivityHiddenSettings.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.hiddenSettingsContainer);
        shadowOf(Looper.getMainLooper()).idle();
        // 64: 12-month subscription active; 1024: was pro 12 months (history)
        assertEquals("Pro Status: 1088 ; 64", hidden.findPreference("pro_status").getTitle().toString());

        // disable_pro_status takes effect at once, without a settle.
        hidden.findPreference("disable_pro_status").performClick();
        assertFalse(status().isPro());
        // the active bits go, the history bit stays
        settle(() -> hidden.findPreference("reset_purchases_data").performClick());
        assertEquals(0x10, status().getState());
        // Clicked before the trial starts, so this setting is in place when startTrialPeriod runs.
        hidden.findPreference("trial_in_minutes").performClick();
        settle(() -> pm().startTrialPeriod(3));
        assertTrue(status().isTrial());
        AppPreferences.INSTANCE.savePlanOffsetDate("0:0:5");
        // The clock offset plus an empty active list makes the manager evaluate again, and the
        // trial started with 3 must now be expired.
        settle(() -> pm().onReceivePurchasesActive(emptyList()));
        assertTrue(status().isTrialExpired());
    }
}
