/*
 * Hosts the hidden settings fragment in a plain FrameLayout built in code and given a fixed id.
 */
package company.km.syncdji.android.ui.activity.settings;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import company.km.syncdji.android.R;
import company.km.syncdji.android.ui.fragment.settings.FragmentHiddenSettings;

/**
 * Hosts FragmentHiddenSettings, with the light settings theme.
 */
public class ActivityHiddenSettings extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to apply.
        setTheme(R.style.AppTheme_Settings);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.hiddenSettingsContainer);
        setContentView(container);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.hiddenSettingsContainer, new FragmentHiddenSettings())
                    .commit();
        }
    }
}
