/*
 * Static dialogs for app updates, panorama download and an unsupported 3D preview. Both update
 * dialogs send the user to the store through openMarket, which starts the store intent built by
 * ActivityUtils. The other two only show a message with answer buttons.
 */
package company.km.syncdji.android.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import company.km.syncdji.android.R;
import company.km.syncdji.android.ui.activity.ActivityUtils;

public class DialogsUtilsSystem {

    /**
     * An optional prompt: the later button or cancelling just closes it.
     */
    public static void showSoftUpdateAlert(Activity activity, String marketVersion) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_available_title)
                .setMessage(activity.getString(R.string.update_available_message, marketVersion != null ? marketVersion : ""))
                .setPositiveButton(R.string.update, (dialog, which) -> openMarket(activity))
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    /**
     * Cannot be dismissed: the only way on is the store.
     */
    public static void showForceUpdateAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_required_title)
                .setMessage(R.string.update_required_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) -> openMarket(activity))
                .show();
    }

    public static void askDownloadPanorama(Context context, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.ask_download_panorama)
                .setPositiveButton(android.R.string.yes, onYes)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public static void showUnsupport3DPreview(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.unsupported_3d_preview)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void openMarket(Activity activity) {
        activity.startActivity(ActivityUtils.intentPlayMarket(activity));
    }
}
