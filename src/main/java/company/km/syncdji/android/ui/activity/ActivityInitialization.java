/*
 * Waits for two signals, the pro status and the remote config manager's state, and finishes once
 * both report ready or when a delayed timeout fires first. Each observer runs the same readiness
 * check, and finishWith keeps a second finish from happening and cancels anything still queued.
 */
package company.km.syncdji.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import company.km.syncdji.android.billing.ViewModelProStatus;
import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.remote_configs.ViewModelRemoteConfig;

/**
 * Shown while a deep link waits for purchases and remote config. Finishes with result code 0 once
 * both are ready (MainActivity then replays the link), or with 1 after a timeout.
 */
public class ActivityInitialization extends AppCompatActivity {
    private static final long TIMEOUT_MS = 20000;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private ViewModelProStatus _proStatus;
    private ViewModelRemoteConfig _remoteConfig;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));

        _proStatus = ViewModelProviders.of(this).get(ViewModelProStatus.class);
        _remoteConfig = ViewModelProviders.of(this).get(ViewModelRemoteConfig.class);

        _proStatus.getLiveProStatus().observe(this, status -> checkReady());
        _remoteConfig.getLiveManagerState().observe(this, state -> checkReady());
        // Queued on the main looper, so the timeout runs on the same thread as the observers and
        // cannot interleave with them.
        _handler.postDelayed(() -> finishWith(1), TIMEOUT_MS);
    }

    private void checkReady() {
        // Only EManagerState.ACTUAL counts; any other state, or null before the manager has one,
        // keeps waiting.
        if (_proStatus.isInitialized() && _remoteConfig.getLiveManagerState().getValue() == EManagerState.ACTUAL) {
            finishWith(0);
        }
    }

    private void finishWith(int resultCode) {
        // Both paths can fire, e.g. an observer after the timeout already finished, so the first
        // result wins.
        if (isFinishing()) {
            return;
        }
        _handler.removeCallbacksAndMessages(null);
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the queued timeout however the activity goes away, such as by back, so the lambda
        // does not outlive it.
        _handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
