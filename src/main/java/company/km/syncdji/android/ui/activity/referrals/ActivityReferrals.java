/*
 * Shows referral info from a ViewModelReferrals built from the deep link's args, plus an optional
 * discount button. The message starts as the generic text and changes whenever the model's
 * referral info changes, going back to the generic text on null. The discount button opens the
 * purchase screen for the named tier with the REFERRAL source, then finishes this screen.
 */
package company.km.syncdji.android.ui.activity.referrals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import company.km.syncdji.android.R;
import company.km.syncdji.android.referrals.ViewModelReferrals;
import company.km.syncdji.android.ui.activity.purchases.ActivityPurchases;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;

/**
 * The referral program screen: the user's referral info, and the discount when the deep link's
 * arguments ("Args" extra) name a tier ("TierId").
 */
public class ActivityReferrals extends AppCompatActivity {
    private static final String EXTRA_ARGS = "Args";

    public static Intent createIntent(Context context, @Nullable Bundle args) {
        Intent intent = new Intent(context, ActivityReferrals.class);
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_screen);

        Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
        // The args, which may be null, go to the model's factory; the model is kept across
        // configuration changes.
        ViewModelReferrals model = ViewModelProviders.of(this, new ViewModelReferrals.Factory(args)).get(ViewModelReferrals.class);
        TextView message = findViewById(R.id.txtScreenMessage);
        ((TextView) findViewById(R.id.txtScreenTitle)).setText(R.string.referrals_title);
        // Set before observing, so the screen has text before the model emits.
        message.setText(R.string.referrals_message);
        model.getLiveReferralInfo().observe(this, info -> message.setText(info == null ? getString(R.string.referrals_message)
                : getString(R.string.referrals_info, info.getReferralId(), info.getDeviceModel())));
        // The deep link's tier is offered as the referral discount, as MainActivity.getDiscount does.
        String tierId = args == null ? null : args.getString("TierId");
        TextView discount = findViewById(R.id.btnScreenAction);
        discount.setVisibility(tierId == null ? View.GONE : View.VISIBLE);
        discount.setText(R.string.nav_discount);
        discount.setOnClickListener(v -> {
            // ActivityPurchases takes the tier from "TierId", so its SKUs and title follow this
            // tier.
            Bundle purchase = new Bundle();
            purchase.putString("TierId", tierId);
            purchase.putString("Link", "");
            purchase.putInt("Generation", 0);
            startActivity(ActivityPurchases.createIntent(this, purchase, DialogsUtilsPurchases.ESource.REFERRAL));
            // Finishing leaves the purchase screen in place of this one.
            finish();
        });
        findViewById(R.id.btnScreenClose).setOnClickListener(v -> finish());
    }
}
