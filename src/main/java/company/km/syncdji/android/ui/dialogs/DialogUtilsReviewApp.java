package company.km.syncdji.android.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import company.km.syncdji.android.R;
import company.km.syncdji.android.help_classes.My;

/**
 * Asks for a store review when the remote config allows the prompt for this source.
 */
public class DialogUtilsReviewApp {

    /**
     * @param reviewPromptTypes bit set of the sources allowed to prompt (remote config)
     * @param source            the bit of the asking source, e.g. 256 for a deep link
     */
    public static void promptReview(Activity activity, int reviewPromptTypes, int source) {
        if ((reviewPromptTypes & source) == 0 || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_rate, (dialog, which) -> My.Application.openAppOnGooglePlay(activity))
                .setNegativeButton(R.string.rate_app_later, null)
                .show();
    }
}
