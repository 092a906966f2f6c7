package company.km.syncdji.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class ActivityUtils {

    /**
     * Builds the intent from the activity that starts it. Takes an Activity so that method
     * references to both createIntent(Context) and createIntent(Activity) fit.
     */
    public interface IntentFactory {
        Intent create(Activity activity);
    }

    public static void startActivityWithTransition(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startActivityWithTransition(Activity activity, IntentFactory factory) {
        startActivityWithTransition(activity, factory.create(activity));
    }

    public static void startActivityWithTransition(Fragment fragment, IntentFactory factory) {
        startActivityWithTransition(fragment.requireActivity(), factory);
    }

    public static void startActivityWithTransitionForResult(Activity activity, int requestCode, IntentFactory factory) {
        activity.startActivityForResult(factory.create(activity), requestCode);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A VIEW intent for this app's page in the store.
     */
    public static Intent intentPlayMarket(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
    }
}
