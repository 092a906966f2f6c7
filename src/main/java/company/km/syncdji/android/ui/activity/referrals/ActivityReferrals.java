package company.km.syncdji.android.ui.activity.referrals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import company.km.syncdji.android.R;

/**
 * The referral program screen; args are the deep link's arguments ("Args" extra).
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

        ((TextView) findViewById(R.id.txtScreenTitle)).setText(R.string.referrals_title);
        ((TextView) findViewById(R.id.txtScreenMessage)).setText(R.string.referrals_message);
        findViewById(R.id.btnScreenAction).setVisibility(View.GONE);
        findViewById(R.id.btnScreenClose).setOnClickListener(v -> finish());
    }
}
