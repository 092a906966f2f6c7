package company.km.syncdji.android.ui.activity.purchases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import company.km.syncdji.android.R;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;

/**
 * The purchases ("be a pro") screen. The args may name a tier ("TierId"), a link ("Link") and a
 * generation ("Generation"), plus other deep-link arguments; "Source" is the ESource ordinal.
 */
public class ActivityPurchases extends AppCompatActivity {
    private static final String EXTRA_ARGS = "Args";
    private static final String EXTRA_SOURCE = "Source";

    public static Intent createIntent(Context context, @Nullable Bundle args, DialogsUtilsPurchases.ESource source) {
        Intent intent = new Intent(context, ActivityPurchases.class);
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        intent.putExtra(EXTRA_SOURCE, source.ordinal());
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_screen);

        Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
        String tierId = args != null ? args.getString("TierId", null) : null;
        ((TextView) findViewById(R.id.txtScreenTitle)).setText(R.string.purchases_title);
        ((TextView) findViewById(R.id.txtScreenMessage)).setText(tierId != null ? getString(R.string.purchases_tier, tierId) : "");
        findViewById(R.id.btnScreenAction).setVisibility(View.GONE);
        findViewById(R.id.btnScreenClose).setOnClickListener(v -> finish());
    }
}
