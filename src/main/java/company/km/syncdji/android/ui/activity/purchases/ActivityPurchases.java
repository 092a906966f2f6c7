/*
 * Builds the purchase screen once in onCreate. It reads the source and args from the intent and
 * the remote config and current offer from the component, then creates one disabled button per
 * product mask. Each button asks the purchases manager for its SKU's details and is enabled with
 * the store price once they arrive; a click then launches the billing flow with the current tier,
 * promo code and config marker. Leaving through back, the close button or a new pro status sends a
 * single close event to analytics and finishes. The carousel's state goes through the activity's
 * saved instance state.
 */
package company.km.syncdji.android.ui.activity.purchases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.Sync4DjiComponent;
import company.km.syncdji.android.billing.EPurchaseType;
import company.km.syncdji.android.billing.ERestorePurchasesSource;
import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.billing.ISKUPurchaseModuleDetailsListener;
import company.km.syncdji.android.billing.PromoTierArgs;
import company.km.syncdji.android.billing.PurchaseDetails;
import company.km.syncdji.android.billing.SkuDetailsModel;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.remote_config.BeAProAssetsConfig;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.ui.controller.purchases.BillingUtil;
import company.km.syncdji.android.ui.controller.purchases.PurchaseAssetsRootView;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;
import company.km.syncdji.android.ui.fragment.purchases.TierContent;

import java.util.Collections;
import java.util.List;

/**
 * The purchases ("be a pro") screen: the remote config's carousel, the tier's products with the
 * store's prices, restore and close. The args may hold "TierId", "Link", "Generation" and
 * "PromoCode"; "Source" is the ESource ordinal. A SKU is "tier.mask" (the mask without a tier).
 * A purchase that makes the user pro closes the screen.
 */
public class ActivityPurchases extends AppCompatActivity {
    private static final String EXTRA_ARGS = "Args";
    private static final String EXTRA_SOURCE = "Source";
    /**
     * PurchasesManager's product masks, as R.array.purchase_products; the first is one-time.
     */
    private static final String[] MASKS = {"onetpro", "12mpro", "6mpro", "3mpro", "1mpro"};

    /**
     * Time the screen opened, passed into every PurchaseDetails this screen creates.
     */
    private final long _startTime = System.currentTimeMillis();
    private IPurchasesManager _purchasesManager;
    private IAnalyticsHelper _analyticsHelper;
    private DialogsUtilsPurchases.ESource _source;
    private TierContent _tierContent;
    /**
     * Non-null only when the args carry "PromoCode"; it is then passed both to billing and to the
     * close analytics.
     */
    private PromoTierArgs _promo;
    /**
     * Marker of the remote config at open time, or null when no config was loaded.
     */
    private String _marker;
    private PurchaseAssetsRootView _assets;

    public static Intent createIntent(Context context, @Nullable Bundle args, DialogsUtilsPurchases.ESource source) {
        Intent intent = new Intent(context, ActivityPurchases.class);
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        // The source travels as its ordinal, and onCreate maps it back through values().
        intent.putExtra(EXTRA_SOURCE, source.ordinal());
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);

        Sync4DjiComponent component = ProgramController.getFullInitComponent();
        _purchasesManager = component.purchasesManager();
        _analyticsHelper = component.analyticsHelper();
        // A missing extra gives ordinal 0, the first ESource constant.
        _source = DialogsUtilsPurchases.ESource.values()[getIntent().getIntExtra(EXTRA_SOURCE, 0)];
        Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
        args = args != null ? args : new Bundle();
        // getValue returns whatever the LiveData holds right now, which can be null; the config's
        // null case is handled below.
        IRemoteConfig config = component.remoteConfigManager().getLiveRemoteConfig().getValue();
        _marker = config != null ? config.getMarker() : null;
        _tierContent = new TierContent(component.remoteConfigManager().getLiveCurrentOffer().getValue());
        String promoCode = args.getString("PromoCode", null);
        _promo = promoCode != null ? new PromoTierArgs(promoCode, null, false) : null;
        // An explicit "TierId" overrides the current offer's tier name. With neither, tierName
        // stays null and the SKUs are the bare masks.
        String tierName = args.getString("TierId", _tierContent.getTier() != null ? _tierContent.getTier().getName() : null);

