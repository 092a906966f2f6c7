package company.km.syncdji.android.ui.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import company.km.syncdji.android.R;

/**
 * The settings screen; the extra "Section" = "Support" opens it on the support section.
 */
public class ActivitySync4DjiSettings extends AppCompatActivity {
    private static final String EXTRA_SECTION = "Section";
    private static final String SECTION_SUPPORT = "Support";

    public static Intent openIntent(Context context) {
        return new Intent(context, ActivitySync4DjiSettings.class);
    }

    public static Intent newSupportSettingsIntent(Context context) {
        return openIntent(context).putExtra(EXTRA_SECTION, SECTION_SUPPORT);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_screen);

        boolean support = SECTION_SUPPORT.equals(getIntent().getStringExtra(EXTRA_SECTION));
        ((TextView) findViewById(R.id.txtScreenTitle)).setText(support ? R.string.support : R.string.settings_title);
        findViewById(R.id.btnScreenAction).setVisibility(View.GONE);
        findViewById(R.id.btnScreenClose).setOnClickListener(v -> finish());
    }
}
