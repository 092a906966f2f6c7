package company.km.syncdji.android.help_classes;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import company.km.syncdji.android.R;
import company.km.syncdji.android.preference.AppPreferences;

/**
 * The rate-app prompt: shown on each check until the user rated or declined ("don't show
 * again").
 */
public class AppRater {
    public AppRater() {
    }

    /**
     * @param source where the check comes from (1 = tasks finished)
     */
    public void checkRateApp(Activity activity, int source) {
        AppPreferences preferences = AppPreferences.INSTANCE;
        if (activity.isFinishing() || preferences.isRateDntShowAgain()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_rate, (dialog, which) -> {
                    preferences.setRateDntShowAgain(true);
                    My.Application.openAppOnGooglePlay(activity);
                })
                .setNeutralButton(R.string.rate_app_later, null)
                .setNegativeButton(R.string.rate_app_never, (dialog, which) -> preferences.setRateDntShowAgain(true))
                .show();
    }
}