        ((TextView) findViewById(R.id.txtScreenMessage)).setText(tierName != null ? getString(R.string.purchases_tier, tierName) : "");
        _assets = findViewById(R.id.purchaseAssetsRoot);
        BeAProAssetsConfig assets = config != null ? config.getBeAProAssets() : null;
        // The carousel is restored and set up only when the config has asset items; otherwise it
        // stays as laid out.
        if (assets != null && assets.getItems() != null) {
            _assets.restoreState(savedInstanceState);
            _assets.setupAssets(assets);
        }

        LinearLayout products = findViewById(R.id.purchaseProducts);
        String[] labels = getResources().getStringArray(R.array.purchase_products);
        // Needs R.array.purchase_products to have at least as many entries as MASKS, or labels[i]
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < MASKS.length; i++) {
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setEnabled(false);
            products.addView(button);
            // Tier "spring" with mask "12mpro" gives "spring.12mpro"; without a tier the SKU is
            // just "12mpro".
            String sku = (tierName != null ? tierName + "." : "") + MASKS[i];
            // Index 0, the one-time mask, is queried as an in-app product; the other four are
            // subscriptions.
            EPurchaseType type = i == 0 ? EPurchaseType.IN_APP : EPurchaseType.SUBSCRIPTION;
            String label = labels[i];
            _purchasesManager.querySkuDetailsAsync(type, Collections.singletonList(sku), new ISKUPurchaseModuleDetailsListener() {
                @Override
                public void onDetailsLoaded(List<SkuDetailsModel> details) {
                    // Button changes are posted through runOnUiThread, which runs them at once
                    // when the caller is already on the main thread.
                    runOnUiThread(() -> {
                        // With several results the last one sets the text and the click; with an
                        // empty list the button stays disabled.
                        for (SkuDetailsModel item : details) {
                            button.setText(getString(R.string.purchases_product, label, item.getPrice()));
                            button.setEnabled(true);
                            button.setOnClickListener(v -> buy(item.getSku(), type));
                        }
                    });
                }

                @Override
                public void onDetailsFailed(int responseCode) {
                    // On failure the button keeps its plain label and stays disabled.
                    LogWriter.d("No details of " + sku + ": " + responseCode);
                }
            });
        }

        findViewById(R.id.btnRestore).setOnClickListener(v -> BillingUtil.restorePurchases(this, ERestorePurchasesSource.PURCHASE_SCREEN));
        findViewById(R.id.btnScreenClose).setOnClickListener(v -> close(DialogsUtilsPurchases.ELeaveReason.CLOSE));
        // If hasActivePurchases was already true at open, the observer never closes the screen.
        // Otherwise the first pro status it receives closes the screen as PURCHASED, including a
        // value already held when observing starts.
        boolean wasPro = _purchasesManager.hasActivePurchases();
        _purchasesManager.getLivePurchasesState().observe(this, status -> {
            if (!wasPro && status != null && status.isPro()) {
                close(DialogsUtilsPurchases.ELeaveReason.PURCHASED);
            }
        });
    }

    private void buy(String sku, EPurchaseType type) {
        // Uses the SKU the store returned and the purchase type's name, while the tier is the
        // current offer's rather than the "TierId" arg.
        _purchasesManager.launchBillingFlow(this, new PurchaseDetails(sku, null, type, type.name(), _startTime, _tierContent.getTier(),
                _promo, false, _marker));
    }

    private void close(DialogsUtilsPurchases.ELeaveReason reason) {
        // Keeps a second trigger, such as back after a purchase already finished the screen, from
        // sending another close event.
        if (isFinishing()) {
            return;
        }
        // The purchased flag is true only for the PURCHASED reason.
        _analyticsHelper.sendCloseBeAPro(reason == DialogsUtilsPurchases.ELeaveReason.PURCHASED, _source, reason, _tierContent, _promo, false);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, which reports BACK, and finish takes the place of the default
        // back handling.
        close(DialogsUtilsPurchases.ELeaveReason.BACK);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on _assets found in onCreate; the carousel writes into the same bundle that
        // restoreState reads after recreation.
        _assets.saveState(outState);
    }
}
