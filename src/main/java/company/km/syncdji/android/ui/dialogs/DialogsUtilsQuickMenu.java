/*
 * Holds an analytics helper. askCount shows a yes/no dialog, and both buttons go through vote,
 * which reports the answer for a known feature before handing it to the caller.
 */
package company.km.syncdji.android.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;

/**
 * Asks whether the user wants a feature that is not there yet; the answer (1 yes, 0 no) goes to
 * analytics and to the caller.
 */
public class DialogsUtilsQuickMenu {
    /**
     * The feature code checked in vote; only this value sends a dedicated analytics event.
     */
    public static final int FEATURE_RAW_PRESETS = 16;

    private final IAnalyticsHelper _analyticsHelper;

    public DialogsUtilsQuickMenu(IAnalyticsHelper analyticsHelper) {
        _analyticsHelper = analyticsHelper;
    }

    public void askCount(Activity activity, int feature, Functions.IAction1<Integer> onVote) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.coming_soon)
                .setMessage(R.string.ask_feature_message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> vote(feature, true, onVote))
                .setNegativeButton(android.R.string.no, (dialog, which) -> vote(feature, false, onVote))
                .show();
    }

    private void vote(int feature, boolean want, Functions.IAction1<Integer> onVote) {
        if (feature == FEATURE_RAW_PRESETS) {
            _analyticsHelper.sendAskRawPresetsFeature(want);
        }
        // The caller gets the answer for every feature, including ones with no analytics event;
        // dismissing without a button calls nothing.
        onVote.run(want ? 1 : 0);
    }
}
