/*
 * Shows the trial offer on the shared simple-screen layout and reports its start to analytics. It
 * always finishes through close, which reports whether the user pressed start and whether
 * purchases are active at that moment.
 */
package company.km.syncdji.android.ui.activity.purchases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.Sync4DjiComponent;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;

/**
 * The free-trial offer.
 */
public class ActivityTrial extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityTrial.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_screen);

        ((TextView) findViewById(R.id.txtScreenTitle)).setText(R.string.trial_title);
        ((TextView) findViewById(R.id.txtScreenMessage)).setText(R.string.trial_message);
        ((TextView) findViewById(R.id.btnScreenAction)).setText(R.string.trial_start);
        findViewById(R.id.btnScreenAction).setOnClickListener(v -> startTrial());
        // Closing without starting reports 0 as the button click.
        findViewById(R.id.btnScreenClose).setOnClickListener(v -> close(0));
        ProgramController.getFullInitComponent().analyticsHelper().beginTrialWelcome();
    }

    /**
     * Starts the trial for the period the remote config gives: days, or minutes with the hidden
     * "trial in minutes" switch. The purchases manager refuses it for a pro user and once a trial
     * was started.
     */
    private void startTrial() {
        IRemoteConfig config = ProgramController.getFullInitComponent().remoteConfigManager().getLiveRemoteConfig().getValue();
        Integer period = config != null ? config.getTrialPeriod() : null;
        // A missing config, a null period or a period of zero or less shows the not-ready toast
        // and keeps the screen open.
        if (period == null || period <= 0) {
            Toast.makeText(this, R.string.purchases_not_ready, Toast.LENGTH_SHORT).show();
            return;
        }
        ProgramController.getFullInitComponent().purchasesManager().startTrialPeriod(period);
        // Reports 1 only after the trial was requested, and close reads hasActivePurchases after
        // that request.
        close(1);
    }

    private void close(int buttonClick) {
        Sync4DjiComponent component = ProgramController.getFullInitComponent();
        component.analyticsHelper().endTrialWelcome(buttonClick, component.purchasesManager().hasActivePurchases() ? 1 : 0, 0, false);
        finish();
    }
}
