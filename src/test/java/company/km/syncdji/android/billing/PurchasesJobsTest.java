package company.km.syncdji.android.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.TestStore;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.preference.CloudAppPreferences;
import company.km.syncdji.android.preference.TrialRange;
import company.km.syncdji.android.ui.activity.purchases.ActivityPurchases;
import company.km.syncdji.android.ui.activity.purchases.ActivityTrial;
import company.km.syncdji.android.ui.activity.settings.ActivityHiddenSettings;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchasesJobsTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ActivityPurchases openPurchasesFromTheMenu() throws Exception {
        serve(CONFIG);
        startMain();
        _main.openPurchases(DialogsUtilsPurchases.ESource.MENU);
        return started(_main, ActivityPurchases.class);
    }

    @Test
    public void statusReachesTheDrawerFromTheStore() throws Exception {
        serve(CONFIG);
        startMain();
        ViewModelProStatus vm = ViewModelProviders.of(_main).get(ViewModelProStatus.class);
        assertFalse(vm.getLiveProStatus().getValue().isPro());
        assertEquals("Free", text(_main, R.id.txtNavProStatus));
        assertEquals(View.VISIBLE, _main.findViewById(R.id.menuBeAPro).getVisibility());

        TestStore.set(false, "base.12mpro");
        pm().restorePurchases(state -> { });
        await(() -> "Pro".equals(text(_main, R.id.txtNavProStatus)));
        assertEquals(View.GONE, _main.findViewById(R.id.menuBeAPro).getVisibility());
    }

    @Test
    public void purchasesScreenShowsPricesAndCarouselAndBuysAtTheStore() throws Exception {
        ActivityPurchases screen = openPurchasesFromTheMenu();
        LinearLayout products = screen.findViewById(R.id.purchaseProducts);
        await(() -> products.getChildAt(4).isEnabled());
        assertEquals("Lifetime: $0.99", ((TextView) products.getChildAt(0)).getText().toString());
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.assetsList)).getAdapter().getItemCount());
        assertEquals("First", text(screen, R.id.asset_promo_title));

        products.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(status().isPro());
        assertFalse(screen.isFinishing());

        TestStore.set(true);
        products.getChildAt(1).performClick();
        await(screen::isFinishing);
        assertTrue(status().isPro());
        assertEquals(Collections.singletonList("base.12mpro"), TestStore.owned());
    }

    @Test
    public void restoreFindsNothing() throws Exception {
        ActivityPurchases screen = openPurchasesFromTheMenu();
        screen.findViewById(R.id.btnRestore).performClick();
        await(() -> "No purchases to restore".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(status().isPro());
    }

    @Test
    public void promoLinkOpensItsTierOrSaysInvalidOrUsed() throws Exception {
        serve(CONFIG);
        startMain();
        _mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sync4dji://purchases?source=1&promo=SPRING")));
        assertEquals("Offer: spring", text(started(_main, ActivityPurchases.class), R.id.txtScreenMessage));

        _mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sync4dji://purchases?source=1&promo=OLD")));
        await(() -> "The promo code OLD was already used or has expired".equals(ShadowToast.getTextOfLatestToast()));
        _mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sync4dji://purchases?source=1&promo=NOPE")));
        await(() -> "The promo code NOPE is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trialOfferStartsTheTrialAndKeepsItOutsideTheApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve(CONFIG.replace("'TrialPeriod':7", "'TrialPeriod':7,'TrialMode':'AUTO'"));
        startMain();
        ActivityTrial trial = started(_main, ActivityTrial.class);
        trial.findViewById(R.id.btnScreenAction).performClick();
        await(() -> status().isTrial());
        assertTrue(trial.isFinishing());
        assertEquals(Integer.valueOf(7), ((PurchaseStatus) status()).getAnalyticsTrialDays());
        await(() -> "Trial".equals(text(_main, R.id.txtNavProStatus)));
        TrialRange kept = StorageUtil.getPropertyTrialRange(RuntimeEnvironment.getApplication());
        assertEquals(7, kept.getDuration());
        assertEquals(CloudAppPreferences.INSTANCE.getTrialRange().getStart(), kept.getStart());
    }

    @Test
    public void referralDiscountOpensPurchasesWithItsTier() throws Exception {
        serve(CONFIG);
        startMain();
        _main.getDiscount("spring");
        ActivityPurchases screen = started(_main, ActivityPurchases.class);
        assertEquals(DialogsUtilsPurchases.ESource.REFERRAL.ordinal(), screen.getIntent().getIntExtra("Source", -1));
        LinearLayout products = screen.findViewById(R.id.purchaseProducts);
        await(() -> products.getChildAt(0).isEnabled());
        TestStore.set(true);
        products.getChildAt(0).performClick();
        await(() -> status().isPro());
        assertEquals(Collections.singletonList("spring.onetpro"), TestStore.owned());
    }

    @Test
    public void hiddenPurchaseItemsActOnTheManager() throws Exception {
        TestStore.set(false, "base.12mpro");
        serve(CONFIG);
        startMain();
        await(() -> status().isPro());
        PreferenceFragmentCompat hidden = (PreferenceFragmentCompat) Robolectric.buildActivity(ActivityHiddenSettings.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.hiddenSettingsContainer);
        shadowOf(Looper.getMainLooper()).idle();
        // 64: 12-month subscription active, 1024: was pro 12 months (history)
        assertEquals("Pro Status: 1088 ; 64", hidden.findPreference("pro_status").getTitle().toString());
        hidden.findPreference("pro_status").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("64 - SUBSCRIPTION_12M"));

        hidden.findPreference("disable_pro_status").performClick();
        assertFalse(status().isPro());
        // the reset clears the active bits; the "was pro" bit of the history stays
        hidden.findPreference("reset_purchases_data").performClick();
        await(() -> status().getState() == 0x10);
        hidden.findPreference("trial_in_minutes").performClick();
        settle(() -> pm().startTrialPeriod(3));
        assertTrue(status().isTrial());
        assertEquals(Integer.valueOf(3), ((PurchaseStatus) status()).getAnalyticsTrialDays());
    }
}
