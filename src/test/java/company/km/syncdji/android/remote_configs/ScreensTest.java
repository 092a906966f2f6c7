/*
 * Drives MainActivity's screens from the served config: onboarding and the Amazon SDK permission
 * request, the tutorial gate, the review prompt, the feature vote and the store link. Each test
 * starts through launchReady, writes config files or taps buttons, then waits until the activity,
 * its dialogs or its started intents show the expected result. Dialogs are read through
 * ShadowAlertDialog, and started activities through the activity's shadow queue. OneSignal tag
 * values confirm that the review and vote actions were recorded.
 */
package company.km.syncdji.android.remote_configs;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.ViewModelProviders;

import company.km.syncdji.android.R;
import company.km.syncdji.android.help_classes.DeviceUtils;
import company.km.syncdji.android.help_classes.ViewModelSettingsHidden;
import company.km.syncdji.android.onesignal.AnalyticsHelper;
import company.km.syncdji.android.onesignal.OneSignalService;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.ui.activity.ActivityOnboard;
import company.km.syncdji.android.ui.activity.ActivityOnboardOsmo;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.fragment.tutorial.FragmentTutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ConfigServerTestBase {

    /**
     * Reads the title of the most recent alert dialog as a String. Callers must first check that a
     * dialog exists, since the shadow lookup is made on whatever getLatestAlertDialog returns.
     */
    private static String latestTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void onboardingOpensOnceAndOnAnAmazonDeviceTheSdkPermissionsAreAskedAfterIt() throws Exception {
        // With the manufacturer set to Amazon, the permission request is expected only after
        // onboarding has returned its result.
        ShadowBuild.setManufacturer("Amazon");
        MainActivity activity = launchReady(new Intent(Intent.ACTION_MAIN));
        Intent intent = waitForStart(activity, ActivityOnboard.class);
        ActivityOnboard onboard = Robolectric.buildActivity(ActivityOnboard.class, intent).setup().get();
        onboard.findViewById(R.id.btnScreenAction).performClick();
        // The onboarding button finishes with result code 1001, and handing that result back to
        // MainActivity is what triggers the permission request with code 8192.
        assertEquals(1001, shadowOf(onboard).getResultCode());
        shadowOf(activity).receiveResult(intent, 1001, null);
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(8192, shadowOf(activity).getLastRequestedPermission().requestCode);

        ViewModelRemoteConfig model = activity.getViewModelRemoteConfig();
        // The old config object is kept so that the wait below ends only once a new object has
        // been loaded.
        Object old = model.getConfig();
        model.resetConfig();
        waitFor(() -> model.getConfig() != null && model.getConfig() != old);
        // Idling the main looper for a second lets any delayed screen start happen before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drains every queued started activity until the queue returns null, failing if any of
        // them is onboarding, so onboarding opens only once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(activity, ActivityOnboard.class), started.getComponent());
        }
        activity.openOsmoScreen();
        Intent osmo = waitForStart(activity, ActivityOnboardOsmo.class);
        // The -1 default makes a missing Type extra fail the assertion instead of matching an
        // ordinal.
        assertEquals(DeviceUtils.EDeviceModelType.OSMO_POCKET.ordinal(), osmo.getIntExtra("Type", -1));
    }

    @Test
    public void theTutorialOpensOnlyWhenTheConfigAllowsItAndIsMarkedShown() throws Exception {
        // With ShowTutorial false, the request falls back to the media libraries tab and the
        // tutorial is not marked as shown.
        write("config.json", "{\"ShowTutorial\": false}");
        MainActivity activity = launchReady(new Intent(Intent.ACTION_MAIN));
        activity.showTutorial(FragmentTutorial.ETutorialSource.Menu);
        waitFor(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(activity.getCurrentTab().getTag()));
        assertFalse(AppPreferences.INSTANCE.isTutorialShowed());

        write("config.json", "{\"ShowTutorial\": true}");
        activity.getViewModelRemoteConfig().resetConfig();
        // Waits until the reloaded config allows the tutorial before asking for it again.
        waitFor(activity.getViewModelRemoteConfig()::canShowTutorial);
        activity.showTutorial(FragmentTutorial.ETutorialSource.Menu);
        waitFor(() -> MainActivity.TAB_FRAGMENT_TUTORIAL.equals(activity.getCurrentTab().getTag()));
        // The tab receives the source as the enum constant's name, "Menu".
        assertEquals("Menu", activity.getCurrentTab().getArguments().getString("Source"));
        assertTrue(AppPreferences.INSTANCE.isTutorialShowed());
    }

    @Test
    public void reviewLinkAndFeatureVoteAskForAReviewAndTheStoreLinkOpensTheStore() throws Exception {
        MainActivity activity = launchReady(new Intent(Intent.ACTION_MAIN));
        String review = activity.getString(R.string.rate_app_title);
        activity.openUrl("sync4dji://review");
        // Checking for a dialog first keeps latestTitle from running while no dialog exists yet.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && review.equals(latestTitle()));

        activity.showAskForFeature(16);
        AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.coming_soon), latestTitle());
        // Confirming the vote leads on to the review prompt, and it sets the OneSignal tag
        // "ask_f_raw_presets" to "1".
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> review.equals(latestTitle()));
        OneSignalService oneSignal = ViewModelProviders.of(activity).get(ViewModelSettingsHidden.class).getAnalyticsHelper().getService(AnalyticsHelper.ONE_SIGNAL);
        assertEquals("1", oneSignal.getTagValue("ask_f_raw_presets"));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registers a store activity for the market details intent, so the package manager can
        // resolve the store link to it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        activity.openAds("sync4dji://store");
        // Each poll removes the next started activity from the queue, so unrelated starts are
        // skipped until one carries the market URI.
        waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && market.getData().equals(started.getData());
        });
        // Opening the store also stores "256" in the "rated" tag.
        assertEquals("256", oneSignal.getTagValue("rated"));
    }
}
