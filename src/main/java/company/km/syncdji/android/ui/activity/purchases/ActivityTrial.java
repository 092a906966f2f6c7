package company.km.syncdji.android.ui.activity.purchases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import company.km.syncdji.android.R;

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
        findViewById(R.id.btnScreenClose).setOnClickListener(v -> finish());
    }

    private void startTrial() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
