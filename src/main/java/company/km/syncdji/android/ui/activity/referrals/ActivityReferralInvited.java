/*
 * Reuses the simple-screen layout with the invited title and message and finishes on close, with
 * nothing to report.
 */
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
 * Shown to a user who came through a referral link.
 */
public class ActivityReferralInvited extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityReferralInvited.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_screen);

        ((TextView) findViewById(R.id.txtScreenTitle)).setText(R.string.referral_invited_title);
        ((TextView) findViewById(R.id.txtScreenMessage)).setText(R.string.referral_invited_message);
        // This screen has no action, so only the close button stays.
        findViewById(R.id.btnScreenAction).setVisibility(View.GONE);
        findViewById(R.id.btnScreenClose).setOnClickListener(v -> finish());
    }
}
