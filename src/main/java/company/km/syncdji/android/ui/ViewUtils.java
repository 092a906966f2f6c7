package company.km.syncdji.android.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import company.km.syncdji.android.R;
import company.km.syncdji.android.billing.IViewModelProStatus;
import company.km.syncdji.android.help_classes.StringHelper;

public class ViewUtils {

    /**
     * The purchase screen needs both the purchases and the remote config loaded; until then the
     * user is told to wait and false is returned.
     */
    public static boolean tryOpenPurchaseScreen(Activity activity, IViewModelProStatus proStatus, boolean remoteConfigInitialized) {
        if (proStatus != null && proStatus.isInitialized() && remoteConfigInitialized) {
            return true;
        }
        Toast.makeText(activity, R.string.purchases_not_ready, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Null-safe; applied at once, so a following getVisibility() reads the new value.
     */
    public static void visibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setTextOrHide(TextView view, CharSequence text) {
        if (StringHelper.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
