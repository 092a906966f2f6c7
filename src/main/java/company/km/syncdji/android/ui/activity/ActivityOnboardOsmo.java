/*
 * Onboarding screen for one handheld model on the shared simple-screen layout; the model's enum
 * name is placed in the title and the action button just finishes.
 */
package company.km.syncdji.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import company.km.syncdji.android.R;
import company.km.syncdji.android.help_classes.DeviceUtils;

/**
 * The onboarding screen for a handheld device; the int extra "Type" is an EDeviceModelType
 * ordinal.
 */
public class ActivityOnboardOsmo extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityOnboardOsmo.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_screen);

        DeviceUtils.EDeviceModelType[] types = DeviceUtils.EDeviceModelType.values();
        // A missing extra falls back to the OSMO_POCKET ordinal.
        int type = getIntent().getIntExtra("Type", DeviceUtils.EDeviceModelType.OSMO_POCKET.ordinal());
        // The bounds check turns a bad ordinal, such as -1 or one past the last value, into an
        // empty model name instead of an exception. name() gives the constant's declared name,
        // e.g. OSMO_POCKET.
        String model = type >= 0 && type < types.length ? types[type].name() : "";

        ((TextView) findViewById(R.id.txtScreenTitle)).setText(getString(R.string.onboard_osmo_title, model));
        ((TextView) findViewById(R.id.txtScreenMessage)).setText(R.string.onboard_osmo_message);
        ((TextView) findViewById(R.id.btnScreenAction)).setText(R.string.screen_done);
        findViewById(R.id.btnScreenClose).setVisibility(View.GONE);
        findViewById(R.id.btnScreenAction).setOnClickListener(v -> finish());
    }
}
