/*
 * Onboarding screen built on the shared simple-screen layout: a fixed title, a message and a done
 * button. The close button is hidden, so the action button is the only on-screen way out.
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

/**
 * The onboarding screen. With the extra "Result" set, finishing it through its button returns
 * result code 1001 ("finished").
 */
public class ActivityOnboard extends AppCompatActivity {
    /**
     * Above Activity.RESULT_FIRST_USER (1), so it cannot collide with the platform's OK and
     * canceled codes.
     */
    public static final int RESULT_FINISHED = 1001;

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityOnboard.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_screen);

        ((TextView) findViewById(R.id.txtScreenTitle)).setText(R.string.onboard_title);
        ((TextView) findViewById(R.id.txtScreenMessage)).setText(R.string.onboard_message);
        ((TextView) findViewById(R.id.btnScreenAction)).setText(R.string.screen_done);
        findViewById(R.id.btnScreenClose).setVisibility(View.GONE);
        findViewById(R.id.btnScreenAction).setOnClickListener(v -> {
            // Without the extra no result is set, so the caller sees the default canceled result,
            // the same as after back.
            if (getIntent().getBooleanExtra("Result", false)) {
                setResult(RESULT_FINISHED);
            }
            finish();
        });
    }
}
